/*
 * Resolves one device-wide id shared by the apps that carry the OpenUDID service. sync returns at
 * once when openudid_prefs already holds an id. Otherwise it lists every service that answers
 * ACTION, and askNext binds to them one at a time, skipping this app's own. Each
 * onServiceConnected sends a random nonce, counts the returned id if the nonce comes back, unbinds
 * and moves on. When the list runs out, the most counted id, or a new random one, is stored and
 * published through the static fields.
 */
package org.OpenUDID;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * One id shared by the apps of a device: the id this app stored, else the id that most of the
 * other apps' OpenUDID_service answer, else a new random one.
 */
public class OpenUDID_manager implements ServiceConnection {
	public static final String ACTION = "org.OpenUDID.GETUDID";
	static final String PREFS_NAME = "openudid_prefs";
	static final String PREF_KEY = "openudid";

	/**
	 * Static and volatile so callers on other threads see the id; store writes openUDID before
	 * setting initialized.
	 */
	private static volatile String openUDID;
	private static volatile boolean initialized = false;

	// read by CountComparator
	final Map<String, Integer> udidCounts = new HashMap<String, Integer>();
	private final Context context;
	private final List<ResolveInfo> services;
	private final Random random = new SecureRandom();
	/**
	 * Position of the next service to try; it only moves forward, so each service is tried at most
	 * once.
	 */
	private int next = 0;

	private OpenUDID_manager(Context context, List<ResolveInfo> services) {
		this.context = context;
		this.services = services;
	}

	/**
	 * Other apps' services are asked one after another; the id is known once the last answered.
	 */
	public static void sync(Context context) {
		String stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(PREF_KEY, null);
		// A stored id wins, and no service is queried.
		if (stored != null) {
			openUDID = stored;
			initialized = true;
			return;
		}
		List<ResolveInfo> services = context.getPackageManager()
				.queryIntentServices(new Intent(ACTION), 0);
		new OpenUDID_manager(context, services).askNext();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static String getOpenUDID() {
		return openUDID;
	}

	private void askNext() {
		while (next < services.size()) {
			ServiceInfo info = services.get(next++).serviceInfo;
			if (info.packageName.equals(context.getPackageName())) {
				continue;
			}
			Intent intent = new Intent().setComponent(new ComponentName(info.packageName, info.name));
			// A successful bind ends this call, and the chain continues in onServiceConnected; a
			// failed bind falls through to the next service.
			if (context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
				return;
			}
		}
		// Reached once every service has been tried or skipped, including when none were found.
		store(mostCounted());
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Only a reply that starts with this same int is counted, so an answer that does not
			// follow the exchange is ignored.
			int nonce = random.nextInt();
			data.writeInt(nonce);
			binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			// the service echoes the int before its id
			if (reply.readInt() == nonce) {
				String id = reply.readString();
				if (id != null) {
					Integer count = udidCounts.get(id);
					// Tallies how many services report each id.
					udidCounts.put(id, count == null ? 1 : count + 1);
				}
			}
		} catch (RemoteException e) {
			Log.w("OpenUDID", "no answer from " + name, e);
		} finally {
			data.recycle();
			reply.recycle();
		}
		// Unbinding before asking the next service keeps only one connection open at a time.
		context.unbindService(this);
		askNext();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	private String mostCounted() {
		if (udidCounts.isEmpty()) {
			// With no answers, a random 64-bit value in hex becomes the id; leading zeros are
			// dropped, so it can be shorter than 16 digits.
			return new BigInteger(64, random).toString(16);
		}
		List<String> ids = new ArrayList<String>(udidCounts.keySet());
		// CountComparator reads udidCounts through this manager, and the first id after sorting is
		// the one kept.
		Collections.sort(ids, new CountComparator(this));
		return ids.get(0);
	}

	private void store(String id) {
		// commit writes synchronously, so the id is saved before it is published to the static
		// fields.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(PREF_KEY, id).commit();
		openUDID = id;
		initialized = true;
	}
}
