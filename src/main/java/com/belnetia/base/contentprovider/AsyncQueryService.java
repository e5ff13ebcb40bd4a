package com.belnetia.base.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs content-provider writes on one background thread, in the order they are started, like
 * AsyncQueryHandler. The resolver is taken from the context only when an operation runs, so this
 * can be created before a service's context is attached.
 */
public class AsyncQueryService {
	/**
	 * The field is static, so all instances share one thread and one queue of operations.
	 */
	private static Handler worker;
	private final Context context;
	private int token;

	public AsyncQueryService(Context context) {
		this.context = context;
	}

	/**
	 * Tokens start at 1 and are counted per instance.
	 */
	public synchronized int getNextToken() {
		return ++token;
	}

	public void startInsert(int token, Object cookie, final Uri uri, final ContentValues values) {
		worker().post(new Runnable() {
			public void run() {
				// The resolver is fetched here on the worker thread, not in the constructor.
				context.getContentResolver().insert(uri, values);
			}
		});
	}

	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
	}

	private static synchronized Handler worker() {
		if (worker == null) {
			HandlerThread thread = new HandlerThread("AsyncQueryService");
			thread.start();
			worker = new Handler(thread.getLooper());
		}
		return worker;
	}
}
