/*
 * A service that other apps bind to; each bind returns a new OpenUDIDBinder over this service, and
 * that binder answers the manager's request.
 */
package org.OpenUDID;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Answers other apps' OpenUDID_manager with the id stored in this app (see OpenUDIDBinder).
 * The host app declares it with an intent filter on OpenUDID_manager.ACTION.
 */
public class OpenUDID_service extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new OpenUDIDBinder(this);
	}
}
