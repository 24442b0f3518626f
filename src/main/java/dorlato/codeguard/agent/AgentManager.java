/*
 * Keeps one process-wide agent that binds to an engine service, which runs in a process named
 * after the app's process plus ":engine", and gets tokens from it. startInit records the context,
 * category and server URL, then hands off to UpdateThread. connect, initEngine and reInit each
 * build a "dorlato.codeguard.action.Service.Start" intent that carries the server URL, the
 * location flag and the engine flags, and bind with a CodeGuardServiceConnection.
 * ConnectionCallback sets the connected and initialized flags when the engine reports "OK".
 * getToken either calls the bound engineRemote directly, or binds again and waits through
 * ensureConnected before calling requestToken. Credentials, category, server URL and the
 * comma-separated trace are static; the connection flags are instance fields that several threads
 * read and write.
 */
package dorlato.codeguard.agent;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import dorlato.codeguard.engine.EngineUpdater;
import dorlato.codeguard.engine.MainService;
import dorlato.codeguard.util.Base64Codec;
import dorlato.codeguard.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

public class AgentManager {

    static final String TAG = "AgentManager";

    /**
     * Set by setAppCredentials, passed to the engine's registerApp before each token request and
     * written into every error message.
     */
    static String appId = null;
    static String appSecret = null;
    /**
     * ConnectionCallback reads and writes the flags of this instance directly, not only through
     * its own manager field.
     */
    static AgentManager instance = null;

    Context context;
    Handler handler;
    /**
     * The "what" value sent to handler when an async connect finishes, either from
     * ConnectionCallback or from TimeoutThread.
     */
    int resultWhat;

    CodeGuardServiceConnection connection;
    /**
     * Sent as the "SERVER" extra on every bind intent; startInit sets it.
     */
    static String serverUrl;
    static boolean locationEnabled = false;
    static boolean cachedFlag;
    boolean verifyEnabled = false;
    boolean isDexEngine = false;
    boolean is64Enabled = true;
    private String dexHash;

    /**
     * 엔진 라이브러리 로드 여부
     */
    private boolean dexLoaded = false;

    static Drawable iconDrawable;
    private static String category;
    private String[] extraCategories;

    /**
     * Monitor held by getInstance, so concurrent first calls create only one instance.
     */
    private static Object lock = new Object();
    /**
     * One-shot: ConnectionCallback sends to it on the first "OK" result and then sets it to null.
     */
    static Handler readyHandler;

    /**
     * Remote engine interface; getToken takes the direct path when it is non-null and otherwise
     * binds again and waits.
     */
    EngineInterface engineRemote = null;

    /**
     * connect drops an existing binding, and unbinds or stops MainService, only when this is
     * non-null and its state is not 3.
     */
    EngineUpdater engineState;
    /**
     * Loaded from the "CodeGuardPref" preferences in initEngine; it stays "0.0" until then and is
     * written into error messages.
     */
    private static String engineVersion = "0.0";

    /**
     * disconnect unregisters it from the engine before unbinding.
     */
    EngineCallback listener = new ConnectionCallback(this);

    /**
     * Chooses the limit for trimming trace: 200 characters when set, otherwise 1000.
     */
    static boolean shortTrace = false;
    /**
     * prefix, userKey and suffix are joined into the key string that getToken sends to the engine.
     */
    private String prefix = null;
    private boolean reuseToken = true;
    /**
     * True only after setUserKey is given a non-empty key; setAppCredentials resets it. It is
     * passed to generateToken.
     */
    private boolean tokenOverride = false;
    private String userKey = null;
    private String suffix = null;
    /**
     * Stored as "LIMIT_TIME" in preferences when the engine reports "OK"; -1 unless changed.
     */
    Long limitTime = (long) -1;

    /**
     * Progress markers appended as ",N" by most methods. Error messages and error tokens embed it
     * after it is trimmed and after '#' is replaced.
     */
    static String trace = "0";
    boolean initialized = false;
    boolean connected = false;
    boolean stopped = false;
    /**
     * Set when a bind is issued and cleared by ConnectionCallback on "OK". waitForConnection waits
     * only while it is true.
     */
    boolean connecting = false;
    /**
     * Set by waitForConnection while it polls. A connect or getToken bind clears it, which ends an
     * ongoing wait with false.
     */
    boolean checking = false;
    boolean retrying = false;


