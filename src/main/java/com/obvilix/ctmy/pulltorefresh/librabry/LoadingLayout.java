/*
 * The strip switches between a pull label and a release label while the list is pulled, and shows
 * a spinner with the refreshing label once it loads. The list that owns it builds it with the
 * label pair for its direction and sets the last-updated line.
 */
package com.obvilix.ctmy.pulltorefresh.librabry;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvilix.ctmy.R;

/**
 * The strip shown above (pull down) or below (pull up) a pulled list: what to do, or that it is
 * loading, and the last-updated line.
 */
public class LoadingLayout extends FrameLayout {
	private final TextView text;
	private final TextView subText;
	private final View progress;
	/**
	 * Both labels are string resource ids, passed straight to setText(int).
	 */
	private final int pullLabel;
	private final int releaseLabel;

	LoadingLayout(Context context, int pullLabel, int releaseLabel) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		text = (TextView) findViewById(R.id.pull_to_refresh_text);
		subText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		progress = findViewById(R.id.pull_to_refresh_progress);
		this.pullLabel = pullLabel;
		this.releaseLabel = releaseLabel;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		subText.setText(label);
		// An empty or null label hides the second line, so no blank row is left under the main
		// text.
		subText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	/**
	 * The spinner is hidden here as well, so a strip pulled again after a refresh drops the
	 * spinner that refreshing() showed.
	 */
	void pulled(boolean farEnough) {
		text.setText(farEnough ? releaseLabel : pullLabel);
		progress.setVisibility(View.GONE);
	}

	void refreshing() {
		text.setText(R.string.pull_to_refresh_refreshing_label);
		progress.setVisibility(View.VISIBLE);
	}
}
