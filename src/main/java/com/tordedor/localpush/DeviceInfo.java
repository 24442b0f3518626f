/*
 * Reads the device's line-1 phone number from TelephonyManager when constructed, stores a
 * normalized copy of it and logs the result.
 */
package com.tordedor.localpush;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo
{
  private Context context;
  private String lastNumber = "";
  private String phoneNumber = "";
  private String line1Number = "";
  public int flags = 0;
  public static String cachedPhoneNumber = null;

  public DeviceInfo(Context context) {
    this.context = context;

    TelephonyManager phoneMgr = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);

    this.line1Number = phoneMgr.getLine1Number();

    if (this.line1Number == null)
      this.phoneNumber = "";
    else {
      // Every "+82" in the number becomes "0", so "+8212345" yields "012345"; a null number
      // becomes an empty string.
      this.phoneNumber = this.line1Number.replace("+82", "0");
    }
    Logger.debug("PUSHLIB", "Get Device Number : " + this.phoneNumber);
  }
}
