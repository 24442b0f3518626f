/*
 * Interface with no methods; implementing it adds no behavior or obligation.
 */
package com.cyritro.smart.wwms.ui.popup;

public interface PopupListener {
}
