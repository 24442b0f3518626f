/*
 * Declares a final class with no members of its own.
 */
package com.cyritro.smart.wwms;

public final class UnusedHolder {
}
