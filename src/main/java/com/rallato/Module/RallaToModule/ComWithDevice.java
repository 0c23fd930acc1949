/*
 * Talks to a device over a WebSocket using a small framed byte protocol. A caller picks one
 * request with a send method, which only stores cmdType and any credentials, and then calls
 * initWebsocket. On connect, onCompleted keeps the socket, sends the request that cmdType selects,
 * schedules the success listener after four seconds and attaches this object as data callback.
 * onDataAvailable routes replies by the command byte at offset 6 to the matching listener, and
 * every frame is built by sendData.
 */
package com.rallato.Module.RallaToModule;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ComWithDevice implements AsyncHttpClient.WebSocketConnectCallback, DataCallback {
    private String LOGTAG = "ComWithDevice";
    private Timer timer;
    private WebSocket socket;

    /**
     * Host and port come from the rallato.appliance system property, else from a fixed default.
     */
    private String serverIP = System.getProperty("rallato.appliance", "192.168.11.1:8010");
    private boolean bInit = false;

    //等待结果发送命令的标记
    private int cmdType = -1;

    private String m_wlanEssid;
    private String m_wlanPassWD;
    private String m_wifiEssid;
    private String m_wifiPassWD;
    private int timerRuntime = 0;
    private Vector<String> vec_essid;
    private OnGetEssidListener essidListener = null;
    private OnConnectListener connectListener = null;
    private OnErrorListener errorListener = null;
    private OnGetWlanInfoListener wlanInfoListener = null;
    private OnSuccessListener successListener = null;

    /**
     * Frame layout is 0xbb 0xbb, then 0x00 with length, repeated, then command, payload and a
     * one-byte sum of every byte after the two headers. Length is payload size plus 2, keeping
     * only the low 8 bits. Example: cmd 0x08 with no data gives bb bb 00 02 00 02 08 0c, since
     * 0+2+0+2+8 = 12. Returns -1 with no socket, else 0.
     */
    private int sendData(byte cmd, byte[] data) {
        if (socket == null) {
            return -1;
        }
        byte[] buffer_send;
        int crc = 0;
        if (data != null) {
            buffer_send = new byte[7 + data.length + 1];
        } else {
            buffer_send = new byte[7 + 1];
        }
        buffer_send[0] = (byte) 0xbb;
        buffer_send[1] = (byte) 0xbb;
        buffer_send[2] = 0x00;
        // Bytes are summed as signed Java values; the final cast keeps only the low 8 bits of the
        // sum.
        crc += buffer_send[2];
        if (data == null) {
            buffer_send[3] = 0x02;
        } else {
            buffer_send[3] = (byte) (data.length + 2);
        }
        crc += buffer_send[3];
        buffer_send[4] = 0x00;
        crc += buffer_send[4];
        if (data == null) {
            buffer_send[5] = 0x02;
        } else {
            buffer_send[5] = (byte) (data.length + 2);
        }
        crc += buffer_send[5];
        buffer_send[6] = cmd;
        crc += buffer_send[6];

        int i = 0;
        if (data != null) {
            for (i = 0; i < data.length; i++) {
                buffer_send[i + 7] = data[i];
                crc += buffer_send[7 + i];
            }
        }

        // i ends at data.length, or stays 0 with no data, so the sum lands in the last slot.
        buffer_send[7 + i] = (byte) crc;

        socket.send(buffer_send);

        return 0;
    }

    /**
     * With a caller-supplied callback, this object's onCompleted is not used, so no stored request
     * is sent and no data callback is attached here.
     */
    public int initWebsocket(AsyncHttpClient.WebSocketConnectCallback websocketConnectCallback) {
        //浏览器socket 地址
        String url = "ws://" + serverIP + "/ws/websocket/test";
        AsyncHttpClient.getDefaultInstance().websocket(url, "chat", websocketConnectCallback);
        return 0;
    }

    public int initWebsocket() {

        //浏览器socket 地址
        String url = "ws://" + serverIP + "/ws/websocket/test";
        AsyncHttpClient.getDefaultInstance().websocket(url, "chat", this);

        return 0;
    }

    //连接mcu 的wifi 热点 socket 创建成功
    @Override
    public void onCompleted(Exception ex, WebSocket webSocket) {
        // A failed connect reports error code 0 and sends nothing.
        if (webSocket == null) {
            if (errorListener != null) {
                errorListener.showError(0);
            }
            return;
        }
        this.socket = webSocket;
        // Fires 4000 ms after connecting regardless of any reply; successListener has no null
        // check, so it must be set before connecting.
        final Timer successTimer = new Timer();
        successTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                successListener.success();
                successTimer.cancel();
            }
        }, 4000);
        switch (cmdType) {
            //获取wifi列表
            case 1: {
                sendData((byte) 0x08, null);
                break;
            }
            //连接wifi并设置wlan
            case 2: {
                byte[] m_wifiEssid_z = null;
                try {
                    m_wifiEssid_z = m_wifiEssid.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Payload is four length-prefixed fields: wifi ESSID in UTF-8, wifi password, wlan
                // ESSID and wlan password in the platform charset. Example: "ab", "1234", "c", ""
                // gives 2 a b 4 1 2 3 4 1 c 0, which is 4+2+4+1+0 = 11 bytes.
                byte[] buffer_wifiinfo = new byte[4 + m_wifiEssid_z.length + m_wifiPassWD.getBytes().length + m_wlanEssid.getBytes().length + m_wlanPassWD.getBytes().length];

                int start_index = 0;
                buffer_wifiinfo[start_index++] = (byte) (m_wifiEssid_z.length);
                System.arraycopy(m_wifiEssid_z, 0, buffer_wifiinfo, start_index, m_wifiEssid_z.length);
                start_index += m_wifiEssid_z.length;
                byte[] m_wifiPassWD_z = m_wifiPassWD.getBytes();
                buffer_wifiinfo[start_index++] = (byte) (m_wifiPassWD_z.length);
                System.arraycopy(m_wifiPassWD_z, 0, buffer_wifiinfo, start_index, m_wifiPassWD_z.length);
                start_index += m_wifiPassWD_z.length;
                byte[] m_wlanEssid_z = m_wlanEssid.getBytes();
                buffer_wifiinfo[start_index++] = (byte) (m_wlanEssid_z.length);
                System.arraycopy(m_wlanEssid_z, 0, buffer_wifiinfo, start_index, m_wlanEssid_z.length);
                start_index += m_wlanEssid_z.length;
                byte[] m_wlanPassWD_z = m_wlanPassWD.getBytes();
                buffer_wifiinfo[start_index++] = (byte) (m_wlanPassWD_z.length);
                System.arraycopy(m_wlanPassWD_z, 0, buffer_wifiinfo, start_index, m_wlanPassWD_z.length);
                start_index += m_wlanPassWD_z.length;
                // Unlike the other cases, this request goes through sendpwd and is repeated.
                sendpwd((byte) 0x09, buffer_wifiinfo);
                break;
            }
            case 3: {
                // Same length-prefixed format with only the wlan fields, sent once under command
                // 0x09.
                byte[] buffer_wifiinfo = new byte[1 + m_wlanEssid.getBytes().length + 1 + m_wlanPassWD.getBytes().length];
                int start_index = 0;

                byte[] m_wlanEssid_z = m_wlanEssid.getBytes();
                buffer_wifiinfo[start_index++] = (byte) (m_wlanEssid_z.length);
                System.arraycopy(m_wlanEssid_z, 0, buffer_wifiinfo, start_index, m_wlanEssid_z.length);
                start_index += m_wlanEssid_z.length;

                byte[] m_wlanPassWD_z = m_wlanPassWD.getBytes();
                buffer_wifiinfo[start_index++] = (byte) (m_wlanPassWD_z.length);
                System.arraycopy(m_wlanPassWD_z, 0, buffer_wifiinfo, start_index, m_wlanPassWD_z.length);
                start_index += m_wlanPassWD_z.length;
                sendData((byte) 0x09, buffer_wifiinfo);
                break;
            }
            case 4: {
                sendData((byte) 0x0A, null);
                break;
            }
        }
        //处理消息
        socket.setDataCallback(this);
    }

    /**
     * Sends once, then resends at 2 s and 4 s while timerRuntime moves 0→1→2; at 6 s the timer
     * cancels, giving three sends in all. Each call replaces the timer field.
     */
    private void sendpwd(byte cmd, byte[] bytes) {
        sendData(cmd, bytes);
        timerRuntime = 0;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (timerRuntime < 2) {
                    timerRuntime++;
                    sendData(cmd, bytes);
                } else {
                    timer.cancel();
                }
            }
        }, 2000, 2000);
    }

    //解析接收消息
    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList byteBufferList) {
        byte[] data = byteBufferList.getAllByteArray();
        // Shorter frames are dropped because the command byte sits at offset 6.
        if (data == null || data.length < 7) {
            return;
        }
        // Reply codes are the request codes with the high bit set: 0x08→0x88, 0x09→0x89,
        // 0x0A→0x8A. The whole frame goes to the listener, and any other code is ignored.
        switch (data[6]) {
            case (byte) 0x88:
                if (essidListener != null) {
                    essidListener.onGetEssid(data);
                }
                break;
            case (byte) 0x89:
                if (connectListener != null) {
                    connectListener.onConnect(data);
                }
                break;
            case (byte) 0x8A:
                if (wlanInfoListener != null) {
                    wlanInfoListener.onGetWlanInfo(data);
                }
                break;
        }
    }

    //发送获取wifi列表命令
    public int sendGetEssid() {
        // Only records the request; it is sent by the next onCompleted, so this must precede
        // initWebsocket.
        cmdType = 1;
        return 0;
    }

    //发送连接wifi和设置wlan命令
    public int sendConnectWifi_Wlan(String wlanEssid, String wlanPassWd, String wifiEssid, String wifiPassWd) {
        cmdType = 2;
        m_wlanEssid = wlanEssid;
        m_wlanPassWD = wlanPassWd;
        m_wifiEssid = wifiEssid;
        m_wifiPassWD = wifiPassWd;
        return 0;
    }

    //发送连接wifi命令
    public int sendConnectWifi(String wlanEssid, String wlanPassWd) {
        // The wifi fields are left as they were; case 3 reads only the wlan pair.
        cmdType = 3;
        m_wlanEssid = wlanEssid;
        m_wlanPassWD = wlanPassWd;
        return 0;
    }

    //发送获取wlan信息命令
    public int sendGetWlanInfo() {
        cmdType = 4;
        return 0;
    }

    public int setGetEssidListener(OnGetEssidListener listener) {
        essidListener = listener;
        return 0;
    }

    public int setConnectListener(OnConnectListener listener) {
        connectListener = listener;
        return 0;
    }

    public int setErrorListener(OnErrorListener listener) {
        errorListener = listener;
        return 0;
    }

    public void setSuccessListener(OnSuccessListener successListener) {
        this.successListener = successListener;
    }

    public int setWlanInfoListener(OnGetWlanInfoListener listener) {
        wlanInfoListener = listener;
        return 0;
    }

    /**
     * Reports the socket's paused flag, or false when no socket has connected.
     */
    public boolean getWebsocketState() {
        if (this.socket != null) {
            return this.socket.isPaused();
        }
        return false;
    }
}
