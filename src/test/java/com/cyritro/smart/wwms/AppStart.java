/*
 * Drives the app under Robolectric from GateActivity with the stub servers, contacts and installed
 * packages in place, and logs what appears. A polling loop idles the main looper every 100 ms;
 * events() drains started activities, new dialogs and toasts. open() builds or reuses an activity
 * controller for each intent aimed at this package, and shoot() renders views to numbered PNG
 * files. State in running, dialogs, shots and toasts keeps every item reported only once.
 */
package com.cyritro.smart.wwms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyritro.smart.wwms.ui.GateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;
import stubs.server.DeviceContacts;
import stubs.server.LocalPushServer;
import stubs.server.V3Installer;

/**
 * The start command (README): runs the app as a phone would, under Robolectric. It starts the stand-in
 * servers, installs the stand-in antivirus app, starts GateActivity (with -Duri=<deep link> if given),
 * runs the main looper, prints every activity started, dialog and toast, and writes a PNG of each
 * screen and dialog under target/screens/. It answers no dialog: the run ends when nothing new has
 * happened for -Dquiet seconds (default 8). Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	/**
	 * Output folder for the PNG files, relative to the working directory.
	 */
	private final File dir = new File("target/screens");
	/**
	 * Controllers keyed by activity class name; only one controller is kept per class.
	 */
	private final Map<String, ActivityController<? extends Activity>> running = new HashMap<>();
	/**
	 * Dialogs already reported; List.contains compares by equals, which is identity for Dialog
	 * here.
	 */
	private final List<Dialog> dialogs = new ArrayList<>();
	/**
	 * Running count that prefixes every file name, so the files sort in the order they were taken.
	 */
	private int shots;
	/**
	 * Toast count seen so far; new toasts are detected when ShadowToast's count grows past it.
	 */
	private int toasts;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		AppServer.start();
		LocalPushServer.start();
		Application app = RuntimeEnvironment.getApplication();
		V3Installer.install(app);
		// An empty PackageInfo registers com.google.android.gms, so package-manager lookups for
		// that name find it installed.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		DeviceContacts.install();

		String uri = System.getProperty("uri", "");
		// With no -Duri, the app starts as from the launcher; otherwise the URI arrives as an
		// ACTION_VIEW deep link.
		Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		open(intent.setClass(app, GateActivity.class));

		// Seconds to milliseconds: the default 8 gives 8000.
		long quiet = Long.getLong("quiet", 8) * 1000;
		// last resets whenever events() reports something, so the run ends only after quiet ms
		// without anything new; with the default, a toast at 5 s moves the end to about 13 s.
		for (long last = System.currentTimeMillis(); System.currentTimeMillis() - last < quiet; Thread.sleep(100)) {
			// Runs every task due on the main looper, so posted work executes before events are
			// collected.
			shadowOf(Looper.getMainLooper()).idle();
			if (events(app)) {
				last = System.currentTimeMillis();
			}
		}
		// Final shots of every activity still alive, showing each screen as it looks at the end.
		for (ActivityController<? extends Activity> controller : running.values()) {
			if (!controller.get().isFinishing()) {
				shoot(controller.get().getWindow().getDecorView(), controller.get().getClass().getSimpleName());
			}
		}
		System.out.println("[end] nothing new for " + quiet / 1000 + " s");
	}

	/** Prints and shoots what appeared since the last call; true when something did. */
	private boolean events(Application app) throws Exception {
		boolean any = false;
		// Drains the started-activity queue; any = true runs only after a pass that found an
		// intent, so it is true once at least one was opened.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; any = true) {
			open(next);
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A dialog that was shown and later dismissed before this check is skipped for good.
			if (!dialogs.contains(dialog) && dialog.isShowing()) {
				dialogs.add(dialog);
				print(dialog);
				shoot(dialog.getWindow().getDecorView(), "dialog");
				any = true;
			}
		}
		// Only the text of the latest toast is printed, even when several appeared since the
		// previous check.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			any = true;
		}
		return any;
	}

	private void open(Intent intent) throws Exception {
		System.out.println("[activity] " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
		// Implicit intents and intents for other packages are printed but not run, since only this
		// app's activities can be built here.
		String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		if (name == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return;
		}
		ActivityController<? extends Activity> controller = running.get(name);
		// A live controller of the same class gets the intent through newIntent instead of a
		// second instance.
		if (controller != null && !controller.get().isFinishing()) {
			controller.newIntent(intent);
		} else {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
			// setup() takes the new activity through create, start, resume and makes it visible.
			controller = Robolectric.buildActivity(type, intent).setup();
			running.put(name, controller);
		}
		// Lets work posted during startup run before the screenshot.
		shadowOf(Looper.getMainLooper()).idle();
		if (!controller.get().isFinishing()) {
			shoot(controller.get().getWindow().getDecorView(), controller.get().getClass().getSimpleName());
		}
	}

	private static void print(Dialog dialog) {
		StringBuilder text = new StringBuilder("[dialog]");
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			text.append(" title=\"").append(shadowOf(alert).getTitle()).append("\" message=\"")
					.append(shadowOf(alert).getMessage()).append("\" buttons=");
			// Buttons are listed negative, neutral, positive; hidden or missing buttons are left
			// out.
			for (int which : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL,
					DialogInterface.BUTTON_POSITIVE }) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					text.append('[').append(button.getText()).append(']');
				}
			}
		} else {
			// Dialogs that are not AlertDialogs are described by walking their view tree for
			// visible text.
			texts(dialog.getWindow().getDecorView(), text);
		}
		System.out.println(text);
	}

	private static void texts(View view, StringBuilder out) {
		// Buttons appear as [text] and other text views as "text"; empty or hidden text views are
		// skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.append(view instanceof Button ? " [" : " \"").append(((TextView) view).getText())
					.append(view instanceof Button ? "]" : "\"");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private void shoot(View view, String name) throws Exception {
		// A view never laid out, such as a fresh dialog decor view, is measured at most screen
		// width with unlimited height, then laid out at that size.
		if (view.getWidth() == 0) {
			int width = view.getResources().getDisplayMetrics().widthPixels;
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Example name: the third shot of MainActivity becomes 03-MainActivity.png.
		File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
		// The stream closes even if compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[screen] " + file);
	}
}
