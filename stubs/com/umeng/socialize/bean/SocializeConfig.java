/*
 * Stand-in for the Umeng social share SDK 4.x (served by no registry): a share service's
 * settings, the platforms its panel lists, in which order, and the listeners told of each
 * outcome.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private final List<SHARE_MEDIA> order = new ArrayList<SHARE_MEDIA>();
	private final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();

	/** No platform client is installed here to sign in through. */
	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void setPlatforms(SHARE_MEDIA... media) {
		platforms.clear();
		platforms.addAll(Arrays.asList(media));
	}

	public void setPlatformOrder(SHARE_MEDIA... media) {
		order.clear();
		order.addAll(Arrays.asList(media));
	}

	/** The panel's platforms, those named in the order first, in that order. */
	public List<SHARE_MEDIA> getPlatforms() {
		List<SHARE_MEDIA> shown = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA media : order) {
			if (platforms.contains(media)) {
				shown.add(media);
			}
		}
		for (SHARE_MEDIA media : platforms) {
			if (!shown.contains(media)) {
				shown.add(media);
			}
		}
		return shown;
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(SocializeListeners.SnsPostListener listener) {
		listeners.remove(listener);
	}

	public List<SocializeListeners.SnsPostListener> getListeners() {
		return new ArrayList<SocializeListeners.SnsPostListener>(listeners);
	}
}
