/*
 * Callback with an int code; WifiAPConfigModule retries or reports failure.
 */
package com.rallato.Module.RallaToModule;

public interface OnErrorListener {
    public abstract void showError(int error);
}
