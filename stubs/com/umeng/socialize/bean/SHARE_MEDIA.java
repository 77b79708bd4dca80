/*
 * Stand-in for the Umeng social share SDK 4.x (served by no registry): the platforms a share can
 * go to. Each prints as the SDK's lowercase name.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("weixin", "微信"), WEIXIN_CIRCLE("weixin_circle", "微信朋友圈"), SINA("sina", "新浪微博"),
	TENCENT("tencent", "腾讯微博");

	private final String name;
	private final String label;

	SHARE_MEDIA(String name, String label) {
		this.name = name;
		this.label = label;
	}

	/** The platform's name as the share panel shows it. */
	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return name;
	}
}
