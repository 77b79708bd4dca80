/*
 * Stand-in for the Umeng social share SDK 4.x (served by no registry): a video to share, by its
 * URL, with a title and a thumbnail.
 */
package com.umeng.socialize.media;

public class UMVideo {
	public final String url;
	public String title;
	public UMImage thumb;

	public UMVideo(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}
}
