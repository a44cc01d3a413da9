/*
 * Starts registration of the shared engine each time the service is started; it offers no binding.
 */
package com.Telvirix.BridgePlus.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Registers the engine when started; the engine does its network I/O off the UI thread. */
public class RegisterService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Receiver.engine(this).register();
		// Each start triggers a fresh register; if the process is killed the system does not
		// restart the service.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
