/*
 * Callback type with one method, transferred, taking a long count.
 */
package com.calrafen.android;

public interface ProgressListener {
    void transferred(long num);
}
