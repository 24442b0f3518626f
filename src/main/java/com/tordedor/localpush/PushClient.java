/*
 * Client for a push service that keeps a GCM registration ID and reports it, with the phone
 * number, to a separate push server over LocalPushSocket. register checks GCM support and stores
 * the sender ID. It then either sends a saved ID again through gcmResponseRegister or asks
 * GCMRegistrar for a new one. registerWithServer saves the ID on success and starts a background
 * RegisterThread on failure. parseMessage decrypts incoming messages with the codec chosen in the
 * constructor and fills the message fields that the getters read; registration data lives in the
 * STORE_REGISTERATION_ID shared preferences.
 */
package com.tordedor.localpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gcm.GCMRegistrar;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;

public class PushClient
{
  private String protocolVersion = "01";
  public Context appContext;
  private String serverHost;
  private int port;
  private DeviceInfo deviceInfo;
  private String messageType = "";
  private String messageId = "";
  private String messageTitle = "";
  private String messageBody = "";
  private String campaignId = "";
  private String messageExtra = "";
  private String messageSound = "";
  private String messageCount = "";
  private String senderName = "";

  private byte[] keyBytes = null;
  private String decodedMessage;
  private ByteCodec codec;
  private ByteCodec secondaryCodec;
  private String appKey = "";
  private int defaultBufferSize = 24576;
  private int alternateBufferSize=20480;
  public int bufferSize = alternateBufferSize;

  private String cachedRegId = "";
  private String cachedSenderId = "";
  private String phoneNumber = "";
  public String logTag = "examplepushlib";

  /**
   * Static, so a single RegisterThread is tracked across all PushClient instances, and
   * startRegisterThread interrupts the previous one.
   */
  public static RegisterThread registerThread;
  private PacketType packetType;

  public PushClient(Context appContext, String protocolVersion, String serverHost, int port, String appKey, String phoneNumber)
  {
    this.deviceInfo = new DeviceInfo(appContext);
    this.serverHost = serverHost;
    this.port = port;
    this.protocolVersion = protocolVersion;
    this.appContext = appContext;
    this.appKey = appKey;
    this.phoneNumber = phoneNumber;
    this.packetType = new PacketType();

    // bufferSize starts at alternateBufferSize, so this comparison is 20480 against 24576 and the
    // SecondaryCodec branch is taken at construction.
    if (this.bufferSize == this.defaultBufferSize)
    {
      this.codec = new PlainPacketCodec();
      this.codec.setKey(new byte[0]);
    }
    else {
      this.codec = new SecondaryCodec();
      this.codec.setKey(new byte[0]);
    }

    this.secondaryCodec = new SecondaryCodec();
    this.secondaryCodec.setKey(new byte[0]);
  }

