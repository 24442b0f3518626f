package com.telsarix.a3030;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * a3030 is a security checker backed by the native a3030 library.
 * It runs Root, Debug, Hook and Tamper checks as selected in CheckOptions:
 *
 *   CheckOptions options = new CheckOptionsBuilder().build();
 *   a3030.check(context, productId, options);
 */
public class a3030 {
    private static final String TAG = a3030.class.getSimpleName();

    /**
     * Starts true and is cleared only by the static block when loading the library throws.
     */
    private static boolean libraryLoaded = true;

    static {
        // Runs once, when the class is initialised. A load failure is logged and recorded instead
        // of thrown, so the class still loads.
        try {
            System.loadLibrary("a3030");
        } catch (Exception e) {
            // Remember that the native library could not be loaded.
            Log.e(TAG, e.toString());
            a3030.libraryLoaded = false;
        } catch (Throwable e) {
            // Errors such as UnsatisfiedLinkError are caught as well.
            Log.e(TAG, e.toString());
            a3030.libraryLoaded = false;
        }
    }

    /**
     *
     * This method returns result for Security Check in synchronous way.
     *
     * @param context is Android Application context.
     * @param productId is the product id passed to the native check.
     * @param checkType is the logical Or of the check flags.
     * @return integer of result, -3 for invalid parameters, -2 for a failed library verification.
     */
    private static int checkInternal(Context context, String productId, int checkType) {
        // Rejects null inputs and negative flags before any file or native work. A value of 0,
        // meaning no checks selected, is allowed.
        if (null == context || null == productId || checkType < 0)
            return -3; // invalid parameter

        // The library file is hashed again on every call, before the native entry point is
        // reached.
        if (!a3030.isLibraryValid(context)) {
            return -2; // library verification failed
        }

        return invokeNative(context, productId, checkType);
    }
    /**
     *
     * This method returns result for Security Check using CheckOptions.
     *
     * @param context is Android Application context.
     * @param productId is the product id passed to the native check.
     * @param options indicates which type to check.
     * @return integer of result, negative value is error.
     */
    public static int check(Context context, String productId, CheckOptions options) {
        // Null options become flag 0. That still passes through verification and the native call.
        return checkInternal(context, productId, a3030.convertFlagFromOptions(options));
    }

    private static Marker marker = null;

    private static Timer timer = null;

    private static TimerTask resetTask = null;

    private static TimerTask checkTask = null;

    /*
    * 	CheckOptions   C/C++ flag
    * 	getRootCheck     	   00000001
    * 	getDebugCheck 	   00000010
    * 	getHookCheck  	   00000100
    * 	getTamperCheck 		   00001000
    */

    private static int convertFlagFromOptions(CheckOptions options) {
        // Flags: root 1, debug 2, hook 4, tamper 8. For example, root plus tamper gives 1 | 8 = 9.
        int flag = 0;
        if (options == null)
            return flag;

        // Assigning here instead of OR-ing relies on this being the first test. Moving it below
        // another test would clear the bits already set.
        if (options.getRootCheck())
            flag = 1;
        if (options.getHookCheck())
            flag |= 4;
        if (options.getDebugCheck())
            flag |= 2;
        if (options.getTamperCheck())
            flag |= 8;

        return flag;
    }

    /**
     *
     * This method verifies the SHA-256 hash of the native library file.
     *
     * @param context is Android Application Context.
     * @return true is success verification and false is failure verification.
     */
    private static boolean isLibraryValid(Context context) {

        // A failed load only adds diagnostics. The file hash below still decides the result.
        if (false == libraryLoaded) {
            a3030.logLibraryInfo(context);
        }

        String libPath;

        // API levels above 8 report nativeLibraryDir. Older levels fall back to dataDir + "/lib".
        if (Build.VERSION.SDK_INT > 8) {
            libPath = context.getApplicationInfo().nativeLibraryDir;
        } else {
            Log.i(TAG, "This machine has legacy sdk");
            libPath = context.getApplicationInfo().dataDir + "/lib";
        }

        Log.d(TAG, "libPath : " + libPath);

        if (libPath == null) {
            return false;
        }

        String filePath1 = libPath.concat("/liba3030.so");
        String hash1 = FileHasher.computeSha256Hex(filePath1);

        // A missing, empty or unreadable library file fails verification.
        if(hash1==null) {
            return false;
        }

        // Every ABI other than arm64-v8a is compared against the second expected hash.
        if (android.os.Build.CPU_ABI.equals("arm64-v8a")) {
            Log.i(TAG, "This machine is arm64-v8a");
            return hash1.equalsIgnoreCase("BFC7F4F9956A2A899310BFD998D3AB19C8C5CEEDEA76C2749A45A869283F4354");
        } else {
            Log.i(TAG, "This machine is armeabi");
            return hash1.equalsIgnoreCase("8CA7D9152D433DF78B3D46B691E614ED36D4AEE4A08570F1FBD70996927218BB");
        }
    }

    /**
     * Runs the selected checks in the native library.
     *
     * @param context is Application context.
     * @param productId is working product-id.
     * @param flag is the logical Or of the check flags.
     * @return result of the native check.
     */
    private static native int a3032(Context context, String productId, int flag);

    /**
     *  Returns version information from the native library.
     */
    private static native String getLibVersion(String value);

    private static native int a3031(String path);

    /**
     * Runs the native check while holding the class lock.
     *
     * @return result of the native check, -1 if the native call failed.
     */
    private static int invokeNative(Context context, String product, int flag) {
        // The class lock serialises native calls, so concurrent checks run one at a time.
        synchronized (a3030.class) {
            // Stays -1 when the native call throws, link errors included.
            int result = -1;
            try {
                result = a3032(context, product, flag);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } catch (Throwable e) {
                Log.e(TAG, e.toString());
            }
            return result;
        }
    }

    /**
     * Logs why the native library under the data directory may be unusable.
     */
    private static void logLibraryInfo(Context context) {

        if (null == context) {
            Log.w(TAG, "printLibraryInfo: context is null.");
            return;
        }
        // Inspects dataDir + "/lib/liba3030.so". It only logs and returns nothing.
        String libPath = context.getApplicationInfo().dataDir;
        if (null == libPath) {
            Log.w(TAG, "printLibraryInfo: library path is null.");
            return;
        }
        String libFileName = libPath.concat("/lib/liba3030.so");
        File libFile = new File(libFileName);
        // When the file exists, only a wrong file type or unreadability is logged. A missing file
        // is logged below.
        if (true == libFile.exists()) {
            if (!libFile.isFile()) {
                Log.e(TAG, "root checker library must be a file.");
            }
            if (!libFile.canRead()) {
                Log.e(TAG, "cannot read root checker library.");
            }
            return;
        }

        Log.e(TAG, "cannot find root checker library.");
    }
}
