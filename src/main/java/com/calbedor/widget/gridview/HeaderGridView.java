/*
 * Wraps the grid's adapter so that header views sit as full rows above the items. addHeaderView
 * puts each view in a FullWidthLayout. setAdapter wraps the adapter in HeaderAdapter when there
 * are headers, and onMeasure passes the measured column count to that wrapper. The wrapper then
 * tells the grid to renumber positions. HeaderAdapter gives the first headerCells() positions to
 * headers and shifts the rest down to the wrapped adapter.
 */
package com.calbedor.widget.gridview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows above its items, as AOSP's HeaderGridView: each header takes a whole
 * row, so in positions it counts as numColumns cells (the header and numColumns - 1 blank cells),
 * and the adapter's item 0 is at position headers x numColumns. Headers go in before setAdapter.
 */
public class HeaderGridView extends GridView {
	/** Each header inside the full-width layout that holds it. */
	private final ArrayList<ViewGroup> headers = new ArrayList<ViewGroup>();

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		ViewGroup container = new FullWidthLayout(getContext());
		container.addView(v);
		headers.add(container);
	}

	public int getHeaderViewCount() {
		return headers.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// With no headers the adapter is passed on unwrapped, so positions equal the adapter's
		// own.
		super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is only known after measuring; when it changes, the wrapper renumbers
		// positions.
		if (getAdapter() instanceof HeaderAdapter) {
			((HeaderAdapter) getAdapter()).setNumColumns(getNumColumns());
		}
	}

	/** Lays a header out across the whole grid, not one column. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Example: a grid 720 px wide with 16 px padding on each side gives each header
			// exactly 688 px, whatever column width the grid offers.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	private class HeaderAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;
		private final DataSetObservable observable = new DataSetObservable();
		private int numColumns = 1;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Before measuring, getNumColumns can still be AUTO_FIT (negative) or 1, so the
			// default of 1 stays until setNumColumns runs.
			if (getNumColumns() > 1) {
				numColumns = getNumColumns();
			}
		}

		void setNumColumns(int columns) {
			if (columns > 0 && columns != numColumns) {
				numColumns = columns;
				// Observers registered through this wrapper learn that positions have moved.
				observable.notifyChanged();
			}
		}

		private int headerCells() {
			return headers.size() * numColumns;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return headerCells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			if (position < headerCells()) {
				return null;
			}
			return adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCells()) {
				// Example: with 2 headers and 3 columns, headerCells is 6. Positions 0 and 3
				// return the two header layouts, positions 1, 2, 4 and 5 get blank fillers, and
				// item 0 sits at position 6.
				ViewGroup container = headers.get(position / numColumns);
				if (position % numColumns == 0) {
					return container;
				}
				if (convertView == null) {
					convertView = new View(parent.getContext());
				}
				convertView.setVisibility(View.INVISIBLE);
				// The filler is invisible and as tall as the header was at its last layout, which
				// is 0 before the header is first laid out.
				convertView.setMinimumHeight(container.getHeight());
				return convertView;
			}
			return adapter.getView(position - headerCells(), convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerCells()) {
				// Fillers use the extra type adapter.getViewTypeCount(), the one that
				// getViewTypeCount adds, so they are only recycled among themselves; header cells
				// use the header type.
				return position % numColumns == 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getViewTypeCount();
			}
			return adapter.getItemViewType(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount() + 1;
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty() && headers.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Filler cells are disabled, so not every item is enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			if (position < headerCells()) {
				return position % numColumns == 0;
			}
			return adapter.isEnabled(position - headerCells());
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Registers with both sources: this observable reports column changes and the wrapped
			// adapter reports its data changes.
			observable.registerObserver(observer);
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
