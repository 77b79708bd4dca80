package com.calbedor.tools.android;

import android.os.Handler;

/**
 * A background job that reports to a Handler. Each sendMessage hands obj on unchanged as
 * Message.obj under the given what, unless stop() was called first.
 */
public abstract class BaseRunnable implements Runnable {
	private final Handler mHandler;
	private volatile boolean stopped;

	public BaseRunnable(Handler handler) {
		mHandler = handler;
	}

	protected void sendMessage(int what, Object obj) {
		if (!stopped && mHandler != null) {
			mHandler.obtainMessage(what, obj).sendToTarget();
		}
	}

	/**
	 * Later results are dropped; the request already sent still runs to its end.
	 */
	public void stop() {
		stopped = true;
	}
}
