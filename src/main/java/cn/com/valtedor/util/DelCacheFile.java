package cn.com.valtedor.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.valtedor.ZolApi;

/**
 * Deletes the cached answers and pictures off the main thread, then stops.
 */
public class DelCacheFile extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is not offered.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			@Override
			public void run() {
				ZolApi.delAllCache(DelCacheFile.this);
				// Stops once the delete returns, on the worker thread.
				stopSelf();
			}
		}.start();
		// If killed mid-delete, it is not restarted.
		return START_NOT_STICKY;
	}
}
