/* Stand-in for Google Play services, which is absent here: only the members this app calls. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** The result of a call that is already decided; its callback runs on the main looper, as Play services' do. */
public class PendingResult<R extends Result> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(mResult);
			}
		});
	}
}
