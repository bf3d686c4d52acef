// Stands in for the backend's chat socket server: wss://host:port/chat/<userName>/2 over TLS with the test
// keystore stubs/server/test.jks. Server → client text frames (JSON, field "type"):
// {"type":"message","patientId":"<patient id>","data":<MessageBean>} · {"type":"refresh"} · {"type":"remove","msgId":"…"} · {"type":"offline","code":112}.
// A second connection of the same user gets the first one the "offline" frame and closes it.
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class ChatSocket extends WebSocketServer {
    private final Map<String, WebSocket> open = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    ChatSocket(StubServer server, int port) throws Exception {
        super(new InetSocketAddress("127.0.0.1", port));
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(new File(StubServer.DIR, "test.jks"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLSv1.2");   // Java-WebSocket 1.3.9's SSL channel predates TLS 1.3
        ssl.init(kmf.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        setReuseAddr(true);
        start();
        started.await(10, TimeUnit.SECONDS);
    }

    boolean push(String user, String frame) {
        WebSocket c;
        synchronized (open) { c = open.get(user); }
        if (c == null || !c.isOpen()) return false;
        c.send(frame);
        return true;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String[] p = handshake.getResourceDescriptor().split("/");   // "", "chat", user, "2"
        if (p.length < 3 || !"chat".equals(p[1])) { conn.close(CloseFrame.POLICY_VALIDATION, "bad path"); return; }
        conn.setAttachment(p[2]);
        WebSocket old;
        synchronized (open) { old = open.put(p[2], conn); }
        if (old != null && old.isOpen()) {
            old.send("{\"type\":\"offline\",\"code\":112}");
            old.close(CloseFrame.NORMAL, "offline");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (open) { open.remove(conn.<String>getAttachment(), conn); }
    }

    @Override
    public void onMessage(WebSocket conn, String message) { /* the app sends nothing but pings */ }

    @Override
    public void onError(WebSocket conn, Exception ex) { }

    @Override
    public void onStart() { started.countDown(); }
}
