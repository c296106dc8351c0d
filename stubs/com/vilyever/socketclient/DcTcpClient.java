// Plain stand-in for com.vilyever.socketclient.DcTcpClient, the gateway's TCP client library,
// which no registry serves. A small working client with the members the SDK calls:
// frame = magic bytes + payload length (big-endian, the configured width) + payload; onResponse
// gets the bare payload; the heartbeat frame is sent every interval and frames that the
// HeartbeatChecker accepts never reach onResponse; connect() does not block; disconnect() reports
// onDisconnected with manual = true; callbacks come on the client's own threads; send is
// thread-safe.
package com.vilyever.socketclient;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DcTcpClient {

    public interface ConnectStatusListener {
        void onResponse(byte[] bs);

        void onConnected();

        void onDisconnected(DisconnectedEvent event);
    }

    public interface SendStatusListener {
        void onSendBegin();

        void onSendInProgress();

        void onSendEnd();

        void onSendCancel();
    }

    public interface HeartbeatChecker {
        boolean check(byte[] bs);
    }

    public static class DisconnectedEvent {
        private final boolean manualDisconnect;
        private final String reason;

        DisconnectedEvent(boolean manualDisconnect, String reason) {
            this.manualDisconnect = manualDisconnect;
            this.reason = reason;
        }

        public boolean isManualDisconnect() {
            return manualDisconnect;
        }

        public String getReason() {
            return reason;
        }
    }

    public static class DcClientBuilder {
        private final String ip;
        private final String port;
        private int connectTimeout = 6 * 1000;
        private int bytesOfLength = 4;
        private byte[] magicNumber = new byte[0];
        private int heartbeatInterval;
        private byte[] heartbeatData;
        private HeartbeatChecker heartbeatChecker;

        public DcClientBuilder(String ip, String port) {
            this.ip = ip;
            this.port = port;
        }

        public DcClientBuilder setConnectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public DcClientBuilder setBytesThatIndicateDataLength(int bytes) {
            this.bytesOfLength = bytes;
            return this;
        }

        public DcClientBuilder setMagicNumber(byte[] magicNumber) {
            this.magicNumber = magicNumber;
            return this;
        }

        public DcClientBuilder setHeartbeatInterval(int millis) {
            this.heartbeatInterval = millis;
            return this;
        }

        public DcClientBuilder setHeartbeatData(byte[] data, HeartbeatChecker checker) {
            this.heartbeatData = data;
            this.heartbeatChecker = checker;
            return this;
        }

        public DcTcpClient build() {
            return new DcTcpClient(this);
        }
    }

    private final DcClientBuilder config;
    private volatile Session session;

    private DcTcpClient(DcClientBuilder config) {
        this.config = config;
    }

    /**
     * Starts connecting on a new thread and returns at once; that thread then reads the frames.
     */
    public void connect(ConnectStatusListener listener) {
        Session old = session;
        if (old != null) old.close(true, "reconnect");
        Session s = new Session(listener);
        session = s;
        Thread t = new Thread(s::run, "DcTcpClient-" + config.ip + ":" + config.port);
        t.setDaemon(true);
        t.start();
    }

    public void disconnect() {
        Session s = session;
        if (s != null) s.close(true, "manual disconnect");
    }

    public boolean isConnected() {
        Session s = session;
        return s != null && s.connected && !s.closed;
    }

    /**
     * Writes one frame; throws when the client is not connected or the write fails.
     */
    public void send(byte[] data) {
        Session s = session;
        if (s == null || !s.connected || s.closed) throw new IllegalStateException("not connected");
        try {
            s.write(data);
        } catch (IOException e) {
            s.close(false, "send failed: " + e);
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes one frame, reporting begin and end, or cancel when it cannot be sent.
     */
    public void send(byte[] data, SendStatusListener listener) {
        Session s = session;
        if (s == null || !s.connected || s.closed) {
            listener.onSendCancel();
            return;
        }
        listener.onSendBegin();
        try {
            s.write(data);
        } catch (IOException e) {
            s.close(false, "send failed: " + e);
            listener.onSendCancel();
            return;
        }
        listener.onSendEnd();
    }

    /**
     * One socket from connect() until it closes; onDisconnected is reported once.
     */
    private class Session {
        private final ConnectStatusListener listener;
        private final Socket socket = new Socket();
        private final Object writeLock = new Object();
        private volatile boolean connected;
        private volatile boolean closed;
        private ScheduledExecutorService heartbeat;

        Session(ConnectStatusListener listener) {
            this.listener = listener;
        }

        void run() {
            DataInputStream in;
            try {
                socket.connect(new InetSocketAddress(config.ip, Integer.parseInt(config.port)), config.connectTimeout);
                socket.setTcpNoDelay(true);
                in = new DataInputStream(socket.getInputStream());
            } catch (IOException | RuntimeException e) {
                close(false, "connect failed: " + e);
                return;
            }
            synchronized (this) {
                if (closed) return;
                connected = true;
                startHeartbeat();
            }
            listener.onConnected();
            try {
                byte[] magic = new byte[config.magicNumber.length];
                while (!closed) {
                    in.readFully(magic);
                    if (!Arrays.equals(magic, config.magicNumber)) {
                        close(false, "bad frame header");
                        return;
                    }
                    long length = 0;
                    for (int i = 0; i < config.bytesOfLength; i++) {
                        length = (length << 8) | in.readUnsignedByte();
                    }
                    byte[] payload = new byte[(int) length];
                    in.readFully(payload);
                    if (config.heartbeatChecker != null && config.heartbeatChecker.check(payload)) {
                        continue;
                    }
                    try {
                        listener.onResponse(payload);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                close(false, "connection lost: " + e);
            }
        }

        private void startHeartbeat() {
            if (config.heartbeatData == null || config.heartbeatInterval <= 0) return;
            heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "DcTcpClient-heartbeat");
                t.setDaemon(true);
                return t;
            });
            heartbeat.scheduleAtFixedRate(() -> {
                try {
                    write(config.heartbeatData);
                } catch (IOException e) {
                    close(false, "heartbeat failed: " + e);
                }
            }, config.heartbeatInterval, config.heartbeatInterval, TimeUnit.MILLISECONDS);
        }

        void write(byte[] payload) throws IOException {
            int width = config.bytesOfLength;
            byte[] frame = new byte[config.magicNumber.length + width + payload.length];
            System.arraycopy(config.magicNumber, 0, frame, 0, config.magicNumber.length);
            for (int i = 0; i < width; i++) {
                frame[config.magicNumber.length + i] = (byte) ((long) payload.length >>> (8 * (width - 1 - i)));
            }
            System.arraycopy(payload, 0, frame, config.magicNumber.length + width, payload.length);
            synchronized (writeLock) {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            }
        }

        void close(boolean manual, String reason) {
            synchronized (this) {
                if (closed) return;
                closed = true;
                if (heartbeat != null) heartbeat.shutdownNow();
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            listener.onDisconnected(new DisconnectedEvent(manual, reason));
        }
    }
}
