/*
 * Stand-in for the Umeng social share SDK 4.x (served by no registry): a share service's state,
 * the content set for each platform, handed to the listeners with each outcome.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class SocializeEntity {
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(
			SHARE_MEDIA.class);

	public void setShareContent(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}
}