  private SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences("STORE_REGISTERATION_ID", Context.MODE_PRIVATE);
  }

  /**
   * Sends the ID to the push server. On success the ID is saved with the current app version; on
   * failure a RegisterThread retries with the same arguments and false is returned at once. type
   * is only logged.
   */
  private boolean registerWithServer(int type, String strRetRegid, String m_strPhoneNum) {
    Logger.debug(this.logTag, "ExampleRegister ----------->>> MODE : " + type);
    Logger.debug(this.logTag, "ExampleRegister ----------->>> m_strRetRegid : " + strRetRegid);
    Logger.debug(this.logTag, "ExampleRegister ----------->>> m_strPhoneNum : " + m_strPhoneNum);
    boolean result;
    if(startSocketLocalPush(this.serverHost, this.port, m_strPhoneNum, this.protocolVersion, strRetRegid))
    {
      Logger.debug(this.logTag, "ExampleRegister ----------->>> SUCCESS : strRegid[" + strRetRegid + "]");
      saveRegId(this.appContext, strRetRegid);
      result = true;
    }
    else {
      Logger.error(this.logTag, "ExampleRegister ----------->>> FAIL start Thread threadRegisterGcmId");

      startRegisterThread(this.serverHost, this.port, m_strPhoneNum, this.protocolVersion, strRetRegid);
      result = false;
    }
    return result;
  }

  /**
   * Version code of this app; if the app's own package is not found, the failure is rethrown as an
   * unchecked RuntimeException.
   */
  private static int getAppVersion(Context context)
  {
    try
    {
      PackageInfo packageInfo = context.getPackageManager()
      .getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

  void saveRegId(Context context, String strRegId) {
    SharedPreferences prefs = getPrefs(context);
    // The stored version lets loadRegId discard the ID after an app update.
    int appVersion = getAppVersion(context);
    Logger.debug(this.logTag, "Saving regId on app version " + appVersion);
    SharedPreferences.Editor editor = prefs.edit();
    Logger.debug(this.logTag, "Saving regId on PROPERTY_REG_ID " + strRegId);
    editor.putString("registration_id", strRegId);
    editor.putInt("appVersion", appVersion);

    // commit writes synchronously, and its boolean result is ignored.
    editor.commit();
  }

  private void saveExpiryTime(Context context) {
    SharedPreferences.Editor editor = getPrefs(context).edit();
    // 604800000 ms is 7 × 24 × 3600 × 1000, so the registration is marked to expire seven days
    // from now.
    long expirationTime = System.currentTimeMillis() + 604800000L;

    Logger.debug(this.logTag,
      "Setting registration expiry time to[ " + new Timestamp(expirationTime) + "]");

    editor.putLong("onServerExpirationTimeMs", expirationTime);

    editor.commit();
  }

  private void saveSenderId(Context context, String senderId) {
    SharedPreferences.Editor editor = getPrefs(context).edit();

    Logger.debug(this.logTag, "Saving senderId on SENDER_ID " + senderId);
    editor.putString("appSenderId", senderId);
    editor.commit();
  }

  /**
   * Returns the saved ID, or an empty string when none is saved or it was saved under another
   * version code; for example, an ID saved on version 3 and read on version 4 gives an empty
   * string.
   */
  private String loadRegId(Context context)
  {
    SharedPreferences prefs = getPrefs(context);
    String regId = prefs.getString("registration_id", "");

    if (regId.length() == 0) {
      Logger.debug(this.logTag, "Registration not found.");
      regId = "";
    }
    else {
      // The MIN_VALUE default keeps a missing version from matching a real version code.
      int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);

      int currentVersion = getAppVersion(context);
      Logger.debug(this.logTag, "App registeredVersion : [" + registeredVersion + "]");
      Logger.debug(this.logTag, "App currentVersion : [" + currentVersion + "]");
      if (registeredVersion != currentVersion) {
        Logger.debug(this.logTag, "App version changed or registration expired.");
        regId = "";
      }
    }

    return regId;
  }

  private boolean isRegistrationExpired()
  {
    SharedPreferences prefs = getPrefs(this.appContext);

    // Without a saved time the default -1 lies before the current time, so the registration counts
    // as expired.
    long expirationTime = prefs.getLong("onServerExpirationTimeMs", -1L);
    Logger.debug(this.logTag, ">>>>>>>>> expirationTime : " + new Timestamp(expirationTime));
    Logger.debug(this.logTag, ">>>>>>>>> System.currentTimeMillis() : " + new Timestamp(System.currentTimeMillis()));
    return System.currentTimeMillis() > expirationTime;
  }

  public String getMessageType()
  {
    return this.messageType;
  }

  /**
   * Returns the ID found in preferences, or an empty string when a new registration was requested;
   * a new ID comes back later through GCMRegistrar, not as this return value.
   */
  public String register(Context context, String senderId, String phoneNumber)
  {
    Logger.debug(this.logTag, "GCM registration szPhoneNum =====[" + phoneNumber + "]");
    this.phoneNumber = phoneNumber;
    try
    {
      // The support and manifest checks only log their failures, so registration goes on even on
      // an unsupported device.
      GCMRegistrar.checkDevice(context);
    } catch (Exception e) {
      Logger.error(this.logTag, "This device can't use GCM e : " + e);
    }

    try
    {
      GCMRegistrar.checkManifest(context);
    } catch (Exception e) {
      Logger.error(this.logTag, "This device can't use GCM e : " + e);
    }

    this.saveSenderId(context, senderId);

    String strLocalRegId = this.loadRegId(context);
    Logger.debug(this.logTag, ">>>>> getRegistrationIdFromSharedPreferences strLocalRegId : [" + strLocalRegId + "]");

    if (strLocalRegId.length() > 0) {
      Logger.debug(this.logTag, ">>>> already Registered [" + GCMRegistrar.isRegistered(context) + "]");

      // A saved ID is sent to the push server again before the expiry check runs.
      this.gcmResponseRegister(context, strLocalRegId, phoneNumber);
      // A new GCM ID is requested only when GCM still holds the same ID and the seven-day expiry
      // has passed; the expiry is moved forward first.
      if ((isSameRegId(context, strLocalRegId)) && (isRegistrationExpired()))
      {
        saveExpiryTime(context);
        Logger.debug(this.logTag, "========= Create NEW GCM registrationID =====");
        GCMRegistrar.register(context, senderId);
      }
    } else {
      Logger.debug(this.logTag, "========= Create NEW GCM registrationID =====");
      GCMRegistrar.register(context, senderId);
    }

    return strLocalRegId;
  }

  /**
   * The codec turns the text into bytes and decrypts them from offset 0, and the result is decoded
   * with charsetName; an unknown charset is logged and gives an empty string.
   */
  public String decryptData(String str, String charsetName)
  {
    byte[] decoded = this.codec.toBytes(str);

    byte[] decryptionData = this.codec.decrypt(decoded, 0);
    String strResult = "";
    try {
      strResult = new String(decryptionData, charsetName);
      Logger.debug(this.logTag, ">>>>>>>>>>>>(decryptionData) strResult : " + strResult);
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      Logger.error(this.logTag, ">>>>>>>>>>>>decryptionData e : " + e);
    }
    return strResult;
  }

  /**
   * Resets every message field first, so values from an earlier message never survive a failed or
   * short one, and an empty decryption result leaves them all empty.
   */
  public void parseMessage(String strMessage) {
    this.messageType = "";
    this.messageId = "";
    this.messageTitle = "";
    this.messageBody = "";
    this.campaignId = "";
    this.messageExtra = "";
    this.messageSound = "";
    this.messageCount = "";
    Logger.debug(this.logTag, "MessageParser strMessage ======> " + strMessage);
    this.decodedMessage = decryptData(strMessage, "utf-8");
    Logger.debug(this.logTag, "c2dm_msg = new String(decoded, 'UTF-8'); ======> " + this.decodedMessage);
    if (this.decodedMessage.length() == 0) return;
    String[] strc2dmData = this.decodedMessage.split("");
    if (strc2dmData.length == 0) {
      Logger.debug(this.logTag, "strc2dmData.length ======> " + strc2dmData.length);
      return;
    }
    // Missing trailing fields keep the values assigned so far
    try {
      this.messageType  = strc2dmData[0];
      this.messageId    = strc2dmData[1];
      this.messageTitle = strc2dmData[2];
      this.messageBody  = strc2dmData[3];
      this.campaignId   = strc2dmData[4];
      this.messageExtra = strc2dmData[5];
      this.messageSound = strc2dmData[6];
      // An empty eighth field is stored as a count of "0".
      if (strc2dmData[7].length() == 0)
        this.messageCount = "0";
      else {
        this.messageCount = strc2dmData[7];
      }
    }
    catch (Exception e)
    {
    }
    Logger.debug(this.logTag, "[MessageParser] c2dm_msg 0 ======>" + this.messageType);
    Logger.debug(this.logTag, "[MessageParser] c2dm_msg 1 ======>" + this.messageId);
    Logger.debug(this.logTag, "[MessageParser] c2dm_msg 2 ======>" + this.messageTitle);
    Logger.debug(this.logTag, "[MessageParser] c2dm_msg 3 ======>" + this.messageBody);
    Logger.debug(this.logTag, "[MessageParser] c2dm_msg 4 ======>" + this.campaignId);
    Logger.debug(this.logTag, "[MessageParser] c2dm_msg 5 ======>" + this.messageExtra);
    Logger.debug(this.logTag, "[MessageParser] c2dm_msg 6 ======>" + this.messageSound);
    Logger.debug(this.logTag, "[MessageParser] c2dm_msg 7 ======>" + this.messageCount);
  }

  public void sendLocalPushAck(String strServerAddr, int intServerPort, String campaignId)
  {
    Logger.debug(this.logTag, ">>>>>>>>>  LocalPushReceiveAck : ");
    // Sends an account-request packet with the campaign ID, the stored phone number and the
    // protocol version; the result string is not checked.
    LocalPushSocket socket = new LocalPushSocket(this.packetType.accountRequest, strServerAddr, intServerPort);

    socket.setParams(campaignId, getPhoneNumber(), this.protocolVersion);
    socket.receiveResult();
  }

  public void startRegisterThread(String serverHost, int port, String szNum, String strVersion, String c2dmRegid) {
    // The old thread is interrupted before it is replaced, and the daemon flag means the new
    // thread does not keep the JVM alive.
    if (this.registerThread != null) this.registerThread.interrupt();
    this.registerThread = new RegisterThread(this.appContext, this, serverHost, port, szNum, strVersion, c2dmRegid);
    this.registerThread.setDaemon(true);
    this.registerThread.start();
  }

  public boolean isSameRegId(Context appContext, String strRegistrationId) {
    // Case-insensitive match against GCMRegistrar's current ID.
    return GCMRegistrar.getRegistrationId(appContext).equalsIgnoreCase(strRegistrationId);
  }

  public String getMessageId()
  {
    return this.messageId;
  }

  /**
   * Returns the ID when the server accepted it, "unGCMRegistered" when it failed and a retry
   * thread was started, or an empty string for a null ID.
   */
  public String gcmResponseRegister(Context context, String strRetRegid, String m_strPhoneNum) {
    Logger.debug(this.logTag, ">>>>>>>>>>> GCMResponseRegister()");

    if (strRetRegid != null)
    {
      boolean check = registerWithServer(1000, strRetRegid, m_strPhoneNum);

      if (!check)
      {
        strRetRegid = "unGCMRegistered";
      }
    }
    else {
      strRetRegid = "";

      Logger.debug(this.logTag, "m_c2dmRegister.GCMResponseRegister is null");
    }

    return strRetRegid;
  }

  public boolean startSocketLocalPush(String serverHost, int port, String strPhoneNum, String strVersion, String c2dmReg)
  {
    LocalPushSocket localPush = new LocalPushSocket(this.packetType.registerRequest, serverHost, port, 
      strPhoneNum, strVersion, c2dmReg);
    // Only the exact reply "Success" counts; null or any other result returns false.
    String szReturn = localPush.receiveResult();

    Logger.debug(this.logTag, ">>>>>>>>>  socketlocalpush.StartSocketLocalPush() szReturn : " + szReturn);
    boolean isReturn = false;
    if ("Success".equals(szReturn)) {
      isReturn = true;
    }
    return isReturn;
  }

  public String getMessageTitle()
  {
    return this.messageTitle;
  }

  public String getMessageBody()
  {
    return this.messageBody;
  }

  public String getCampaignId()
  {
    return this.campaignId;
  }

  public String getMessageExtra()
  {
    return this.messageExtra;
  }

  public String getMessageSound()
  {
    return this.messageSound;
  }

  public String getMessageCount()
  {
    return this.messageCount;
  }

  /**
   * Phone number from the constructor or the last register call; sendLocalPushAck uses it in acks.
   */
  public String getPhoneNumber()
  {
    return this.phoneNumber;
  }
}
