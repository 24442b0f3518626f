/*
 * Receives the name accepted by NameInputDialog, with all spaces removed.
 */
package com.cyritro.smart.wwms.ui.popup;

public interface NameInputListener {
    void onValueEntered(String name);
}
