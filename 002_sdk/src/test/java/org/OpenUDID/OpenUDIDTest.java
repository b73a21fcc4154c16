package org.OpenUDID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.bridenia.sdk.ad.AdSize;
import com.bridenia.sdk.ad.AdView;
import com.bridenia.sdk.ad.StandInTest;
import com.bridenia.sdk.ad.internal.DeviceInfoTool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OpenUDIDTest extends StandInTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Another app on the phone whose OpenUDID_service answers with its id. */
	private void otherApp(String packageName, final String id) {
		ResolveInfo ri = new ResolveInfo();
		ri.serviceInfo = new ServiceInfo();
		ri.serviceInfo.packageName = packageName;
		ri.serviceInfo.name = OpenUDID_service.class.getName();
		ri.serviceInfo.applicationInfo = new ApplicationInfo();
		ri.serviceInfo.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(OpenUDID_manager.ACTION), ri);
		ComponentName service = new ComponentName(packageName, OpenUDID_service.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service,
				new Binder() {
					@Override
					protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
						reply.writeInt(data.readInt());
						reply.writeString(id);
						return true;
					}
				});
	}

	private String stored() {
		return app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null);
	}

	@Test
	public void theMostCountedIdOfTheOtherAppsWinsAndGoesIntoTheBid() throws Exception {
		otherApp("com.first", "Y");
		otherApp("com.second", "X");
		otherApp("com.third", "X");
		otherApp("com.fourth", "Z");
		OpenUDID_manager.sync(app);
		assertTrue(pumpUntil(() -> stored() != null));
		assertEquals("X", OpenUDID_manager.getOpenUDID());
		assertEquals("X", stored());
		assertEquals("X", DeviceInfoTool.getUDID());

		new AdView(Robolectric.buildActivity(Activity.class).get(), "unit1", AdSize.BANNER).loadAd();
		assertTrue(pumpUntil(() -> server.received("/fixed").size() > 0));
		JSONObject bid = new JSONObject(server.received("/fixed").get(0).body());
		assertEquals("X", bid.getJSONObject("device").getString("udid"));
	}

	@Test
	public void withNoOtherAppANewIdIsMadeAndKept() {
		OpenUDID_manager.sync(app);
		String id = OpenUDID_manager.getOpenUDID();
		assertNotNull(id);
		assertEquals(id, stored());

		OpenUDID_manager.sync(app);
		assertEquals(id, OpenUDID_manager.getOpenUDID());
	}

	@Test
	public void ownServiceAnswersWithTheStoredId() throws Exception {
		OpenUDID_manager.sync(app);
		IBinder binder = Robolectric.setupService(OpenUDID_service.class).onBind(new Intent(OpenUDID_manager.ACTION));
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInt(42);
		binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
		assertEquals(42, reply.readInt());
		assertEquals(stored(), reply.readString());
	}
}
