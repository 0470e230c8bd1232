/*
 * Single-method callback that hands a Throwable to whatever displays the error.
 */
package com.sytaren.ikomiks.listeners;

public interface OnDisplayErrorListener {
    void onDisplayError(Throwable t);
}
