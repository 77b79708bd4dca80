/*
 * Shows a prompt with the update description. Confirming opens a progress dialog and starts a
 * background thread that downloads the APK into the cache directory. The thread reports through
 * mHandler, which updates the bar on the handler's thread, then installs through a FileProvider
 * URI or shows a failure toast. interceptFlag is shared between the cancel button and the download
 * thread. The object must be constructed on a thread with a Looper, normally the main thread,
 * because mHandler binds to the Looper of the thread that constructs it.
 */
package com.obvilix.ctmy.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvilix.ctmy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: asks with the new version's description, downloads the APK showing its progress, then
 * hands it to the package installer.
 */
public class UpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	private String apkUrl;
	private String updateMsg;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * A percentage from 0 to 100, written by the download thread and read in DOWN_UPDATE handling.
	 */
	private int progress;
	/**
	 * volatile so that the download thread sees a cancel made on the UI thread.
	 */
	private volatile boolean interceptFlag = false;
	private File apkFile;

	/**
	 * Uses the Looper of the constructing thread, which is where the dialog and toast calls run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				// The progress dialog closes before the installer is launched.
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, String apkUrl, String desc) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		this.updateMsg = desc;
		// The same cache file is reused, and overwritten, by each download.
		this.apkFile = new File(context.getCacheDir(), "update.apk");
	}

	/**
	 * 弹出更新提示
	 */
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载");
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button also closes the dialog. The flag stops the copy loop before its next
				// read, and the install is skipped.
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		// Each confirmation starts a fresh download thread.
		new Thread(mdownApkRunnable).start();
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				// -1 when the server sends no length, in which case no progress messages are sent.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[8192];
				int count = 0;
				int numread;
				while (!interceptFlag && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// For example, 4,000,000 of 8,000,000 bytes gives 50. The long multiply
						// keeps count * 100 from overflowing int on files over about 21 MB.
						progress = (int) (count * 100L / length);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				// 取消下载则不安装
				if (!interceptFlag) {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}
		}
	};

	/**
	 * 安装APK
	 */
	private void installApk() {
		// The authority must match a FileProvider declared for the package whose paths cover the
		// cache directory, otherwise getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		// The read grant lets the installer open the content URI, and NEW_TASK allows starting it
		// from a non-activity context.
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
