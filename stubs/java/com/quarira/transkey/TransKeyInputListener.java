// Stand-in for the secure-keypad SDK's key listener (missing from the tree): onKeyInput(0) after a key was
// typed, onKeyInput(1) after one was deleted.
package com.quarira.transkey;

public interface TransKeyInputListener {
    void onKeyInput(int keyKind);
}
