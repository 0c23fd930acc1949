/*
 * Callback taking a byte array, which WifiAPConfigModule parses into an ESSID event.
 */
package com.rallato.Module.RallaToModule;

public interface OnGetEssidListener {
    public abstract void onGetEssid(byte[] bData);
}
