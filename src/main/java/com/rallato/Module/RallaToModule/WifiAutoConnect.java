/*
 * Exposes Wi-Fi control to React Native JS: it checks the Wi-Fi and GPS state, lists scan results,
 * and joins either an open network by SSID or a WPA network with a password, reporting the outcome
 * as device events. connectAutoFirst and connectRouter each start a java.util.Timer that polls the
 * Wi-Fi state, asks again for the wanted network while the phone sits on another one, and emits
 * 'connectminij' or 'connectRouter' on success or when it gives up. Both share the timer and
 * testConnectTimes fields, so starting either one cancels the other's polling. A join first reuses
 * a saved configuration found by isExsits or else builds a new one. It then tries WifiManager's
 * connect(int, ...) by reflection and falls back to enableNetwork.
 */
package com.rallato.Module.RallaToModule;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiAutoConnect extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactcontext;
    /**
     * Field initializers run after super(reactcontext), so getReactApplicationContext() already
     * returns the context here.
     */
    private Context context=getReactApplicationContext();
    private WifiManager wifiManager;
    /**
     * Used only by connectAP.
     */
    private WifiAPConfigModule wifiAPConfigModule;
    /**
     * The connectAutoFirst poll reads this on every tick rather than capturing the argument.
     */
    private String machineSsid;
    private String routerSsid;
    /**
     * One slot shared by both polling methods; each start cancels whatever task was here before
     * replacing it.
     */
    Timer timer;
    ConnectivityManager conMan;
    /**
     * Counts the ticks of whichever poll is running; it is reset to 0 on each start and on each
     * terminal event.
     */
    int testConnectTimes=0;
    public WifiAutoConnect(ReactApplicationContext reactcontext) {
        super(reactcontext);
        this.reactcontext=reactcontext;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        conMan = (ConnectivityManager) reactcontext.getSystemService(Context.CONNECTIVITY_SERVICE);

        wifiAPConfigModule=new WifiAPConfigModule(reactcontext);
    }

    //返回扫描结果中第一个包含"rallato"的SSID
    private String getAp(){
        // Reads the results of the last scan. find() matches "rallato" anywhere in the SSID and is
        // case-sensitive.
        List<ScanResult> list=wifiManager.getScanResults();
        Pattern pat=Pattern.compile("rallato");
        Matcher mc=null;
        // The first matching SSID in list order is returned; an empty list or no match gives null.
        for (ScanResult aplist:list) {
            mc=pat.matcher(aplist.SSID);
            if(mc.find()){
                return aplist.SSID;
            }
        }
        return null;
    }
    @Override
    public String getName() {
        // JS reaches this module as NativeModules.WifiAutoConnect.
        return "WifiAutoConnect";
    }
    @ReactMethod
    public void wifiTest(Callback calback){
        // Reports only whether the Wi-Fi radio is on, not whether it is connected.
        if(wifiManager.isWifiEnabled()){
            calback.invoke("success");
        }else {
            calback.invoke("wificlose");
        }
    }
    @ReactMethod
    public void gpsTest(Callback calback){
        LocationManager lm=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Below API 23 (M) the callback always gets true; from M on only the GPS provider counts,
        // so network location alone gives false.
        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)||Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            calback.invoke(true);
        }else {
            calback.invoke(false);
        }
    }
    @ReactMethod
    public void connectAutoFirst(String machineSsid){
        // A CONNECTED state seen afterwards is a fresh connection; if the phone rejoins some other
        // network instead, the poll re-requests the machine SSID.
        wifiManager.disconnect(); //一次行为,连接前断开连接
        this.machineSsid=machineSsid;
        if(timer!=null) timer.cancel(); //停掉上一次连接的计时
        timer =new Timer();
        // Needed because a cancelled earlier poll may have stopped partway through its count.
        testConnectTimes=0;
        // First tick at 1 s, then every 3 s, so tick 20 falls at 1 + 19*3 = 58 s and emits
        // connectminij false; the task runs on the Timer's own background thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                testConnectTimes++;
                Log.d("React WifiAuto", "run: "+testConnectTimes);
                if(testConnectTimes>=20) {
                    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("connectminij", false);
                    testConnectTimes = 0;
                    timer.cancel();
                    return;
                }
                // The state is compared by name; anything other than CONNECTED just waits for the
                // next tick.
                NetworkInfo.State  connect= conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                    Log.d("React WifiAuto", "run: "+connect);
                    if (connect.toString().equals("CONNECTED")){
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if(wifiInfo.getSSID().equals("\"" + WifiAutoConnect.this.machineSsid + "\"") && formatIpAddress(wifiInfo.getIpAddress()).equals("192.168.11")) {
                            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("connectminij", true);
                            testConnectTimes = 0;
                            timer.cancel();
                        }else if(!wifiInfo.getSSID().equals("\"" + WifiAutoConnect.this.machineSsid + "\"")) {
                            connectWifi(WifiAutoConnect.this.machineSsid);
                        }
                    }

            }
        },1000,3000);
        // The first attempt goes out at once; the timer only checks and retries.
        connectWifi(machineSsid);
    }
    private String formatIpAddress(int ipAddress) {
        return ((ipAddress >> 0 & 0xFF) + "."
                + (ipAddress >> 8 & 0xFF) + "."
                + (ipAddress >> 16 & 0xFF));
    }
    @ReactMethod
    public void connectAP(String ssid, String pwd, String account, String deviceId){
        // Each JS call passes 0 to set_ReconnectTime on the constructor's instance before
        // connectAP, so every attempt starts from that same setting.
        wifiAPConfigModule.set_ReconnectTime(0);
        wifiAPConfigModule.connectAP(ssid, pwd, account, deviceId);
    }
    @ReactMethod
    public void connectRouter(final String essid, final String pwd){
        wifiManager.disconnect(); //一次行为,连接前断开连接
        // The poll compares against this field, while retries reuse the essid and pwd parameters.
        routerSsid=essid;
        if(timer!=null) timer.cancel(); //停掉上一次连接的计时
        timer =new Timer();
        testConnectTimes=0;
        // First tick at 0.5 s, then every 1 s, so tick 30 falls at 0.5 + 29 = 29.5 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                testConnectTimes++;
                NetworkInfo.State  connect= conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                if (connect.toString().equals("CONNECTED")){
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if(wifiInfo.getSSID().equals("\"" + routerSsid + "\"")) {
                        // ipOK is emitted as soon as the first three octets are not all zero.
                        if(!formatIpAddress(wifiInfo.getIpAddress()).equals("0.0.0")) {   //分配了IP了
                            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("connectRouter", "ipOK");
                            testConnectTimes = 0;
                            timer.cancel();
                        }else {         //未分配ip
                            // On tick 30, being on the right SSID without an address reports
                            // routerOK. The count reset here keeps the fail check below from also
                            // firing on that same tick.
                            if(testConnectTimes==30){
                                getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("connectRouter", "routerOK");
                                testConnectTimes = 0;
                                timer.cancel();
                            }
                        }
                    }else if(testConnectTimes<30) { //还没连接上呢
                        connectWifi(essid,pwd);
                    }
                }
                // Tick 30 without ipOK or routerOK (both reset the count) ends in fail.
                if(testConnectTimes>=30) {
                    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("connectRouter", "fail");
                    testConnectTimes = 0;
                    timer.cancel();
                }
            }
        },500,1000);
        connectWifi(essid,pwd);

    }
    /**
     * 连接WIFI
     * */
    public void connectWifi(String SSID) {
        // 调wifiClient 加入指定SSID wifi
        WifiConfiguration tempConfig = isExsits(SSID);
        // A saved configuration with the same quoted SSID is reused unchanged, security settings
        // included; otherwise a new open network with key management NONE is added.
        if (tempConfig != null) {
            Method connectWifiByReflectMethod = connectWifiByReflectMethod(tempConfig.networkId);
            // Null means the API level is below 17, no int-first connect method was found, or its
            // invocation threw; enableNetwork(id, true) then connects and disables the other saved
            // networks.
            if (connectWifiByReflectMethod == null)
                wifiManager.enableNetwork(tempConfig.networkId, true);
        } else {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + SSID + "\"";
            config.allowedAuthAlgorithms.clear();
            config.allowedGroupCiphers.clear();
            config.allowedKeyManagement.clear();
            config.allowedPairwiseCiphers.clear();
            config.allowedProtocols.clear();
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            int netID = wifiManager.addNetwork(config);
            Method connectWifiByReflectMethod = connectWifiByReflectMethod(netID);
            if (connectWifiByReflectMethod == null)
                wifiManager.enableNetwork(netID, true);
        }
    }
    /**
     * 连接WIFI
     * */
    public void connectWifi(String SSID,String Password) {
        // 调wifiClient 加入指定SSID wifi
        WifiConfiguration tempConfig = isExsits(SSID);
        // The reuse rule is the same as in the one-argument form, so the Password argument is
        // ignored when a saved SSID matches.
        if (tempConfig != null) {
            Method connectWifiByReflectMethod = connectWifiByReflectMethod(tempConfig.networkId);
            if (connectWifiByReflectMethod == null)
                wifiManager.enableNetwork(tempConfig.networkId, true);
        } else {
            WifiConfiguration wifiConfig = createWifiInfo(SSID, Password);
            if (wifiConfig == null) {
                return;
            }
            int netID = wifiManager.addNetwork(wifiConfig);
            Method connectWifiByReflectMethod = connectWifiByReflectMethod(netID);
            if (connectWifiByReflectMethod == null)
                wifiManager.enableNetwork(netID, true);
        }

    }
    @ReactMethod
    public void refreshWifiList(){
        // This only requests a scan; results arrive later, and getPhoneEssids reads whatever the
        // last finished scan left.
        wifiManager.startScan();
    }
    @ReactMethod
    public void getPhoneEssids(Callback callback) {
        List<ScanResult> results = wifiManager.getScanResults();
        WritableArray phoneEssids =  Arguments.createArray();
        // There is one entry per access point in result order; repeated SSIDs are not merged.
        for (ScanResult scanResult : results) {
            phoneEssids.pushString(scanResult.SSID);
        }
        callback.invoke(phoneEssids);
    }
    /**
     * Builds a WPA-PSK configuration that allows both TKIP and CCMP as group and pairwise ciphers.
     * The name and password are wrapped in double quotes, the form WifiConfiguration takes for a
     * plain-text SSID and an ASCII passphrase, and hiddenSSID makes the system probe for the name
     * even when it is not broadcast.
     */
    private WifiConfiguration createWifiInfo(String SSID, String Password) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        config.SSID = "\"" + SSID + "\"";

        config.preSharedKey = "\"" + Password + "\"";
        config.hiddenSSID = true;
        config.allowedAuthAlgorithms
                .set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedGroupCiphers
                .set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedKeyManagement
                .set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.CCMP);

        config.status = WifiConfiguration.Status.ENABLED;
        return config;
    }
    /**
     * 查看以前是否也配置过这个网络
     */
    private WifiConfiguration isExsits(String SSID) {

        // The first saved network whose SSID equals the quoted name is returned; the comparison is
        // case-sensitive.
        List<WifiConfiguration> existingConfigs = wifiManager
                .getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }
    /**
     * 通过反射调用WifiManager的connect(int, ...)方法
     */
    private Method connectWifiByReflectMethod(int netId) {
        Method connectMethod = null;
        // Reflection is tried only from API 17 up; below that the method returns null and callers
        // use enableNetwork.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 反射方法： connect(int, listener)
            Class<?> wifiManagerCls = wifiManager.getClass();
            Method[] methods = wifiManagerCls.getDeclaredMethods();
            connectMethod = null;
            // Of the declared methods named connect (case ignored) whose first parameter is int,
            // the last one in getDeclaredMethods order is kept.
            for (Method xmethod : methods) {
                if ("connect".equalsIgnoreCase(xmethod.getName())) {
                    Class<?>[] paramTypes = xmethod.getParameterTypes();

                    if (!(paramTypes == null || paramTypes.length <= 0)) {
                        if ("int".equalsIgnoreCase(paramTypes[0].getName())) {
                            connectMethod = xmethod;
                        }
                    }
                }
            }
            // 如果匹配到方法，直接反射调用即可
            if (connectMethod != null) {
                try {
                    // The call passes exactly two arguments, netId and a null listener; a match
                    // with a different arity throws here, which turns into the null fallback.
                    connectMethod.invoke(wifiManager, netId, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        // A non-null result means the reflective connect was invoked without an exception.
        return connectMethod;
    }
}
