// Stand-in for the Wi-Fi appliance, which is a device and is not rebuilt here. It serves the
// appliance's WebSocket (path /ws/websocket/test, subprotocol "chat") on 127.0.0.1 only, and
// speaks its frames: 0xBB 0xBB 0x00 len 0x00 len cmd data... crc, where len is the data length + 2
// and crc the low byte of the sum from byte 2 on.
//   0x08 (networks): answers 0x88 with the networks and the device id that it was started with;
//                    a name that is not plain ASCII goes as "\xNN" escapes of its UTF-8 bytes.
//   0x09 (credentials): keeps the four length-prefixed fields, answers 0x89.
//   0x0A (link info): answers 0x8A; its two data bytes say whether it holds a router ESSID and a
//                     router password (the third and fourth fields of 0x09).
package appliance;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Appliance {
    private final List<String> essids;
    private final String deviceId;
    private final AsyncHttpServer server = new AsyncHttpServer();
    private AsyncServerSocket listening;
    private volatile List<String> credentials = new ArrayList<>();

    public Appliance(List<String> essids, String deviceId) {
        this.essids = essids;
        this.deviceId = deviceId;
        server.websocket("/ws/websocket/test", "chat", (webSocket, request) ->
                webSocket.setDataCallback((emitter, data) -> answer(webSocket, data.getAllByteArray())));
    }

    /** Starts listening on a free port of 127.0.0.1; returns the address as host:port. */
    public String start() {
        listening = AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), 0, server.getListenCallback());
        return "127.0.0.1:" + listening.getLocalPort();
    }

    public void stop() {
        listening.stop();
    }

    /** The four fields of the last 0x09 frame, in the order they came. */
    public List<String> getCredentials() {
        return credentials;
    }

    private void answer(WebSocket webSocket, byte[] frame) {
        if (frame.length < 8 || (frame[0] & 0xFF) != 0xBB || (frame[1] & 0xFF) != 0xBB) {
            return;
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        switch (frame[6]) {
            case 0x08:
                reply.write(essids.size());
                for (String essid : essids) {
                    writeField(reply, escape(essid));
                    reply.write(0); // the two bytes after each name, which the app skips
                    reply.write(0);
                }
                writeField(reply, deviceId);
                break;
            case 0x09:
                List<String> fields = new ArrayList<>();
                for (int i = 7; fields.size() < 4 && i < frame.length - 1; i += 1 + (frame[i] & 0xFF)) {
                    fields.add(new String(frame, i + 1, frame[i] & 0xFF, StandardCharsets.UTF_8));
                }
                credentials = fields;
                reply.write(1);
                break;
            case 0x0A:
                reply.write(credentials.size() > 2 && !credentials.get(2).isEmpty() ? 1 : 0);
                reply.write(credentials.size() > 3 && !credentials.get(3).isEmpty() ? 1 : 0);
                break;
            default:
                return;
        }
        webSocket.send(frame((byte) (frame[6] | 0x80), reply.toByteArray()));
    }

    private static void writeField(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static String escape(String essid) {
        if (essid.chars().allMatch(c -> c < 0x80)) {
            return essid;
        }
        StringBuilder escaped = new StringBuilder();
        for (byte b : essid.getBytes(StandardCharsets.UTF_8)) {
            escaped.append(String.format("\\x%02x", b & 0xFF));
        }
        return escaped.toString();
    }

    private static byte[] frame(byte cmd, byte[] data) {
        byte[] frame = new byte[8 + data.length];
        frame[0] = (byte) 0xBB;
        frame[1] = (byte) 0xBB;
        frame[3] = (byte) (data.length + 2);
        frame[5] = (byte) (data.length + 2);
        frame[6] = cmd;
        System.arraycopy(data, 0, frame, 7, data.length);
        int crc = 0;
        for (int i = 2; i < frame.length - 1; i++) {
            crc += frame[i];
        }
        frame[frame.length - 1] = (byte) crc;
        return frame;
    }
}
