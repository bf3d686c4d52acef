/*
 * Keeps a single WebSocket client in a lazily created singleton and passes each text frame it
 * receives to a MessageListener. When the connection opens, a PingTask thread starts. Every 30
 * seconds it posts a ping onto the main looper, and if no pong came back during that wait it posts
 * a close. Any close whose reason is not "signOut" schedules a reconnect five seconds later.
 * disconnect closes with that reason and clears the client. The closed and pongReceived flags are
 * shared by the ping thread, the runnables on the main looper and the socket callbacks.
 */
package com.elvonia.chat.smacklib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class SocketManager {

    /**
     * This field is null before the first connect and after disconnect, which is why every
     * callback and runnable checks it first.
     */
    public org.java_websocket.client.WebSocketClient client;
    private static SocketManager instance;
    private Handler handler;
    /**
     * The same 30-second value sets both the ping period and how long the task waits for a pong.
     */
    private final int pingIntervalMs = 30 * 1000;
    private Thread thread;
    /**
     * Reset to false on the main looper just before each ping and set to true by onWebsocketPong;
     * the ping thread reads it after it sleeps.
     */
    private boolean pongReceived;
    /**
     * disconnect sets this flag to end the ping loop, and connect clears it again.
     */
    private boolean closed = false;

    private SocketManager() {

        // Pings and closes are posted here so that they run on the main thread rather than on the
        // ping thread.
        handler = new Handler(Looper.getMainLooper());


        // The thread is only created here; onOpen starts it.
        thread = new Thread(new PingTask());

    }

    public static SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }


    /**
     * A first call builds and starts the client; later calls reuse it and only act when client.isClosed()
     * holds, so a live connection is left as it is.
     */
    public void connect(String server, String userName, MessageListener listener) {
        // Clearing the flag lets a ping loop run again after an earlier disconnect.
        closed = false;
        if (client == null) {
            try {
                client = new org.java_websocket.client.WebSocketClient(new URI("wss://" + server + "/chat/" + userName + "/2"), new org.java_websocket.drafts.Draft_6455()) {

                    @Override
                    public void onOpen(ServerHandshake handshake) {
                        Log.e("---onOpen", "onOpen" + client.toString());
                        // A Thread can be started only once. NEW means the first open, and
                        // TERMINATED means an earlier ping loop has ended and needs a fresh
                        // Thread. A loop that is still running is left alone, so at most one loop
                        // is started here.
                        if (thread.getState() == Thread.State.NEW) {
                            thread.start();
                        } else if (thread.getState() == Thread.State.TERMINATED) {
                            thread = new Thread(new PingTask());
                            thread.start();
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        Log.e("---onMessage", "  " + message);

                        // The listener is the one captured by the first connect call. Later calls
                        // reuse this client, so a listener they pass is never used.
                        listener.onMessage(message);
                    }


                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        Log.e("---onClose", code + "---" + reason + "---");

                        // "signOut" is the reason that disconnect sends, so a close caused by
                        // signing out never triggers a reconnect.
                        if (reason != null && reason.equals("signOut")) {
                            return;
                        }

                        // client is null after disconnect.
                        if (client == null) {
                            return;
                        }
                        // Try to reconnect a few seconds after an unexpected close
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The check runs again after the 5000 ms delay, so nothing happens
                                // if disconnect ran in the meantime or the client is no longer
                                // closed.
                                if (client != null && client.isClosed()) {
                                    // reconnect reuses this same client object, together with its
                                    // callbacks and captured listener.
                                    client.reconnect();
                                }
                            }
                        }, 1000 * 5);


                    }

                    @Override
                    public void onError(Exception ex) {
                        Log.e("---onError", ex.toString() + "---");
                    }

                    @Override
                    public void onClosing(int code, String reason, boolean remote) {
                        super.onClosing(code, reason, remote);
                    }

                    @Override
                    public void onWebsocketPing(org.java_websocket.WebSocket conn, Framedata f) {
                        super.onWebsocketPing(conn, f);
                        Log.e("---Ping", f.getOpcode().name());
                    }

                    @Override
                    public void onWebsocketPong(org.java_websocket.WebSocket conn, Framedata f) {
                        super.onWebsocketPong(conn, f);
                        Log.e("---Pong", f.getOpcode().name());
                        // The ping loop checks this flag after its sleep to decide whether the
                        // link is still alive.
                        pongReceived = true;

                    }
                };
                client.connect();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {

            if (client.isClosed()) {
                client.reconnect();
            }

        }
    }

    public void disconnect() {

        if (client != null) {
            // The reason string has to match the check in onClose, or signing out would schedule a
            // reconnect.
            client.close(CloseFrame.NORMAL, "signOut");
            client = null;
            closed = true;
        }
    }

    class PingTask implements Runnable {

        @Override
        public void run() {
            // Runs until disconnect sets closed, the client is cleared, or client.isOpen() turns false.
            while (!closed && client != null && client.isOpen()) {

                // The flag reset and the ping both happen on the main looper, while this thread
                // only schedules them and sleeps.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        pongReceived = false;
                        if (client != null && client.isOpen()) {
                            client.sendPing();
                        }


                    }
                });
                try {
                    Thread.sleep(pingIntervalMs);
                    // No pong within 30 seconds makes this thread post client.close() on the main
                    // looper.
                    if (!pongReceived) {

                        Log.e("---rePing", "sendPing");
                        // This close does not carry the "signOut" reason, so onClose schedules the
                        // five-second reconnect.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (client != null) {
                                    client.close();
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // An interrupt skips the pong check for that cycle, and the loop then goes
                    // back to its condition.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from the client's onMessage callback with the raw frame text, not through the
     * main-looper handler.
     */
    public interface MessageListener {
        public void onMessage(String message);
    }


}
