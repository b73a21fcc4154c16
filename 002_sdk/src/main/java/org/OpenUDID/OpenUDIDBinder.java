/*
 * Answers every binder transaction, whatever its code or flags, by echoing the caller's first int
 * and then the openudid value in this service's openudid_prefs, or null when none is stored.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Parcel;

final class OpenUDIDBinder extends Binder {
   final OpenUDID_service service;

   OpenUDIDBinder(OpenUDID_service udidService) {
      this.service = udidService;
   }

   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      SharedPreferences prefs = this.service.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
      reply.writeInt(data.readInt());
      reply.writeString(prefs.getString("openudid", null));
      return true;
   }
}
