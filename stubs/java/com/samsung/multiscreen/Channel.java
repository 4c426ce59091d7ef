/*
 * Stand-in for the TV messaging SDK's Channel: a connection to a TV app on which the phone and
 * the TV app send each other messages. It talks to the TV stand-in (standin.TvStandIn) over TCP,
 * one line a message, fields split by tabs, data in Base64:
 *   phone -> TV: CONNECT appId channelId | PUBLISH event data | DISCONNECT
 *   TV -> phone: CONNECTED clientId | CLIENT_CONNECT id | CLIENT_DISCONNECT id | READY
 *                | MESSAGE event data | ERROR text
 * Listeners and results are called on the main thread.
 */
package com.samsung.multiscreen;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the channel over one TCP socket: open starts a reader thread that connects through the
 * Service and writes the request line, then turns each tab-split reply into a result or listener
 * call posted to the main looper, until the stream ends or an ERROR arrives. publish and
 * disconnect queue their lines on a single writer thread, which drops any line while no socket is
 * set; the socket is set only after the request is written. disconnect closes the socket after
 * writing, which ends the reader loop. When the loop stops, the result gets onError if no
 * CONNECTED came; otherwise the disconnect listener is called. Each event name holds one message
 * listener, so a later add replaces an earlier one.
 */
public class Channel {
    private static final String TAG = "multiscreen.Channel";

    public interface OnConnectListener {
        void onConnect(Client client);
    }

    public interface OnDisconnectListener {
        void onDisconnect(Client client);
    }

    public interface OnClientConnectListener {
        void onClientConnect(Client client);
    }

    public interface OnClientDisconnectListener {
        void onClientDisconnect(Client client);
    }

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnMessageListener {
        void onMessage(Message message);
    }

    private final Service service;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final Map<String, OnMessageListener> messageListeners = new ConcurrentHashMap<>();
    private volatile OnConnectListener onConnect;
    private volatile OnDisconnectListener onDisconnect;
    private volatile OnClientConnectListener onClientConnect;
    private volatile OnClientDisconnectListener onClientDisconnect;
    private volatile OnReadyListener onReady;
    private volatile Socket socket;

    Channel(Service service) {
        this.service = service;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        onConnect = listener;
    }

    public void setOnDisconnectListener(OnDisconnectListener listener) {
        onDisconnect = listener;
    }

    public void setOnClientConnectListener(OnClientConnectListener listener) {
        onClientConnect = listener;
    }

    public void setOnClientDisconnectListener(OnClientDisconnectListener listener) {
        onClientDisconnect = listener;
    }

    public void setOnReadyListener(OnReadyListener listener) {
        onReady = listener;
    }

    public void addOnMessageListener(String event, OnMessageListener listener) {
        messageListeners.put(event, listener);
    }

    /** Sends data (as its text) to the TV app under the event name. */
    public void publish(String event, Object data) {
        send("PUBLISH\t" + event + "\t" + encode(String.valueOf(data)), false);
    }

    public void disconnect() {
        send("DISCONNECT", true);
    }

    /** Opens the channel with the given request line; the TV answers CONNECTED or ERROR. */
    void open(final String request, final Result<Client> result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Client me = null;
                String error = "connection closed";
                try (Socket s = service.connect()) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    write(s, request);
                    socket = s;
                    String line;
                    while ((line = in.readLine()) != null) {
                        String[] f = line.split("\t", -1);
                        if (f[0].equals("CONNECTED")) {
                            final Client client = me = new Client(f[1]);
                            post(() -> result.onSuccess(client));
                            post(() -> { if (onConnect != null) onConnect.onConnect(client); });
                        } else if (f[0].equals("CLIENT_CONNECT")) {
                            post(() -> { if (onClientConnect != null) onClientConnect.onClientConnect(new Client(f[1])); });
                        } else if (f[0].equals("CLIENT_DISCONNECT")) {
                            post(() -> { if (onClientDisconnect != null) onClientDisconnect.onClientDisconnect(new Client(f[1])); });
                        } else if (f[0].equals("READY")) {
                            post(() -> { if (onReady != null) onReady.onReady(); });
                        } else if (f[0].equals("MESSAGE")) {
                            final OnMessageListener listener = messageListeners.get(f[1]);
                            final Message message = new Message(f[1], decode(f[2]));
                            post(() -> { if (listener != null) listener.onMessage(message); });
                        } else if (f[0].equals("ERROR")) {
                            error = f[1];
                            break;
                        }
                    }
                } catch (IOException e) {
                    error = e.toString();
                }
                socket = null;
                if (me == null) {
                    final Error e = new Error(error);
                    post(() -> result.onError(e));
                } else {
                    final Client client = me;
                    post(() -> { if (onDisconnect != null) onDisconnect.onDisconnect(client); });
                }
            }
        }, TAG).start();
    }

    private void send(final String line, final boolean close) {
        writer.execute(() -> {
            Socket s = socket;
            if (s == null) {
                return;
            }
            try {
                write(s, line);
                if (close) {
                    s.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "send " + e);
            }
        });
    }

    static void write(Socket s, String line) throws IOException {
        OutputStream out = s.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String data) {
        return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
    }
}
