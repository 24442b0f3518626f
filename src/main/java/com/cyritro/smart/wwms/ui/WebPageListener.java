/*
 * Callback for page states of a web fragment; BaseWebFragment sends 0 on start, 1 on finish and 2
 * on error.
 */
package com.cyritro.smart.wwms.ui;

public interface WebPageListener {

    void onPageStateChanged(BaseWebFragment webFragment, int pageState);
}
