/*
 * Unchecked error thrown when no APK holds the library or extraction fails five times.
 */
package com.welnora.nativelib;

public final class LibraryNotFoundException extends RuntimeException {
    public LibraryNotFoundException(String message) {
        super(message);
    }
}
