/*
 * Passes text entered in the name dialog to the page's JavaScript callback, joined to a fixed
 * prefix with "|".
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.wwms.ui.popup.NameInputListener;

class ScriptResultCallback implements NameInputListener {
    private final String prefix;
    final CommonWebFragment host;

    ScriptResultCallback(CommonWebFragment fragment, String prefix) {
        this.host = fragment;
        this.prefix = prefix;
    }

    @Override
    public void onValueEntered(String value) {
        // Example: prefix "name" and value "O'Neil" give "name|O'Neil", which is sent as
        // callbackFunc('name|O\'Neil').
        String result = this.prefix + "|" + value;
        // escape for use inside a single-quoted JavaScript string
        String escaped = result.replace("\\", "\\\\").replace("'", "\\'");
        this.host.callJavascript(this.host.callbackFunc + "('" + escaped + "')");
    }
}
