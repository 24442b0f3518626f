/*
 * Gathers Android device, SIM, network and runtime attributes and joins them into one
 * '$'-separated string, which can also be returned encrypted and Base64-encoded. getSum calls
 * every attribute getter in a fixed order, and getEncSum wraps that result in SeedCipher
 * encryption. The getters read TelephonyManager, WifiManager, ConnectivityManager, system
 * properties through SystemPropertiesProxy, sysfs files and NetworkInterface. Most of them catch
 * their own exceptions and fall back to a default, often "unknown_wmember". Several getters build
 * on others, for example getUUID1 and getUUID2 reuse the model, serial, IMEI and MAC getters, and
 * getWiFiIpAddress, checkProxy and getProxyInfo depend on getNetworkState.
 */
package com.melnorel.deviceauth.woorimembers;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class KtbUtils {
  private static final String VMRUNTIMEMODE_DALVIK = "Dalvik";
  private static final String VMRUNTIMEMODE_ART = "";
  private static final String ARTLIB_NAME = "libart.so";

  /**
   * Runs three separate probes: build tags containing "test-keys", a Superuser APK in /system/app,
   * and a file in any of several binary directories. Each probe sets only its own result variable,
   * so one failing probe cannot hide the other two, and the return value is chosen from all three.
   */
  public static String checkPhoneRooted()
  {
    String result1 = "";
    String result2 = "";
    String result3 = "";
    // Build.TAGS can be null on some builds, so it is checked before contains is called.
    if ((Build.TAGS != null) && (Build.TAGS.contains("test-keys")))
      result1 = "";
    File superSU;
    // File.exists can throw SecurityException; catching Throwable keeps that probe from aborting
    // the remaining checks.
    try {
      superSU = new File("/system/app/Superuser.apk");
      if (superSU.exists()) {
        result2 = "";
      }
    }
    catch (Throwable e)
    {
    }
    String browser_path = "/sbin/";
    try {
      String[] paths1 = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };

      int j = paths1.length;
      // Stops at the first directory whose probed path exists, so browser_path ends up holding the
      // last directory tested.
      for (int i = 0; i < j; i++) {
        browser_path = paths1[i];
        File myfile = new File(browser_path + "");
        if (myfile.exists())
        {
          result3 = "";
          break;
        }
      }
    }
    catch (Exception e) {
    }

    return !result1.equals("") && !result2.equals("") && !result3.equals("") ? "" : "";
  }

  /**
   * Decides whether an HTTP proxy counts as active, using the JVM proxy properties together with
   * the network label from getNetworkState.
   */
  public static String checkProxy(Context context)
  {
    String result = "";
    String network_state = getNetworkState(context);
    // Passing a default means getProperty returns a string rather than null, so toString cannot
    // throw here.
    String http_proxy = System.getProperty("http.proxyHost", "").toString();
    String http_proxy_port = System.getProperty("http.proxyPort", "").toString();

    // A missing host, a port of "0", or a network state other than the tested value each select
    // the first branch; only the remaining case reaches the else.
    if ((http_proxy.equals("")) || (http_proxy_port.equals("0")) || (!network_state.equals(""))) {
      result = "";
    }
    else
    {
      result = "";
    }

    return result;
  }

  /**
   * Reports the roaming flag from TelephonyManager as a string.
   */
  public static String checkRoaming(Context context)
  {
    // getSystemService can return null on devices without telephony; the resulting
    // NullPointerException is caught and result keeps its initial value.
    TelephonyManager telephony_manager = (TelephonyManager)context.getSystemService("phone");
    String result = "";
    try {
      boolean network_isRoaming = telephony_manager.isNetworkRoaming();

      if (network_isRoaming)
        result = "";
      else if (!network_isRoaming) {
        result = "";
      }
    }
    catch (NullPointerException npe) {
    }
    catch (SecurityException se) {
    }
    catch (Exception e) {
    }
    return result;
  }

  /**
   * Returns the BSSID of the current Wi-Fi connection with the colons removed, for example
   * "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
   */
  public static String getBssid(Context context)
  {
    WifiManager wifi_manager = (WifiManager)context.getSystemService("wifi");
    String result = "";
    try {
      result = wifi_manager.getConnectionInfo().getBSSID();
      if (result != null) {
        result = result.replace(":", "");
      }
      else if (result == null)
      {
        result = "";
      }
    }
    catch (NullPointerException npe) {
      result = "";
    }
    catch (SecurityException se) {
      result = "";
    }
    catch (Exception e) {
      // Only exceptions other than NullPointerException and SecurityException produce
      // "unknown_wmember"; those two fall into the branches above.
      result = "unknown_wmember";
    }

    // Normalisation runs after the try block, so values set in the catch branches pass through it
    // as well.
    if (result == null)
    {
      result = "";
    }
    else if (result.equals(""))
    {
      result = "";
    }
    else
    {
      result = result.replaceAll(
        "", "");

      if (result.equals(""))
      {
        result = "";
      }
      else
      {
        if (result.equals(""))
          result = "";
      }
    }
    return result;
  }

  /**
   * Reads four Bluetooth-address system properties and prefers them in order: result1, then the
   * persist and service variants, then the bdroid address.
   */
  public static String getBtMacAddr(Context context)
  {
    String result1 = "";
    String result2 = "";
    String result3 = "";
    String result4 = "";
    String result5 = "";

    result1 = SystemPropertiesProxy.get(context, "", "");

    if (result1.equals("")) {
      result1 = "";
    }
    result2 = SystemPropertiesProxy.get(context, "persist.service.brcm.bt.mac", "");

    if (result2.equals("")) {
      result2 = "";
    }
    result3 = SystemPropertiesProxy.get(context, "service.brcm.bt.mac", "");

    if (result3.equals("")) {
      result3 = "";
    }
    result4 = SystemPropertiesProxy.get(context, "persist.service.bdroid.bdaddr", "");

    if (result4.equals("")) {
      result4 = "";
    }
    // result1 is the default; the later candidates are used only when result5 still equals the
    // tested value.
    result5 = result1;

    if (result5.equals("")) {
      if (!result2.equals(""))
        result5 = result2;
      else if (!result3.equals(""))
        result5 = result3;
      else if (!result4.equals(""))
        result5 = result4;
      else {
        result5 = "";
      }
    }
    result5 = result5.replaceAll(
      "", "");

    // When the filtered address is empty, the sentinel "unknown_wmember" is returned instead.
    if (result5.equals(""))
      result5 = "unknown_wmember";
    return result5;
  }

  /**
   * Walks every network interface and address, skips loopback addresses, and returns the first
   * IPv4 address on an interface whose name does not start with the wifi.interface property value.
   */
  public static String getCellIpAddress(Context context)
  {
    String result = "";
    String wifi_gw = SystemPropertiesProxy.get(context, "wifi.interface", "");

    // le picks the switch case below; with 1, only the IPv4 case can match.
    int le = 1;
    try {
      for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
        .hasMoreElements(); )
      {
        NetworkInterface intf = (NetworkInterface)en.nextElement();
        for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
        {
          InetAddress inetAddress = (InetAddress)enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress())
          {
            boolean bExit = false;
            switch (le)
            {
            case 1:
              // First IPv4 address that is not on the Wi-Fi interface
              if ((inetAddress instanceof Inet4Address) && (!intf.getName().startsWith(wifi_gw))) {
                // Returning here stops the scan, so interface enumeration order decides which
                // address wins when several interfaces qualify.
                result = inetAddress.getHostAddress().toString();
                bExit = true;
              }

              break;
            case 2:
              if ((inetAddress instanceof Inet6Address)) {
                result = inetAddress.getHostAddress().toString();
                bExit = true;
              }

              break;
            }if (bExit)
              return result;
          }
        }
      }
    }
    catch (SocketException ex) {
      // If interface enumeration fails, the default is returned instead of a partial result.
      result = "";
    }
    return result;
  }

  /**
   * Takes the getSum string, removes its line breaks, encrypts it with SeedCipher using the bytes
   * of enc_key in the platform default charset, Base64-encodes the ciphertext and prefixes the
   * result.
   */
  public static String getEncSum(Context context)
  {
    String result = "";
    String encoded = "";

    String sum = getSum(context).replace("\n", "");
    SeedCipher scipher = new SeedCipher();
    String enc_key = "";
    encoded = dorlato.codeguard.util.Base64Codec.encode(
      scipher.encrypt(
      sum, 
      enc_key
      .getBytes()));
    // The encoder output can contain line breaks, and these are removed so the value fits on one
    // line.
    result = "" + encoded.replace("\n", "");

    return result;
  }

  /**
   * Reads the whole sysfs address file for the rev_rmnet0 interface in 200-character chunks until
   * read returns -1.
   */
  public static String getEthMacAddress(Context context)
  {
    String result = "";
    try {
      StringBuffer fileData = new StringBuffer(200);
      BufferedReader reader = 
        new BufferedReader(
        new FileReader("/sys/class/net/rev_rmnet0/address"));
      char[] buf = new char[200];
      while (true) {
        int numRead = 
          reader
          .read(buf);
        if (numRead == -1)
          break;
        String readData = String.valueOf(buf, 0, 
          numRead);
        fileData.append(readData);
      }
      reader.close();
      result = fileData.toString();
    }
    catch (Exception ex) {
      // Any failure, such as the file not existing, returns the default at once and skips the
      // normalisation below.
      return "";
    }
    if (result == null) {
      return "";
    }

    if (result.equals(""))
      result = "";

    result = result.replaceAll(
      "", "");

    if (result.equals("")) {
      // Content that filters down to nothing becomes the sentinel "unknown_wmember".
      result = "unknown_wmember";
    }

    return result;
  }

  /**
   * Returns the device ID from TelephonyManager. Without phone-state permission this throws
   * SecurityException, which is caught below.
   */
  public static String getImei(Context context)
  {
    TelephonyManager telephony_manager = (TelephonyManager)context.getSystemService("phone");
    String result = "";
    try {
      result = telephony_manager.getDeviceId();
      if (result != null) {
        result = result.replace(":", "");
      }
      else if (result == null)
      {
        result = "";
      }
    }
    catch (NullPointerException npe) {
      result = "";
    }
    catch (SecurityException se) {
      result = "";
    }
    catch (Exception e) {
      result = "unknown_wmember";
    }

    // Known placeholder values are replaced: the exact string "0", and any ID starting with eleven
    // zeros, such as a fifteen-zero IMEI.
    if (result == null)
      result = "";
    else if (result.equals(""))
      result = "";
    else if (result.equals("0"))
      result = "";
    else if (result.startsWith("00000000000"))
    {
      result = "";
    }
    return result;
  }

  /**
   * Returns the subscriber ID (IMSI) from TelephonyManager, using the same null and exception
   * handling as getImei but without the zero-value checks.
   */
  public static String getImsi(Context context)
  {
    TelephonyManager telephony_manager = (TelephonyManager)context.getSystemService("phone");
    String result = "";
    try {
      result = telephony_manager.getSubscriberId();
      if (result != null) {
        result = result.replace(":", "");
      }
      else if (result == null)
      {
        result = "";
      }
    }
    catch (NullPointerException npe) {
      result = "";
    }
    catch (SecurityException se) {
      result = "";
    }
    catch (Exception e) {
      result = "unknown_wmember";
    }

    if (result == null)
      result = "";
    else if (result.equals(""))
      result = "";
    return result;
  }

  /**
   * getHardwareAddress was added in API level 9, hence the annotation. A null interfaceName
   * matches the first interface listed; otherwise names are compared ignoring case.
   */
  @TargetApi(9)
  public static String getMACAddressWithJava(String interfaceName)
  {
    try
    {
      List interfaces = Collections.list(
        NetworkInterface.getNetworkInterfaces());
      for (Iterator iterator = interfaces.iterator(); iterator
        .hasNext(); ) {
        NetworkInterface intf = (NetworkInterface)iterator.next();
        if ((interfaceName != null) && 

          (!intf.getName().equalsIgnoreCase(interfaceName)))
          continue;
        byte[] mac = intf.getHardwareAddress();
        if (mac == null) {
          // The first matching interface decides the result: if it has no hardware address, the
          // search ends here instead of trying later interfaces.
          return "";
        }
        StringBuilder buf = new StringBuilder();
        for (int idx = 0; idx < mac.length; idx++) {
          // Each of the address bytes is formatted separately and appended, and the formatted
          // pieces are joined into one string.
          buf.append(String.format("", new Object[] { 
            Byte.valueOf(mac[idx]) }));
        }
        // Drop the trailing separator
        if (buf.length() > 0) {
          buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
      }
    } catch (Exception e) {
    }
    // Reached when no interface matches or enumeration throws.
    return "";
  }

  /**
   * Reads /sys/class/net/<wifi_gw>/address (for example /sys/class/net/wlan0/address for "wlan0")
   * and upper-cases the filtered text.
   */
  public static String getMacfromSys(String wifi_gw)
  {
    String result = "";
    String opath = "/sys/class/net/" + wifi_gw + "/address";
    try {
      StringBuffer fileData = new StringBuffer(200);
      BufferedReader reader = 
        new BufferedReader(
        new FileReader(opath));
      char[] buf = new char[200];
      while (true) {
        int numRead = 
          reader
          .read(buf);
        if (numRead == -1)
          break;
        String readData = String.valueOf(buf, 0, 
          numRead);
        fileData.append(readData);
      }
      reader.close();
      result = fileData.toString();
    }
    catch (Exception ex) {
      return "";
    }
    if (result == null) {
      return "";
    }

    result = result.replaceAll("", "")
      .toUpperCase();

    if (result.equals(""))
      result = "";

    // Known placeholder addresses are rejected here, so the sentinel below can replace them.
    if ((result.startsWith("")) || (result.startsWith("")) || 
      (result.equals("")))
    {
      result = "";
    }

    if (result.equals("")) {
      result = "unknown_wmember";
    }

    return result;
  }

  /**
   * Returns the ro.product.model system property.
   */
  public static String getModelName(Context context)
  {
    String result = "";

    result = SystemPropertiesProxy.get(context, "ro.product.model", "");

    if (result.equals(""))
      result = "";

    return result;
  }

  /**
   * Maps the active connection to a label. Type WIFI is tested first, then subtype names, then
   * BLUETOOTH_TETHER; any other subtype becomes "cell_" plus its name, for example subtype "EDGE"
   * gives "cell_EDGE".
   */
  public static String getNetworkState(Context context)
  {
    ConnectivityManager cm = null;
    cm = (ConnectivityManager)context.getSystemService(
      "connectivity");
    String result = "";
    try
    {
      // A null active network means no connection, which selects the else branch.
      if (cm.getActiveNetworkInfo() != null) {
        NetworkInfo info = cm
          .getActiveNetworkInfo();

        // Type and subtype names are normalised before matching, so null or unusual values still
        // reach the comparison chain.
        String mtype = info.getTypeName();
        String msubType = info.getSubtypeName();

        if (mtype == null)
          mtype = "";
        else if (mtype.equals(""))
          mtype = "";
        if (msubType == null)
          msubType = "";
        else if (msubType.equals(""))
          msubType = "";
        mtype = mtype.replaceAll(
          "", "");
        msubType = msubType.replaceAll(
          "", "");

        if (mtype.equals("")) {
          mtype = "";
        }
        if (msubType.equals("")) {
          msubType = "";
        }

        if (mtype.equals("WIFI"))
          result = "";
        else if (msubType
          .equals("LTE"))
          result = "";
        else if (msubType
          .equals("HSPA+"))
          result = "3G_HSPA+";
        else if (msubType
          .equals(""))
          result = "";
        else if (msubType
          .equals("UMTS"))
          result = "3G_UMTS";
        else if (msubType
          .equals("HSUPA"))
          result = "3G_HSUPA";
        else if (mtype.equals("BLUETOOTH_TETHER"))
          result = "BLUETOOTH_TETHER";
        else
          result = "cell_" + msubType;
      }
      else
      {
        result = "";
      }
    } catch (NullPointerException npe) {
    }
    catch (SecurityException se) {
      result = "";
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Returns the ro.product.device system property.
   */
  public static String getProductDeviceName(Context context)
  {
    String result = "";

    result = SystemPropertiesProxy.get(context, "ro.product.device", "");

    if (result.equals(""))
      result = "";

    return result;
  }

  public static String getProxyInfo(Context context)
  {
    String result = "";
    String network_state = getNetworkState(context);
    String http_proxy = System.getProperty("http.proxyHost", "").toString();
    String http_proxy_port = System.getProperty("http.proxyPort", "").toString();

    if ((http_proxy.equals("")) || (http_proxy_port.equals("0")) || (!network_state.equals(""))) {
      result = "";
    }
    else
    {
      result = http_proxy + ":" + http_proxy_port;
      result.replaceAll("",
        "");
    }
    return result;
  }

  /**
   * Builds a path ending in "/device/cid", choosing its base by whether a directory exists, then
   * reads the whole file the same chunked way as the sysfs readers.
   */
  public static String getSDCardID()
  {
    String result = "";
    try
    {
      String fileName = "";

      File sdcard = new File("");
      if (sdcard.exists() && sdcard.isDirectory())
        fileName = fileName + "";
      else {
        fileName = fileName + "";
      }
      fileName = fileName + "/device/cid";
      StringBuffer fileData = new StringBuffer(200);
      BufferedReader reader = 
        new BufferedReader(
        new FileReader(fileName));
      char[] buf = new char[200];
      while (true) {
        int numRead = 
          reader
          .read(buf);
        if (numRead == -1)
          break;
        String readData = String.valueOf(buf, 0, 
          numRead);
        fileData.append(readData);
      }
      reader.close();
      result = fileData.toString();
    } catch (Exception ex) {
      // A missing or unreadable file returns the default at once.
      return "";
    }
    if (result == null) {
      return "";
    }

    if (result.equals(""))
      result = "";

    result = result.replaceAll(
      "", "");

    if (result.equals("")) {
      result = "unknown_wmember";
    }

    return result;
  }

  /**
   * ro.serialno wins when present. Otherwise the candidates are tried in order: cleaned hostname,
   * ril.serialnumber, two more properties, ril.barcode, another property, and finally the Wi-Fi
   * MAC.
   */
  public static String getSerialNumber(Context context)
  {
    String result = "";
    String wlan_mac = "";

    // The Wi-Fi MAC is fetched up front, even though it is used only when every other candidate is
    // empty.
    wlan_mac = getWifiMacAddr(context);

    result = SystemPropertiesProxy.get(context, "ro.serialno", "");

    if (result.equals(""))
      result = "";
    String result1 = SystemPropertiesProxy.get(context, "ril.serialnumber", "");

    // Serial values starting with ten zeros are treated as absent, in the same way as empty ones.
    if ((result1.equals("")) || (result1.startsWith("0000000000"))) {
      result1 = "";
    }
    String result2 = SystemPropertiesProxy.get(context, "", "");

    if (result2.equals("")) {
      result2 = "";
    }

    String result3 = SystemPropertiesProxy.get(context, "ril.barcode", "");

    if ((result3.equals("")) || (result3.startsWith("0000000000"))) {
      result3 = "";
    }
    String result4 = SystemPropertiesProxy.get(context, "", "");

    if ((result4.equals("")) || (result4.startsWith("0000000000"))) {
      result4 = "";
    }
    String result5 = SystemPropertiesProxy.get(context, "", "");

    if (result5.equals("")) {
      result5 = "";
    }

    // Strips "android", "Android", '-' and '_' from the hostname, so "android-1a2b3c" becomes
    // "1a2b3c".
    String result6 = SystemPropertiesProxy.get(context, "net.hostname", "").replace("android", "").replace("Android", "").replace("-", "").replace("_", "");

    if (result6
      .equals("")) {
      result6 = "";
    }

    // The outer if has no braces, so the whole else-if chain runs only when ro.serialno yielded
    // nothing.
    if (result.equals(""))
      if ((!result6.equals("")) && (!result6.startsWith("")))
        result = result6;
      else if (!result1.equals(""))
        result = result1;
      else if (!result2.equals(""))
        result = result2;
      else if (!result3.equals(""))
        result = result3;
      else if (!result4.equals(""))
        result = result4;
      else if (!result5.equals(""))
        result = result5;

      else if (!wlan_mac.equals(""))
        result = wlan_mac;
      else {
        result = "";
      }

    return result;
  }
  /**
   * Chooses an operator name: the network operator name first, then gsm.operator.alpha, the SIM
   * operator name, and gsm.sim.operator.alpha. It lower-cases the name, folds known operator-name
   * prefixes into single labels and cleans the remaining characters.
   */
  public static String getSimOperatorAlpha(Context context) { TelephonyManager tmgr = (TelephonyManager)context.getSystemService("phone");
    String result = "";
    String sim_operator_alpha = "";
    String operator_alpha = "";
    try {
      sim_operator_alpha = tmgr.getSimOperatorName();
      operator_alpha = tmgr.getNetworkOperatorName();
      if (sim_operator_alpha == null)
        sim_operator_alpha = "";
      else if (sim_operator_alpha.equals(""))
        sim_operator_alpha = "";
      if (operator_alpha == null)
        operator_alpha = "";
      else if (operator_alpha.equals(""))
        operator_alpha = "";
    }
    catch (NullPointerException npe)
    {
      sim_operator_alpha = "";
      operator_alpha = "";
    }
    catch (SecurityException se)
    {
      sim_operator_alpha = "";
      operator_alpha = "";
    }
    catch (Exception e)
    {
      sim_operator_alpha = "";
      operator_alpha = "";
    }

    String gsm_sim_operator_alpha = SystemPropertiesProxy.get(context, "gsm.sim.operator.alpha", "");

    if (gsm_sim_operator_alpha.equals("")) {
      gsm_sim_operator_alpha = "";
    }
    String gsm_operator_alpha = SystemPropertiesProxy.get(context, "gsm.operator.alpha", "");

    if (gsm_operator_alpha.equals("")) {
      gsm_operator_alpha = "";
    }
    // Another braceless outer if: the fallback chain runs only when the network operator name is
    // empty.
    if (operator_alpha.equals(""))
      if (!gsm_operator_alpha.equals(""))
        operator_alpha = gsm_operator_alpha;
      else if (!sim_operator_alpha.equals(""))
        operator_alpha = sim_operator_alpha;
      else if (!gsm_sim_operator_alpha.equals(""))
        operator_alpha = gsm_sim_operator_alpha;
      else {
        operator_alpha = "";
      }

    result = operator_alpha.toLowerCase();

    if (result.equals(""))
      result = "";

    // The three prefix groups are tested in sequence on the already lower-cased name, so a label
    // set by an earlier group is then checked by the later ones.
    if ((result.startsWith("olleh")) || (result.startsWith("")) || 
      (result.startsWith("")) || (result.equals("")))
    {
      result = "";
    }

    if ((result.startsWith("sk telecom")) || (result.startsWith("")) || 
      (result.startsWith("skteleco")) || (result.startsWith("skt telecom")) || 
      (result.equals("")))
    {
      result = "";
    }

    if ((result.startsWith("")) || (result.startsWith("")) || 
      (result.startsWith("")) || (result.startsWith("lg uplus")))
    {
      result = "";
    }

    // '&' becomes '_' and angle brackets are dropped before the pattern filter runs.
    result = result.replace("&", "_").replace("<", "").replace(">", "");

    if (result != null) {
      result = result.replaceAll(
        "", "");

      // Each pass turns a run of n underscores into ceil(n/2), for example "a___b" becomes "a__b"
      // and then "a_b"; ten passes collapse runs of up to 1024.
      for (int i = 0; i < 10; i++) {
        result = result.replace("__", "_");
      }
      // Fall back to the numeric operator code when no usable name is left
      if ((result.equals("")) || (result.equals("_"))) {
        result = "" + getSimOperatorNumeric(context);
      }

      return result;
    }
    return "";
  }

  /**
   * Prefers the network country ISO, then the SIM country ISO, then the
   * gsm.sim.operator.iso-country property, and filters the chosen value, giving "unknown_wmember"
   * when nothing is left.
   */
  public static String getSimOperatorIsoCountry(Context context)
  {
    TelephonyManager tmgr = (TelephonyManager)context.getSystemService("phone");
    String result = "";
    String sim_operator_iso = "";
    String network_iso = "";
    try
    {
      sim_operator_iso = tmgr.getSimCountryIso();
      network_iso = tmgr.getNetworkCountryIso();
      if (sim_operator_iso == null)
        sim_operator_iso = "";
      else if (sim_operator_iso.equals(""))
        sim_operator_iso = "";
      if (network_iso == null)
        network_iso = "";
      else if (network_iso.equals(""))
        network_iso = "";
    }
    catch (NullPointerException npe)
    {
      sim_operator_iso = "";
      network_iso = "";
    }
    catch (SecurityException se)
    {
      sim_operator_iso = "";
      network_iso = "";
    }
    catch (Exception e)
    {
      sim_operator_iso = "";
      network_iso = "";
    }

    String gsm_sim_operator_iso = SystemPropertiesProxy.get(context, "gsm.sim.operator.iso-country", "");

    if (gsm_sim_operator_iso.equals("")) {
      gsm_sim_operator_iso = "";
    }

    // The network value is taken first; the SIM-based sources only fill in when it is empty.
    result = network_iso;

    if (result.equals(""))
      if (!sim_operator_iso.equals(""))
        result = sim_operator_iso;
      else if (!gsm_sim_operator_iso.equals(""))
        result = gsm_sim_operator_iso;
      else {
        result = "";
      }

    result = result.replaceAll(
      "", "");

    if (result.equals(""))
      result = "unknown_wmember";

    return result;
  }

  /**
   * Returns the operator's numeric MCC+MNC code with the same priority as the country lookup:
   * network, then SIM, then the gsm.sim.operator.numeric property.
   */
  public static String getSimOperatorNumeric(Context context)
  {
    TelephonyManager tmgr = (TelephonyManager)context.getSystemService("phone");
    String result = "";
    String sim_operator_numeric = "";
    String network_numeric = "";
    try
    {
      sim_operator_numeric = tmgr.getSimOperator();
      network_numeric = tmgr.getNetworkOperator();
      if (sim_operator_numeric == null)
        sim_operator_numeric = "";
      else if (sim_operator_numeric.equals(""))
        sim_operator_numeric = "";
      if (network_numeric == null)
        network_numeric = "";
      else if (network_numeric.equals(""))
        network_numeric = "";
    }
    catch (NullPointerException npe)
    {
      sim_operator_numeric = "";
      network_numeric = "";
    }
    catch (SecurityException se)
    {
      sim_operator_numeric = "";
      network_numeric = "";
    }
    catch (Exception e)
    {
      sim_operator_numeric = "";
      network_numeric = "";
    }

    String gsm_sim_operator_numeric = SystemPropertiesProxy.get(context, "gsm.sim.operator.numeric", "");

    if (gsm_sim_operator_numeric.equals("")) {
      gsm_sim_operator_numeric = "";
    }

    result = network_numeric;

    if (result.equals(""))
      if (!sim_operator_numeric.equals(""))
        result = sim_operator_numeric;
      else if (!gsm_sim_operator_numeric.equals(""))
        result = gsm_sim_operator_numeric;
      else {
        result = "";
      }

    result = result.replaceAll("", "");

    // getSimOperatorAlpha also calls this method as its fallback, so the sentinel can appear
    // inside that method's result.
    if (result.equals(""))
      result = "unknown_wmember";

    return result;
  }

  /**
   * Returns the SIM serial number. All three exception types reset the value to the same default
   * before filtering.
   */
  public static String getSimSerialNumber(Context context)
  {
    TelephonyManager tmgr = (TelephonyManager)context.getSystemService("phone");
    String result = "";
    try {
      result = tmgr.getSimSerialNumber();
      if (result == null)
        result = "";
      else if (result.equals(""))
        result = "";
    }
    catch (NullPointerException npe)
    {
      result = "";
    }
    catch (SecurityException se)
    {
      result = "";
    }
    catch (Exception e)
    {
      result = "";
    }

    result = result.replaceAll(
      "", "");

    if (result.equals(""))
      result = "unknown_wmember";

    return result;
  }

  /**
   * Returns the current Wi-Fi SSID with placeholder values replaced. The platform reports
   * "<unknown ssid>" when no SSID is available, which the startsWith checks catch.
   */
  public static String getSsid(Context context)
  {
    WifiManager wifi_manager = (WifiManager)context.getSystemService("wifi");
    String result = "";
    try {
      result = wifi_manager.getConnectionInfo().getSSID();
      if (result != null) {
        result = result.replace(":", "");
      }
      else if (result == null)
      {
        result = "";
      }
    }
    catch (NullPointerException npe) {
      result = "";
    }
    catch (SecurityException se) {
      result = "";
    }
    catch (Exception e) {
      result = "unknown_wmember";
    }

    if (result == null)
    {
      result = "";
    }
    else if (result.equals(""))
    {
      result = "";
    }
    else if (result.startsWith("unknown"))
    {
      result = "";
    }
    else if (result.startsWith("<unknown"))
    {
      result = "";
    }
    else if (result.equals(""))
    {
      result = "";
    }
    else
    {
      // Spaces become underscores before filtering, then underscore runs are collapsed as in
      // getSimOperatorAlpha, so "My  Net" becomes "My_Net".
      result = result.replace(" ", "_").replaceAll(
        "", "");
      for (int i = 0; i < 10; i++) {
        result = result.replace("__", "_");
      }
      if (result.equals(""))
        result = "unknown_wmember";
      else if (result.equals("_"))
        return "unknown_wmember";
    }
    return result;
  }

  // Joins all device attributes, each followed by '$'
  public static String getSum(Context context)
  {
    // Field order is fixed and every value is followed by '$', even an empty one, so each
    // attribute keeps its position. The result has 26 fields and ends with '$'; reordering or
    // inserting calls shifts every later field for any consumer that splits on '$'.
    String result = "";

    result = new StringBuilder(String.valueOf(result)).append(getModelName(context)).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(getProductDeviceName(context)).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(
      getSystemVersion(
      context))
      .append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(getImei(context)).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(getImsi(context)).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(getSerialNumber(context)).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(
      getSimOperatorAlpha(
      context))
      .append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(
      getSimOperatorIsoCountry(
      context))
      .append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(
      getSimOperatorNumeric(
      context))
      .append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(
      getNetworkState(
      context))
      .append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(
      getWifiMacAddr(
      context))
      .append("$").toString();

    result = new StringBuilder(String.valueOf(result)).append(
      getEthMacAddress(
      context))
      .append("$").toString();

    result = new StringBuilder(String.valueOf(result)).append(getBtMacAddr(context)).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(getWiFiIpAddress(context)).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(
      getCellIpAddress(
      context))
      .append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(getSsid(context)).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(getBssid(context)).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(
      getSimSerialNumber(
      context))
      .append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(
      checkPhoneRooted())
      .append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(getUUID1(context)).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(getUUID2(context)).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(
      checkRoaming(
      context))
      .append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(getVMRuntimeMode()).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(
      checkProxy(
      context))
      .append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(getProxyInfo(context)).append("$").toString();
    result = new StringBuilder(String.valueOf(result)).append(getSDCardID()).append("$").toString();

    // The file-based getters return raw file contents, and line breaks are removed so the combined
    // string stays on one line.
    result = result.replace("\n", "");
    return result;
  }

  /**
   * Returns ro.build.version.release, for example "4.4.2", filtered, or "unknown_wmember" when
   * nothing is left; getWifiMacAddr parses this value.
   */
  public static String getSystemVersion(Context context)
  {
    String result = "";

    result = SystemPropertiesProxy.get(context, "ro.build.version.release", "");

    if (result.equals(""))
      result = "";

    result = result.replaceAll("", "");

    if (result.equals(""))
      result = "unknown_wmember";

    return result;
  }

  /**
   * Concatenates the serial number with the model name after removing its spaces and hyphens, so
   * serial "X123" and model "AB-12 X" give "X123AB12X".
   */
  public static String getUUID1(Context context)
  {
    String result = getModelName(context);

    String result1 = getSerialNumber(context);

    result = result.replace(" ", "").replace("-", "");

    return result1 + result;
  }

  /**
   * Appends the product device name, with spaces and hyphens removed, to the IMEI; without an IMEI
   * it uses the Wi-Fi MAC, and without either it uses getSDCardID.
   */
  public static String getUUID2(Context context)
  {
    String imei = getImei(context);
    String android_id = getProductDeviceName(context);
    String wlan_mac = getWifiMacAddr(context);

    // android_id holds the getProductDeviceName value here.
    android_id = android_id.replace(" ", "").replace("-", "");

    if (!imei.equals(""))
      return imei + android_id;
    if ((imei.equals("")) && (!wlan_mac.equals(""))) {
      return wlan_mac + android_id;
    }
    return imei.equals("") && wlan_mac.equals("") ? 
      getSDCardID() + android_id : new StringBuilder("UNKNOWNDEVICE").append(android_id).toString();
  }

  /**
   * If /system/lib/libart.so is absent, result keeps its default. Otherwise the hidden
   * dalvik.system.VMRuntime class is reached through reflection to read vmLibrary(); a name that
   * differs from str_ck after trimming yields "Dalvik".
   */
  public static String getVMRuntimeMode()
  {
    String result = "";
    try {
      File dir = new File("/system/lib/libart.so");
      if (!dir.exists()) {
        result = "";
      }
      else {
        // Ask the runtime which VM library is in use
        Class vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");

        // Empty argument arrays match the no-argument getRuntime and vmLibrary methods.
        Object[] objArg = new Object[0];
        Class[] claArg = new Class[0];
        Method method = vmRuntimeClass.getDeclaredMethod("getRuntime", claArg);

        // getRuntime is static, so invoke is called with a null receiver.
        Object vmRuntime = method.invoke(null, objArg);

        Method m2 = vmRuntimeClass.getMethod("vmLibrary", claArg);
        String trueVMVersion = (String)m2.invoke(vmRuntime, objArg);

        String str_ck = "";
        if (str_ck.equals(trueVMVersion.trim()))
          result = "";
        else {
          result = "Dalvik";
        }
      }
    }
    catch (Exception e)
    {
    }
    return result;
  }

  /**
   * Returns early unless getNetworkState returns the value it is compared with. Otherwise it
   * returns the first non-loopback IPv4 address on an interface whose name starts with the
   * wifi.interface property value.
   */
  public static String getWiFiIpAddress(Context context)
  {
    String result = "";
    String network_state = getNetworkState(context);
    String wifi_gw = "";
    if (!network_state.equals("")) {
      return "";
    }

    wifi_gw = SystemPropertiesProxy.get(context, "wifi.interface", "");

    int le = 1;
    try {
      for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
        .hasMoreElements(); )
      {
        NetworkInterface intf = (NetworkInterface)en.nextElement();
        for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
        {
          InetAddress inetAddress = (InetAddress)enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress())
          {
            boolean bExit = false;
            switch (le)
            {
            case 1:
              // First IPv4 address on the Wi-Fi interface
              if ((inetAddress instanceof Inet4Address) && (intf.getName().startsWith(wifi_gw))) {
                // This is the mirror of getCellIpAddress: the same scan, with the interface-name
                // test inverted.
                result = inetAddress.getHostAddress().toString();
                bExit = true;
              }

              break;
            case 2:
              if ((inetAddress instanceof Inet6Address)) {
                result = inetAddress.getHostAddress().toString();
                bExit = true;
              }

              break;
            }if (bExit)
              return result;
          }
        }
      }
    }
    catch (SocketException ex) {
      result = "";
    }
    return result;
  }

  /**
   * Gathers candidate Wi-Fi MACs from WifiManager, sysfs and NetworkInterface, then picks one
   * based on the OS version from getSystemVersion.
   */
  public static String getWifiMacAddr(Context context)
  {
    String result = "";

    String result_1 = "";
    String result_2 = "";
    String result_3 = "";
    String result_4 = "";
    String result_5 = "";

    WifiManager wifi_manager = (WifiManager)context.getSystemService("wifi");

    String sysversion = "";
    try {
      result = wifi_manager.getConnectionInfo().getMacAddress();
      if (result != null) {
        // Colons are removed and letters upper-cased so this value matches the format of
        // getMacfromSys.
        result = result.replace(":", "").toUpperCase();
      }
      else if (result == null)
      {
        result = "";
      }

      if ((result.startsWith("")) || (result.startsWith("")) || 
        (result.equals("")))
      {
        result = "";
      }
    }
    catch (NullPointerException npe) {
      result = "";
    }
    catch (SecurityException se) {
      result = "";
    }
    catch (Exception e) {
      result = "";
    }

    sysversion = getSystemVersion(context);

    // The dot is escaped because split takes a regular expression; "4.4.2" gives ["4", "4", "2"].
    String[] results = sysversion.split("\\.");

    String wlan_sys = "";

    String wifi_gw = SystemPropertiesProxy.get(context, "wifi.interface", "");

    // The sysfs address is always read because it is the final fallback, and the only source from
    // version 6 on.
    wlan_sys = getMacfromSys(wifi_gw);

    // getMACAddressWithJava needs API level 9, so the NetworkInterface lookups are skipped on 2.1
    // and 2.2.
    if (!sysversion.startsWith("2.1") && !sysversion.startsWith("2.2")) {
      try {
        result_1 = getMACAddressWithJava("");
        if (result_1 != null)
          result_1 = result_1.replace(":", "");
      }
      catch (NullPointerException npe) {
        result_1 = "";
      }
      try {
        result_2 = getMACAddressWithJava("");
        if (result_2 != null)
          result_2 = result_2.replace(":", "");
      }
      catch (NullPointerException npe) {
        result_2 = "";
      }
      try {
        result_3 = getMACAddressWithJava("wlan0");
        if (result_3 != null)
          result_3 = result_3.replace(":", "");
      }
      catch (NullPointerException npe) {
        result_3 = "";
      }
      try {
        result_4 = getMACAddressWithJava("tiwlan0");
        if (result_4 != null)
          result_4 = result_4.replace(":", "");
      }
      catch (NullPointerException npe) {
        result_4 = "";
      }
      try {
        result_5 = getMACAddressWithJava("athwlan0");
        if (result_5 != null)
          result_5 = result_5.replace(":", "");
      }
      catch (NullPointerException npe) {
        result_5 = "";
      }
    }

    // From major version 6 on, the address is read from sysfs
    if (results[0].matches("\\d+") && Integer.parseInt(results[0]) >= 6) {
      // Version "6.0.1" gives "6", so the sysfs value replaces even a non-empty WifiManager
      // result. Version "4.4.2" gives "4" and keeps the WifiManager result unless it is empty. The
      // sentinel "unknown_wmember" fails the digit test and also takes the else path.
      result = wlan_sys;
    }
    else if (result.equals("")) {
      // Priority follows the lookup order above; when every NetworkInterface candidate is empty,
      // the sysfs value is used.
      if ((!result_1.equals("")) && (result_1 != null))
        result = result_1;
      else if ((!result_2.equals("")) && (result_2 != null))
        result = result_2;
      else if ((!result_3.equals("")) && (result_3 != null))
        result = result_3;
      else if ((!result_4.equals("")) && (result_4 != null))
        result = result_4;
      else if ((!result_5.equals("")) && (result_5 != null))
        result = result_5;
      else
        result = wlan_sys;
    }
    return result;
  }
}
