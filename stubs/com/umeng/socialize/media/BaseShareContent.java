/*
 * Stand-in for the Umeng social share SDK 4.x (served by no registry): what is shared to one
 * platform, its title, text, link and image or video.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
	protected String title, content, targetUrl;
	protected Object media;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareMedia(UMImage image) {
		media = image;
	}

	public void setShareMedia(UMVideo video) {
		media = video;
	}

	public void setShareImage(UMImage image) {
		media = image;
	}

	public abstract SHARE_MEDIA getTargetPlatform();
}
