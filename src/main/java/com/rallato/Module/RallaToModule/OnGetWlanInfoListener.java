/*
 * Callback taking bytes; WifiAPConfigModule passes the first nine to JavaScript.
 */
package com.rallato.Module.RallaToModule;

public interface OnGetWlanInfoListener {
    public abstract void onGetWlanInfo(byte[] bData);
}
