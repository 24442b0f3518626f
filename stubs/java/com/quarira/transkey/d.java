// Stand-in for the secure-keypad SDK's key listener (missing from the tree): a(0) after a key was typed,
// a(1) after one was deleted.
package com.quarira.transkey;

public interface d {
    void a(int keyKind);
}
