package com.obvilix.ctmy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvilix.ctmy.R;

import java.util.List;
import java.util.Map;

/**
 * Attachment cells of the post screens. Each map has "flag": false marks the "add" cell, true a
 * picked file whose path is "logo", shown as a thumbnail, or as a file icon when it is no picture.
 */
public class AddImgAdapter extends BaseAdapter {
	private final List<Map<String, Object>> list;
	private final Context context;

	public AddImgAdapter(List<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_addimg_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_adapter_addimg_item);
		Map<String, Object> item = list.get(position);
		if (!(Boolean) item.get("flag")) {
			image.setImageResource(R.drawable.addimg_add);
			return convertView;
		}
		String path = item.get("logo").toString();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 160);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.addimg_file);
		}
		return convertView;
	}
}
