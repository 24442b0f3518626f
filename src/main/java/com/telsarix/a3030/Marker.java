package com.telsarix.a3030;

/**
 * Declares no members. a3030 holds a static field of this type.
 */
public interface Marker {
}
