// Stand-in for the secure-keypad SDK's full-screen keypad activity (missing from the tree). The app only
// names it as the class of the keypad's configuration intent and never starts it.
package com.quarira.transkey;

import android.app.Activity;

public class TransKeyActivity extends Activity {
}
