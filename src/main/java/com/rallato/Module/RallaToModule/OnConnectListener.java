/*
 * Callback taking a byte array; WifiAPConfigModule clears its pending callbacks on it.
 */
package com.rallato.Module.RallaToModule;

public interface OnConnectListener {
    public abstract void onConnect(byte[] bData);
}