    public static String getTrace() {
        return trace;
    }

    /**
     * Private so that every caller goes through getInstance.
     */
    private AgentManager()
    {
        tokenOverride = false;
        userKey = null;
    }

    /**
     * Wraps the app code, raw response and signature into AgentResult JSON with OS result
     * "UNKNOWN", valid for 30 × 60 × 1000 = 1,800,000 ms from now. A signature longer than 400
     * characters keeps its first and last 200 characters joined by "--", so 500 characters become
     * 402.
     */
    public static String buildToken(String code, String raw, String sd)
    {
        AgentResult result = new AgentResult();

        result.setAppInfo(code);
        result.setResponse(raw);
        result.setOsResult("UNKNOWN");

        long current = (new Date()).getTime();
        result.setValidTo(current + 30 * 60 * 1000);

        int size = sd.length();

        if(size > 400){
            sd = sd.substring(0, 200) + "--" + sd.substring(size - 200);
        }
        result.setSignature(sd);

        return result.toJson();
    }

    /**
     * Polls up to 4 times at 250 ms, about 1 s, for the binding. It then continues either way, so
     * if engineRemote is still null the first remote call throws and the catch returns error
     * "005".
     */
    private String requestToken(String keys, String category2) {
        String str;
        try {
            int tryCount = 0;
            while (tryCount < 4 && (!this.connected || this.engineRemote == null)) {
                Logger.logInfo(TAG, "try cgService Connection");
                Thread.sleep(250);
                tryCount++;
            }
            // Options and credentials are pushed to the engine before generateToken, so the token
            // reflects the current flags and keys.
            this.engineRemote.set64Enabled(this.is64Enabled);
            this.engineRemote.setDexEngine(this.isDexEngine);
            this.engineRemote.setVerifyEnabled(this.verifyEnabled);
            this.engineRemote.registerApp(Process.myPid(), appId, appSecret);

            if (keys != null) {
                this.engineRemote.setUserKeys(keys);
            }
            String raw = this.engineRemote.generateToken(category2, CodeGuardTask.timeout, this.reuseToken, this.tokenOverride);
            Logger.logInfo(TAG, "generateToken : " + raw);
            // Error tokens get the current trace appended; normal tokens pass through unchanged.
            str = trimErrorToken(raw);
            this.pendingToken = null;
            return str;
        } catch (Exception e) {
            str = buildErrorMessage("005");
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns Base64 of only the first 100 bytes of classes.dex, or null if reading fails.
     */
    private String readDexDigest(Context ctx) {
        try {
            // The dex is looked up through the app's class loader; any failure while opening or
            // reading lands in the catch below.
            InputStream is = ctx.getClassLoader().getResourceAsStream("classes.dex");
            byte[] buf = new byte[100];
            is.read(buf);
            is.close();
            return Base64Codec.encode(buf);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds "appId::appSecret##engineVersion/device##E101_ENGINE_LOAD_ERROR<err>(trace)##".
     * String.valueOf turns an unset appId into "null".
     */
    public static String buildErrorMessage(String err) {
        int LIMITLENGTH = 1000;
        int length = trace.length();
        if(shortTrace) {
            LIMITLENGTH = 200;
        }
        // Trims the shared trace in place. With a limit of 1000, a 1500-character trace becomes
        // its first 500 and last 500 characters around "--", 1002 in all.
        if(length > LIMITLENGTH){
            trace = trace.substring(0, LIMITLENGTH / 2) + "--"
                    + trace.substring(length - LIMITLENGTH / 2);
        }
        // '#' is replaced so the trace cannot create an extra "##" field separator.
        trace = trace.replace('#', '_');
        String errorMsg = String.valueOf(appId) + "::" + appSecret + "##";
        errorMsg += String.valueOf(engineVersion) + "/" + deviceInfo() + "##";
        errorMsg += "E101_ENGINE_LOAD_ERROR" + err + "(" + trace + ")"
                + "##";
        return errorMsg;
    }

    /**
     * 서버 주소의 호스트를 IP로 변환한다.
     *
     * @return IP 로 변환된 URL
     */
    static String normalizeUrl(String sURL) {
        try {

            URL url = new URL(sURL);
            // Resolves the host through DNS on the calling thread.
            InetAddress i = InetAddress.getByName(url.getHost());
            String address = i.getHostAddress();
            String protocol = url.getProtocol();
            String port = "";
            // getPort is -1 when the URL names no port, so the default port is left implicit.
            if (url.getPort() != -1) {
                port = ":" + String.valueOf(url.getPort());
            }
            // Only protocol, host, port and path are rebuilt; any query or fragment is dropped.
            String path = url.getPath();
            String baseUrl = null;

            if (address.contains(".")) {
                baseUrl = protocol + "://" + address + port + path;
                sURL = baseUrl;
            } else {
                baseUrl = protocol + "://" + "[" + address + "]" + port + path;
                sURL = baseUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return sURL;
        }

        try {
            Logger.logInfo(TAG, "arrangeUrl: " + sURL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sURL;

    }

    /**
     * Drops the old binding and kills the engine process first, so the bind below starts a fresh
     * engine.
     */
    final void initEngine() {
        disconnect();
        killEngineProcess(this.context);
        try {
            engineVersion = this.context.getSharedPreferences("CodeGuardPref", Context.MODE_MULTI_PROCESS).getString("CodeGuard_Engine_Version", "0.0");
            Logger.logInfo(TAG, "try to connect engine using codeGuardCon");
            this.connection = new CodeGuardServiceConnection(getInstance(), true);
            Intent intent = new Intent("dorlato.codeguard.action.Service.Start").putExtra("SERVER", serverUrl).putExtra("LOCATION", locationEnabled);
            intent.setPackage(this.context.getPackageName());
            intent.addCategory(category);
            intent.putExtra("isDexEngine", this.isDexEngine);
            intent.putExtra("is64Enabled", this.is64Enabled);
            // If bindService returns false, the service is started explicitly and binding is tried
            // once more.
            boolean bind = this.context.bindService(intent, this.connection, 1);
            Logger.logInfo(TAG, "bindService : " + bind);
            if (!bind) {
                this.context.startService(intent);
                this.context.bindService(intent, this.connection, 1);
            }
            trace += ",2";
        } catch (Throwable e) {
            Logger.logDebug(TAG, "engineInit, exception: " + e.toString());
            trace += ",3:" + e.toString();
        }
    }

    /**
     * Builds "model/build id/release" with '#' replaced so it fits between "##" separators;
     * returns "" on any exception.
     */
    private static String deviceInfo() {
        String result = "";
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(Build.MODEL).append("/").append(Build.ID);
            sb.append("/").append(Build.VERSION.RELEASE);
            result = sb.toString();
            result = result.replace('#', '_');
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Hashes the file in 2048-byte chunks until path.length() bytes are counted and returns
     * uppercase hex. Returns "" for a null file or an IO or digest failure.
     */
    public String sha256Hex(File path) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            if (path == null) {
                Log.d(TAG, "getHashToFile : file null");
                return "";
            }
            InputStream fis = new FileInputStream(path);

            byte[] dataBytes = new byte[2048];

            int nread = 0;
            long read = 0;
            while (read < path.length()) {
                if (path.length() - read >= 2048) {
                    nread = 2048;
                } else {
                    nread = (int) (path.length() - read);
                }
                fis.read(dataBytes, 0, nread);

                md.update(dataBytes, 0, nread);
                read = read + nread;
            }
            fis.close();
            byte[] mdbytes = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mdbytes.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two,
                // zero-padded. For example 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16)
                        .substring(1));
            }

            return sb.toString().toUpperCase();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void startActivityCheck(Activity activity) {
        new StatusPollThread(this, activity).start();
    }

    /**
     * Finds this process's name by pid and kills the process named that plus ":engine". If the pid
     * is not listed, the name becomes "null:engine" and nothing matches. Exceptions are swallowed,
     * and the final trace marker is always added.
     */
    public void killEngineProcess(Context context) {
        try {
            trace += ",4";
            int currentPid = Process.myPid();
            ActivityManager am = (ActivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.ACTIVITY_SERVICE);
            List appProcessList = am.getRunningAppProcesses();

            if (appProcessList.size() == 0) {
                trace += ",5";
            }

            String packageName = null;
            for (int i = 0; i < appProcessList.size(); i++) {
                RunningAppProcessInfo appProcess = (RunningAppProcessInfo) appProcessList
                        .get(i);
                if (currentPid == appProcess.pid) {
                    packageName = appProcess.processName;
                    trace += ",6";
                    break;
                }
            }

            packageName = packageName + ":engine";
            for (int i = 0; i < appProcessList.size(); i++) {
                RunningAppProcessInfo appProcess = (RunningAppProcessInfo) appProcessList
                        .get(i);
                if (packageName.equals(appProcess.processName)) {
                    Process.killProcess(appProcess.pid);
                    trace += ",7";
                    break;
                }
            }
        } catch (Exception e) {

        }
        trace += ",8";
    }

    /**
     * Passes isReInit false, so connect always takes its direct-bind branch.
     */
    public void connectDefault(Context context, String category) {
        connect(context, category, false);
    }

    /**
     * Full initialization without the update check.
     */
    public void connectWithKey(Context context, String category,
                               String serverUrl) {
        startInit(context, category, serverUrl, false);
    }

    /**
     * Uses the URL as given, without IP conversion.
     */
    public void connectAsync(Context context, String category,
                             String serverUrl, Handler handler, int what, int millis) {
        connectAsyncWithUrl(context, category, serverUrl, handler, what,
                millis, false);
    }

    /**
     * 최초 initialize 함수. Config server url 설정
     *
     * @param url      config server url
     * @param useSSL   서버 주소를 IP로 변환할지 여부
     */
    public void connectAsyncWithUrl(Context context, String category,
                                    String url, Handler handler, int what, int millis, boolean useSSL) {
        // handler and resultWhat are set before binding so that both ConnectionCallback and
        // TimeoutThread can report. Whichever reports first clears handler, so only one message is
        // sent.
        this.handler = handler;
        this.resultWhat = what;
        connectWithKey(context, category, useSSL ? normalizeUrl(url) : url);
        new TimeoutThread(this, millis).start();
    }

    /**
     * Records state and leaves the rest to UpdateThread. initialized is reset here, so
     * TimeoutThread and connect see a pending initialization.
     */
    public void startInit(Context context, String category,
                          final String serverUrl, final boolean checkUpdate) {

        dexHash = this.readDexDigest(context);
        trace += ",1";

        this.initialized = false;
        this.context = context;

        AgentManager.category = category;
        AgentManager.serverUrl = serverUrl;

        new UpdateThread(this, checkUpdate).start();
    }

    public void connect(Context context, String category, boolean isReInit) {
        this.context = context;
        AgentManager.category = category;
        trace += ",34";

        // An existing binding or remote is dropped before rebinding, unless the engine state is 3.
        if ((this.engineState != null)
                && (this.engineState.getState() != 3)
                && ((this.engineRemote != null) || (this.connected))) {
            disconnect();
        }

        // Goes through full initialization again only when a re-init is requested and the engine
        // never reported "OK"; otherwise it binds directly with the "CONNECT" extra.
        if ((!this.initialized) && (isReInit)) {
            trace += ",35";
            this.connecting = true;
            this.checking = false;
            connectWithKey(context, category, serverUrl);
        } else {
            trace += ",36";
            Logger.logInfo(TAG, "connect, try to connect engine using codeGuardCon");
            this.connection = new CodeGuardServiceConnection(this, false);
            if ((this.engineState != null)
                    && (this.engineState.getState() != 3)) {
                // Unbinding or stopping may fail, for example for a connection that was never
                // bound; such failures are only logged.
                try {
                    Intent intent = new Intent(this.context, MainService.class);
                    intent.setPackage(this.context.getPackageName());
                    this.context.unbindService(this.connection);
                    this.context.stopService(intent);
                } catch (Throwable ignore) {
                    Logger.logDebug(TAG, "connect, ext: " + ignore.toString());
                }
            }
            try {
                final Intent intent = (Intent) new Intent("dorlato.codeguard.action.Service.Start").putExtra("SERVER", serverUrl)
                        .putExtra("LOCATION", locationEnabled);
                intent.setPackage(this.context.getPackageName());
                intent.putExtra("CONNECT", true);
                intent.putExtra("isDexEngine", this.isDexEngine);
                intent.putExtra("is64Enabled", this.is64Enabled);
                intent.addCategory(category);
                final boolean ret = this.context.bindService(intent, this.connection, 1);
                Logger.logDebug(TAG, "connect, bindService: " + ret);
                if (!ret) {
                    this.context.startService(intent);
                    Logger.logDebug(TAG, "connect, bindService: " + this.context.bindService(intent, this.connection, 1));
                }
                // connecting is set and checking cleared, so any current wait stops and a later
                // waitForConnection polls anew.
                this.connecting = true;
                this.checking = false;
                trace += ",37";
            } catch (Throwable e) {
                trace = trace + ",38:" + e.toString();
                Logger.logDebug(TAG, "connect, ext: " + e.toString());
            }
        }
    }

    public void setReadyHandler(Handler handler) {
        readyHandler = handler;
    }

    /**
     * Creates the instance lazily under lock.
     */
    public static AgentManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AgentManager();
            }
            return instance;
        }
    }

    /**
     * The prefix comes first in the key string built by getToken.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }


    /**
     * 연결 Initialize에 사용할 앱 정보 입력
     */
    public void setAppCredentials(String appId, String appSecret) {
        AgentManager.appId = appId;
        AgentManager.appSecret = appSecret;
        // New credentials discard any user key set through setUserKey.
        tokenOverride = false;
        userKey = null;
    }

    public void set64Enabled(boolean flag) {
        Logger.logInfo(TAG, "set64Enabled: " + flag);
        this.is64Enabled = flag;
    }

    public void setExtraCategories(String[] exCategories) {
        this.extraCategories = exCategories;
    }

    /**
     * Polls every 500 ms for at most timeout steps, so 4 means about 2 s. It returns true at once
     * when no connect is in progress. It returns false early if another thread clears checking,
     * and false when the steps run out. It is synchronized with ensureConnected on this instance.
     */
    public synchronized boolean waitForConnection(int timeout)
    {
        boolean rvs = false;

        if(connecting)
        {
            trace = trace + ",39";
            this.checking = true;
            for(int i = 0; i < timeout; i++)
            {
                try
                {
                    if(connected)
                    {
                        trace += ",40";
                        rvs = true;
                        break;
                    }
                    if(this.checking == false)
                    {
                        trace += ",43";
                        rvs = false;
                        Logger.logInfo(TAG, "checkConnection, check stop");
                        break;
                    }
                    Thread.sleep(500);
                    Logger.logInfo(TAG, "checkConnection, wait for con: " + i);
                    rvs = false;
                }
                catch (Exception e)
                {
                    // Only the first exception is recorded in trace, which keeps it short.
                    if(trace.lastIndexOf(",44:") == -1) trace += ",44:" + e.toString();
                    Logger.logError(TAG, "checkConnection, error: " + e);
                    e.printStackTrace();
                }
            }
            trace += ",45";
        }
        else
        {
            // 연결 시도 중이 아니면 대기하지 않는다
            rvs = true;
        }
        return rvs;
    }

    public String getToken(Context context, String category)
    {

        String result = null;

        String keys = null;

        this.context = context;
        trace += ",60";

        // Keys are joined as prefix/userKey, then ^suffix. For example "P", "U", "S" give "P/U^S",
        // and a suffix alone gives "S".
        if(this.prefix != null)
        {
            if(this.userKey != null)
            {
                keys = this.prefix + "/" + this.userKey;
            }
            else
            {
                keys = this.prefix;
            }
        }
        else if(this.userKey != null)
        {
            keys = this.userKey;
        }

        if(this.suffix != null)
        {
            if(keys != null)
                keys = keys + "^" + this.suffix;
            else
            {
                keys = this.suffix;
            }
        }

        if( this.engineRemote != null) {
            try {
                this.engineRemote.registerApp(Process.myPid(), appId, appSecret);
                this.engineRemote.setVerifyEnabled(verifyEnabled);
                this.engineRemote.set64Enabled(is64Enabled);
                this.engineRemote.setDexEngine(isDexEngine);

                if(keys != null) {
                    this.engineRemote.setUserKeys(keys);
                }

                result = this.engineRemote.generateToken(category, CodeGuardTask.timeout, this.reuseToken, this.tokenOverride);
                Logger.logInfo(TAG, "generateToken : " + result);

                if(result != null) {

                    // On this engine load error, MainService is created in this process and its
                    // binder is called directly. A successful library load is cached in dexLoaded;
                    // any failure yields error "003".
                    if(result.indexOf("E101_ENGINE_LOAD_ERROR2") != -1){
                        trace += ",60.3";

                        try {
                            MainService ms = new MainService(context);
                            if (!dexLoaded) {
                                dexLoaded = ms.loadEngineLibrary(context.getApplicationInfo());
                            }
                            if (dexLoaded) {
                                EngineUpdater.engineLoaded = true;
                            }

                            ms.binder.registerApp(
                                    Process.myPid(), appId, appSecret);
                            ms.binder.set64Enabled(is64Enabled);
                            ms.binder.setVerifyEnabled(verifyEnabled);
                            ms.binder.setDexEngine(isDexEngine);

                            if (keys != null) {
                                ms.binder.setUserKeys(keys);
                            }
                            result = ms.binder.generateToken(category,
                                    CodeGuardTask.timeout, reuseToken, tokenOverride);
                        } catch (Exception e) {
                            result = buildErrorMessage("003");
                            e.printStackTrace();
                        }
                    }
                }

                // Any exception on the remote path yields error "005".
                result = trimErrorToken(result);
                this.pendingToken = null;
            } catch (Exception e) {
                result = buildErrorMessage("005");
                e.printStackTrace();
            }
        }else{
            // No remote yet: binds with BIND_IMPORTANT and waits about 2 s through
            // ensureConnected. If the binding does not arrive, result stays null; outer exceptions
            // give error "002".
            trace += ",60.5";
            try {
                connection = new CodeGuardServiceConnection(this, false);

                try
                {
                    final Intent intent = (Intent)new Intent("dorlato.codeguard.action.Service.Start").putExtra("SERVER", serverUrl).putExtra("LOCATION", locationEnabled);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("CONNECT", true);
                    intent.addCategory(AgentManager.category);
                    intent.putExtra("is64Enabled", is64Enabled);
                    intent.putExtra("isDexEngine", isDexEngine);
                    context.bindService(intent, connection, 1 | Context.BIND_IMPORTANT);
                    connecting = true;
                    checking = false;
                    trace += ",37";
                }
                catch (Throwable e)
                {
                    trace = trace + ",38:" + e.toString();
                    Logger.logDebug(TAG, "connect, ext: " + e.toString());
                }
                if(ensureConnected() == true) {
                    result = requestToken(keys, category);
                }
            } catch (Exception e){
                result = buildErrorMessage("002");
                e.printStackTrace();
            }
        }
        return result;
    }

    private String pendingToken;

    /**
     * The listener is unregistered before unbinding and the remote is released after it.
     * connection is cleared in every case, so a second call only adds to trace.
     */
    public void disconnect() {
        trace += ",29";
        if (this.connection != null) {
            try {

                trace += ",30";
                if (this.engineRemote != null) {
                    this.engineRemote.unregisterListener(this.listener);
                }
                this.context.unbindService(this.connection);
                if (engineRemote != null) {
                    this.engineRemote.release();
                }
            } catch (Exception e) {
                trace += ",32" + e.getMessage();
            }
        } else {
            trace += ",33";
        }
        this.connection = null;
    }

    /**
     * Binds on cx but takes the package name from the stored context, so an earlier init must have
     * set it. Unlike initEngine and connect, it has no start-service fallback.
     */
    public void reInit(Context cx) {
        trace += ",24";

        trace += ",25";
        this.connection = new CodeGuardServiceConnection(this, true);
        try {
            Intent intent = new Intent("dorlato.codeguard.action.Service.Start").putExtra("SERVER", serverUrl).putExtra("LOCATION", locationEnabled);
            intent.setPackage(this.context.getPackageName());
            intent.addCategory(category);
            intent.putExtra("isDexEngine", this.isDexEngine);
            intent.putExtra("is64Enabled", this.is64Enabled);
            cx.bindService(intent, this.connection, 1);
            trace += ",26";
        } catch (Throwable e) {
            trace = trace + ",27:" + e.toString();
            Logger.logDebug(TAG, "reInit, ext: " + e.toString());
        }
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setVerifyEnabled(boolean flag) {
        this.verifyEnabled = flag;
    }

    public File getDexFile(Context context) {

        File dexfile = null;
        String path1;
        String path2;

        if (Build.VERSION.SDK_INT >= 9) {
            if (Build.VERSION.SDK_INT >= 21){
                Logger.logInfo(TAG, "checkDex : >=21");
                Logger.logInfo(TAG, "openDexFile: /data/dalvik-cache/arm");

                path1 = "/data/dalvik-cache/arm/data@app@";
                path2 = "@base.apk@classes.dex";

            } else {
                Logger.logInfo(TAG, "openDexFile: /data/dalvik-cache");

                path1 = "/data/dalvik-cache/data@app@";
                path2 = ".apk@classes.dex";
            }

            dexfile = new File(path1 + context.getPackageName() + path2);

            if (!dexfile.isFile()) {
                dexfile = new File(path1 + context.getPackageName() + "-1" + path2);
            }

            if (!dexfile.isFile()) {
                dexfile = new File(path1 + context.getPackageName() + "-2" + path2);
            }

            if (!dexfile.isFile()) {
                Logger.logInfo(TAG, "openDexFile: dexfile 없음");
                dexfile = null;
            } else {
                try {
                    dexfile.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }else {
            Logger.logInfo(TAG, "checkDex : GINGERBREAD");
            dexfile = null;
        }

        return dexfile;

    }

    /**
     * Only tokens containing an E101 load or network error with at least three "##" fields are
     * changed; other tokens, including null, are returned as given.
     */
    String trimErrorToken(String token) {

        int LIMITLENGTH = 1000;
        if(shortTrace) {
            LIMITLENGTH = 200;
        }

        if ((token != null) && (
                (token.indexOf("E101_ENGINE_LOAD_ERROR") != -1) || (token
                        .indexOf("E101_NET_ERROR") != -1))) {
            // split drops trailing empty fields and the join ends every field with "##". So
            // "a##b##c##" becomes "a##b##c(trace)##".
            String[] items = token.split("##");

            if ((items != null) && (items.length > 2)) {
                int length = trace.length();
                if (length > LIMITLENGTH) {
                    trace = trace
                            .substring(0, LIMITLENGTH / 2)
                            + "--"
                            + trace
                            .substring(length - LIMITLENGTH / 2);
                }
                trace = trace.replace('#', '_');
                items[2] = items[2] + "(" + trace + ")";
                String newToken = "";
                for (int i = 0; i < items.length; i++) {
                    newToken = newToken + items[i] + "##";
                }
                token = newToken;
            }
        }

        return token;
    }

    /**
     * ConnectionCallback clears this flag again on the next "OK".
     */
    public void stop() {
        this.stopped = true;
    }

    public void setDexEngine(boolean isDexEngine) {
        this.isDexEngine = isDexEngine;
    }

    /**
     * A null or empty key is ignored and leaves any earlier key and override in place.
     */
    public void setUserKey(String key)
    {
        if(!TextUtils.isEmpty(key))
        {
            tokenOverride = true;
            userKey = key;
        }
    }

    /**
     * Waits at most 4 × 500 ms; the nested synchronized call re-enters the same monitor.
     */
    public synchronized boolean ensureConnected()
    {
        return waitForConnection(4);
    }
}
