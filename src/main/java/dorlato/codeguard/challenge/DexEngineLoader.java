/*
 * Runs a challenge engine that arrives as raw dex bytes. setEngineBytes stores them on the shared
 * instance, and prepareAndMakeRes writes them into the code cache directory and loads a fixed
 * class through a DexClassLoader. It then calls that class's prepareChallenge and makeRes by
 * reflection. Each failing stage returns its own E101_ENGINE_LOAD_ERROR code, which CodeGuardTask
 * treats as an engine error.
 */
package dorlato.codeguard.challenge;

import android.content.Context;

import dorlato.codeguard.util.Logger;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * @hide
 */
public class DexEngineLoader {
	/**
	 * Guards lazy creation of the shared instance; the public constructor still allows separate
	 * instances.
	 */
	private static Object lock = new Object();
	private static DexEngineLoader instance;
	
	private byte[] engineBytes = null;
	
	final String logTag = "CodeGuardDexEngine";

	public DexEngineLoader() {
	}
	
	static public DexEngineLoader getInstance() {
		synchronized(lock) {
			if(instance == null) instance = new DexEngineLoader();
		}
		return instance;
	}
	
	static public void deleteTempFiles(Context context){
		// Covers the written dex file and a ".dex" file of the same base name in the code cache.
		File defile = new File(context.getCodeCacheDir(), "de.d");
		File defile_dex = new File(context.getCodeCacheDir(), "de.dex");
		
		if (defile.exists()) {
			defile.delete();
		}
		if (defile_dex.exists()) {
			defile_dex.delete();
		}
	}
	

	public String prepareAndMakeRes(Context ctx, String serverResponse, String deviceInfo, String asRoutine, String honorMarker, String integratedMarker, String suffix) {
		// setEngineBytes must be called first, or this returns the 201 code without touching
		// files.
		if (engineBytes == null) {
			return "E101_ENGINE_LOAD_ERROR0_201";
		}
		

		
		File defile = new File(ctx.getCodeCacheDir(), "de.d");
		try {
			BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(engineBytes));
			OutputStream os = new BufferedOutputStream(new FileOutputStream(defile));
			int len;
			byte[] buf = new byte[8192];
			while((len = bis.read(buf, 0, buf.length)) > 0) {
				os.write(buf, 0, len);
			}
			os.close();
			bis.close();
		} catch(Exception e) {
			e.printStackTrace();
			return "E101_ENGINE_LOAD_ERROR0_202";
		}
		
		File cacheDir = ctx.getCodeCacheDir();
		
		// The loader's parent is the app's class loader, so the engine can resolve app and
		// framework classes.
		DexClassLoader classloader = new DexClassLoader(defile.getAbsolutePath(), cacheDir.getAbsolutePath(), null, ctx.getClassLoader());
		
		try {
			Class cls = classloader.loadClass("dorlato.codeguard.server.engine.CodeGuardDexEngine");
			Logger.logInfo(logTag, "cls = " + cls.getSimpleName());
			Object cons = cls.getConstructor().newInstance();
			Method porA = cls.getMethod("prepareChallenge", Context.class, String.class);
			Logger.logInfo(logTag, "prepareChallenge = " + porA.toString());
			// prepareChallenge receives the server response before makeRes builds the result; its
			// return value is only logged.
			Object por = porA.invoke(cons, ctx, serverResponse);
			Logger.logInfo(logTag, "prepareChallenge = " + por);
			Method makA = cls.getMethod("makeRes", Context.class, String.class, String.class, String.class, String.class, String.class);
			Logger.logInfo(logTag, "makA = " + makA.toString());
			String m = (String)makA.invoke(cons, ctx, deviceInfo, asRoutine, honorMarker, integratedMarker, suffix);
			Logger.logInfo(logTag, "makeRes = " + m);
			// A null from makeRes throws here and is caught as the 203 code.
			return m.trim();
		} catch(Exception e) {
			e.printStackTrace();
			return "E101_ENGINE_LOAD_ERROR0_203";
		} finally {
			// Runs on success and on every reflection failure, so the dex file does not outlive
			// the call.
			deleteTempFiles(ctx);
		}
	}

	public void setEngineBytes(byte[] engine) {
		engineBytes = engine;
	}


}
