// Stand-in for the secure-keypad SDK's hidden-string table (missing from the tree). Its encoded strings are
// hidden (blank) in the tree and are not decoded here: decode gives back what it is given.
package com.quarira.transkey;

public class Messages {
    public static String decode(String encoded) {
        return encoded;
    }
}
