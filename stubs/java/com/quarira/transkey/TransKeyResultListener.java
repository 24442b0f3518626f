// Stand-in for the secure-keypad SDK's result listener (missing from the tree): onCancel(Intent) is the
// keypad's cancel key, onDone(Intent) its done key with the mTK_* result extras.
package com.quarira.transkey;

import android.content.Intent;

public interface TransKeyResultListener {
    void onCancel(Intent intent);

    void onDone(Intent intent);
}
