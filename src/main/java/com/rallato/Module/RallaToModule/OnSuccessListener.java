/*
 * Callback with no arguments; WifiAPConfigModule emits "initwebsoket" true on it.
 */
package com.rallato.Module.RallaToModule;

public interface OnSuccessListener {
    public abstract void success();
}
