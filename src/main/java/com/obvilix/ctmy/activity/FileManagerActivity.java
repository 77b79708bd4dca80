package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.view.HandyView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类说明：选择文件。Browses the device's external storage, folders first (shown with a trailing
 * "/"); a tap on a folder opens it, a tap on a file picks it: result 99 with the extra "logo"
 * holding the file's absolute path, as the post screens read it (request 103). Back goes up a
 * folder, and from the top closes without a result.
 */
public class FileManagerActivity extends BaseActivity {
	File root = Environment.getExternalStorageDirectory(), current;
	List<File> files = new ArrayList<File>();
	TextView filePathTextView;
	ListView fileListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_layout);
		HandyView handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText("选择文件");
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		filePathTextView = (TextView) findViewById(R.id.filePathTextView);
		fileListView = (ListView) findViewById(R.id.fileListView);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					show(file);
				} else {
					setResult(Contant.ResultCode, new Intent().putExtra("logo", file.getAbsolutePath()));
					finish();
				}
			}
		});
		show(root);
	}

	private void show(File dir) {
		current = dir;
		filePathTextView.setText(dir.getAbsolutePath());
		files.clear();
		List<String> names = new ArrayList<String>();
		File[] list = dir.listFiles();
		if (list != null) {
			Arrays.sort(list);
			// Folders first, each group in name order.
			for (File file : list) {
				if (file.isDirectory()) {
					files.add(file);
					names.add(file.getName() + "/");
				}
			}
			for (File file : list) {
				if (!file.isDirectory()) {
					files.add(file);
					names.add(file.getName());
				}
			}
		}
		fileListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_text, R.id.tv_date, names));
	}

	@Override
	public void onBackPressed() {
		if (current.equals(root)) {
			super.onBackPressed();
		} else {
			show(current.getParentFile());
		}
	}
}
