/*
 * Lets JavaScript ask a device for its visible network names, its WLAN info, or a network
 * connection, using one ComWithDevice object. The constructor builds five listeners and registers
 * them on that object, and they receive its replies. A request stores the JavaScript callbacks in
 * fields, sends the command, and then calls initWebsocket. Most reply paths clear all four
 * callback fields, so one outcome ends every pending request. Name lists reach JavaScript as the
 * "essidList" event, and the socket result as the "initwebsoket" event with true or false.
 */
package com.rallato.Module.RallaToModule;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class WifiAPConfigModule extends ReactContextBaseJavaModule {
    ReactApplicationContext m_reactContext;
    Timer timer;
    /**
     * A non-null value marks a WLAN info request as pending; getWlanInfo refuses a new request
     * until a reply or error clears it.
     */
    Callback m_wlaninfo_callback;
    Callback m_connectap_callback;
    Callback m_error_callback;
    Callback m_essidlist_callback;
    String m_strEssid = "";
    String m_strPWD = "";
    boolean receiveEssid = false;
    /**
     * Counts the retries made by errorListener; it is reset only through set_ReconnectTime.
     */
    int reconnectTime = 0;
    private OnGetEssidListener getEssidlistener;
    private OnConnectListener connectListener;
    private OnGetWlanInfoListener wlanInfoListener;
    private OnErrorListener errorListener;
    private OnSuccessListener successListener;
    private ComWithDevice comWithDevice;

    public WifiAPConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
        m_reactContext = reactContext;
        // Sets receiveEssid even when the data is rejected below. Any early return emits nothing
        // and leaves the stored callbacks in place.
        getEssidlistener = new OnGetEssidListener() {
            @Override
            public void onGetEssid(byte[] bData) {
                receiveEssid = true;
                // Fewer than eight bytes cannot include the count byte, so the reply is dropped.
                if (bData == null || bData.length < 8) {
                    return;
                }
                // byte 7 holds the number of ESSID entries that start at byte 8
                byte btEssidCount = bData[7];
                if (btEssidCount == 0) {
                    return;
                }
                int j = 8;
                int k;
                WritableArray ESSIDList = Arguments.createArray();
                WritableMap ESSIDListMap = Arguments.createMap();
                byte btLen;
                String strAp;
                // each entry: length byte, name bytes, then two skipped bytes
                for (int i = 0; i < btEssidCount; ++i) {
                    if (j >= bData.length) {
                        return;
                    }
                    btLen = bData[j++];
                    // A length byte of 0x80 or more reads as negative in Java and is rejected, so
                    // a name is at most 127 bytes.
                    if (btLen < 0 || j + btLen > bData.length) {
                        return;
                    }
                    byte[] btAPStr = new byte[btLen];
                    for (k = 0; k < btLen; ++k) {
                        btAPStr[k] = bData[j++];
                    }
                    ++j;
                    // Example: count 1 with bData[8]=2 reads the name from bytes 9 and 10, which
                    // leaves j at 11; after the two skipped bytes j is 13, the device id length
                    // byte.
                    strAp = new String(btAPStr);
                    ESSIDList.pushString(checkChinese(strAp));
                    ++j;
                }

                // the device id follows as a length byte and its bytes
                if (j >= bData.length) {
                    return;
                }
                btLen = bData[j];
                // The loop below pre-increments j, so with the length byte at index 13 and a
                // length of 3 it reads bytes 14 to 16. The last index, j+btLen, must therefore be
                // below the array length.
                if (btLen < 0 || j + btLen >= bData.length) {
                    return;
                }
                byte[] btDID = new byte[btLen];
                for (k = 0; k < btLen; ++k) {
                    btDID[k] = bData[++j];
                }
                strAp = new String(btDID);
                ESSIDListMap.putArray("essid", ESSIDList);
                ESSIDListMap.putString("did", strAp);

                m_reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("essidList", ESSIDListMap);
                // A parsed list ends every pending request, including a WLAN info request still
                // waiting.
                m_error_callback = null;
                m_wlaninfo_callback = null;
                m_connectap_callback = null;
                m_essidlist_callback = null;
            }
        };
        connectListener = new OnConnectListener() {
            @Override
            public void onConnect(byte[] bData) {
                // Acts only while a connect callback is stored; otherwise the reply is ignored and
                // nothing is cleared.
                if (m_connectap_callback != null) {
                    WritableArray ResponseData = Arguments.createArray();
                    for (int i = 0; i < 9 && i < bData.length; i++) {
                        ResponseData.pushInt(bData[i]);
                    }
                    m_error_callback = null;
                    m_wlaninfo_callback = null;
                    m_connectap_callback = null;
                    m_essidlist_callback = null;
                }
            }
        };
        wlanInfoListener = new OnGetWlanInfoListener() {
            @Override
            public void onGetWlanInfo(byte[] bData) {
                // Acts only while getWlanInfo has a request pending.
                if (m_wlaninfo_callback != null) {
                    WritableArray WlanInfoData = Arguments.createArray();
                    for (int i = 0; i < 9 && i < bData.length; i++) {
                        // Java bytes are signed, so a byte 0xFF arrives in JavaScript as -1.
                        WlanInfoData.pushInt(bData[i]);
                    }
                    m_wlaninfo_callback.invoke(WlanInfoData);
                    m_error_callback = null;
                    m_wlaninfo_callback = null;
                    m_connectap_callback = null;
                    m_essidlist_callback = null;
                }
            }
        };
        errorListener = new OnErrorListener() {
            @Override
            public void showError(int nError) {
                // retry the websocket up to three times, keeping the waiting callbacks for the
                // reply, before reporting failure to the event and the error callback
                if (reconnectTime < 3) {
                    comWithDevice.initWebsocket();
                    // Because nothing here resets the counter after a success, once three retries
                    // are used, every later error reports failure at once.
                    reconnectTime++;
                }
                else {
                    m_reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("initwebsoket", false);
                    if (m_error_callback != null) {
                        m_error_callback.invoke(nError);
                    }
                    m_error_callback = null;
                    m_wlaninfo_callback = null;
                    m_connectap_callback = null;
                    m_essidlist_callback = null;
                }
            }
        };
        successListener = new OnSuccessListener() {
            @Override
            public void success() {
                m_reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("initwebsoket", true);
            }
        };

        // All listeners are attached here, before any request method can send a command.
        comWithDevice = new ComWithDevice();
        comWithDevice.setGetEssidListener(getEssidlistener);
        comWithDevice.setConnectListener(connectListener);
        comWithDevice.setWlanInfoListener(wlanInfoListener);
        comWithDevice.setSuccessListener(successListener);
        comWithDevice.setErrorListener(errorListener);

    }

    @Override
    public String getName() {
        return "WifiAPConfig";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // JavaScript gets no constants from this module.
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    /**
     * Emits a named event with an optional map to JavaScript listeners.
     */
    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


    // decodes names sent as "\xNN" hex escapes into UTF-8 text
    private String checkChinese(String strAp) {
        // The regex matches the two characters backslash and x.
        Pattern pattern = Pattern.compile("\\\\x");
        Matcher matcher = pattern.matcher(strAp);
        // Only names that begin with "\x" are decoded; every other name is returned unchanged.
        if (matcher.lookingAt()) {
            String str = matcher.replaceAll("");
            // Example: "\x41\x42" becomes "4142", then bytes 65 and 66, which decode as "AB". With
            // an odd digit count, the last digit is dropped.
            byte[] cc = new byte[str.length()/2];
            for (int i = 0; i + 1 < str.length(); i++) {
                // i moves forward twice per pass, so for the pair at i-1 and i the byte index is
                // i/2: 1 gives 0, and 3 gives 1.
                int digit = chartoNum(str.charAt(i++)) * 0x10 + chartoNum(str.charAt(i));
                System.out.println(digit);
                cc[i/2] = (byte)digit;
            }
            try {
                strAp = new String(cc, "UTF-8");
                return strAp;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Returns null when decoding fails, and that null is then pushed into the name
                // list.
                return null;
            }
        }
        return strAp;
    }
    public void connectAP(String strEssid, String strPWD, String ACCOUNT, String DEVICEID) {
        m_strEssid = strEssid;
        m_strPWD = strPWD;
        comWithDevice.sendConnectWifi_Wlan(m_strEssid, m_strPWD, ACCOUNT, DEVICEID);
        comWithDevice.initWebsocket();
    }



    @ReactMethod
    public void getWlanInfo(Callback successCallback,Callback errorCallback) {
        // Only one WLAN info request can run at a time. The callbacks are stored before sending,
        // so that the reply finds them.
        if ( m_wlaninfo_callback == null){
            m_wlaninfo_callback = successCallback;
            m_error_callback = errorCallback;
            comWithDevice.sendGetWlanInfo();
            comWithDevice.initWebsocket();
        }
        else {
            // A refused request is reported through the success callback as the text "error", and
            // the error callback is not used.
            successCallback.invoke("error");
        }
    }

    // the answer comes as the "essidList" event
    @ReactMethod
    public void getEssidList() {
        // Stores no callback and has no busy check, so each call sends the command again.
        comWithDevice.sendGetEssid();
        comWithDevice.initWebsocket();
    }

    public boolean getWebsocketState() {
        return comWithDevice.getWebsocketState();
    }

    public void set_ReconnectTime(int reconnectTime) {
        // Setting 0 gives errorListener three fresh retries before it reports failure.
        this.reconnectTime = reconnectTime;
    }

    /**
     * Maps one hex digit, in either case, to its value; for example 'B' is lowered to 'b' and
     * gives 11, and '7' gives 7.
     */
    public static int chartoNum(char letter) {
        int num = 0;
        letter = Character.toLowerCase(letter);
        if((letter-'0')<10)
        {
            num = letter + 0 -'0';
        }
        else if((letter-'a')<7)
        {
            num = letter +10-'a';
        }
        return num;
    }
}
