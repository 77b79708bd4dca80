/*
 * Stand-in for the Umeng social share SDK 4.x (served by no registry): the listener told of a
 * share's start and outcome.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** eCode 200 when the share was posted, else the SDK's error code. */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
