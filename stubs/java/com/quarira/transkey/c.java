// Stand-in for the secure-keypad SDK's result listener (missing from the tree): a(Intent) is the keypad's
// cancel key, b(Intent) its done key with the mTK_* result extras.
package com.quarira.transkey;

import android.content.Intent;

public interface c {
    void a(Intent intent);

    void b(Intent intent);
}
