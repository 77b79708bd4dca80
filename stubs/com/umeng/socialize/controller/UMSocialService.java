/*
 * Stand-in for the Umeng social share SDK 4.x (served by no registry). Its share panel is a plain
 * dialog listing the configured platforms. No platform account is authorized here and nothing is
 * posted anywhere: picking a platform tells the listeners it started, then that it failed for
 * want of authorization (the SDK's code -101).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.List;

public class UMSocialService {
	/** The SDK's code for a platform the user has not authorized. */
	static final int NO_AUTH = -101;

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();

	public SocializeConfig getConfig() {
		return config;
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		config.registerListener(listener);
	}

	public void setShareMedia(BaseShareContent content) {
		entity.setShareContent(content);
	}

	public void openShare(Activity activity, boolean directShare) {
		final List<SHARE_MEDIA> platforms = config.getPlatforms();
		String[] labels = new String[platforms.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = platforms.get(i).getLabel();
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(platforms.get(which));
					}
				}).setNegativeButton("取消", null).show();
	}

	private void share(SHARE_MEDIA platform) {
		for (SocializeListeners.SnsPostListener listener : config.getListeners()) {
			listener.onStart();
		}
		for (SocializeListeners.SnsPostListener listener : config.getListeners()) {
			listener.onComplete(platform, NO_AUTH, entity);
		}
	}
}
