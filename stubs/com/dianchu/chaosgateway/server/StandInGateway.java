// Plain stand-in for the game's gateway server, which is not part of this program. It listens on
// 127.0.0.1 and speaks the SDK's framing (magic byte 0xd2, 4-byte big-endian length, a
// MessageProtos.Message): it answers the key exchange (reply metadata "Gw-Spub", see
// GatewayCipher), echoes heartbeats, answers every request with the same id, metadata
// "Gw-Code" "1" (and "Gw-Token" when it issues one) and a JSON body that StandInServices computes
// from the request, undoing and redoing the compression and encryption that the message names.
// Tests can make it push one-way frames, answer a failing Gw-Code, or stay silent, and read the
// sdkerr (log report) bodies it received.
//
// Start: java com.dianchu.chaosgateway.server.StandInGateway [port]   (default port 18600)
package com.dianchu.chaosgateway.server;

import com.alibaba.fastjson.JSONObject;
import com.dianchu.chaosgateway.MessageProtos;
import com.github.luben.zstd.Zstd;
import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StandInGateway {
    public static final int DEFAULT_PORT = 18600;
    private static final byte MAGIC = (byte) 0xd2;
    private static final int LENGTH_BYTES = 4;

    private final int requestedPort;
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private StandInServices services;
    private volatile String gwCode = "1";
    private volatile boolean silent;

    public StandInGateway(int port) {
        this.requestedPort = port;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInGateway gateway = new StandInGateway(port).start();
        System.out.println("stand-in gateway listening on 127.0.0.1:" + gateway.getPort());
        Thread.currentThread().join();
    }

    /**
     * Binds 127.0.0.1 (port 0 picks a free port) and accepts connections on a daemon thread.
     */
    public synchronized StandInGateway start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort));
        services = new StandInServices(getPort());
        acceptThread = new Thread(this::acceptLoop, "stand-in-gateway-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Closes the listening socket and every connection; returns once the port is free again (the
     * socket is released only when the accept thread has left accept()).
     */
    public synchronized void stop() throws InterruptedException {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        if (acceptThread != null) acceptThread.join();
        for (Connection c : connections) c.close();
        connections.clear();
    }

    /**
     * Every later request is answered with this Gw-Code and an empty body; "1" (or null) restores
     * normal answers.
     */
    public void setGwCode(String code) {
        this.gwCode = code == null ? "1" : code;
    }

    /**
     * While silent, every frame that arrives (handshake, heartbeat, request) is read and dropped.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Sends a one-way frame carrying body to every connection that finished the key exchange,
     * compressed and encrypted as that connection's latest request was. Returns how many got it.
     */
    public int push(String body) {
        int sent = 0;
        for (Connection c : connections) {
            if (c.cipher.hasKey() && c.pushOneWay(body)) sent++;
        }
        return sent;
    }

    /**
     * The bodies of the "sdkerr" (log report) requests answered so far, oldest first.
     */
    public List<String> sdkerrBodies() {
        return services.sdkerrBodies;
    }

    /**
     * The events that the ad-trace service (adtrace.v2) received, oldest first: each
     * {"event": the request's Http-Path, "data": its JSON body}.
     */
    public List<JSONObject> adtraceEvents() {
        return services.adtraceEvents();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Connection c = new Connection(socket);
                connections.add(c);
                Thread t = new Thread(c::readLoop, "stand-in-gateway-conn-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Connection {
        private final Socket socket;
        private final GatewayCipher cipher = new GatewayCipher();
        private volatile MessageProtos.CompressType lastCompress = MessageProtos.CompressType.NONE_COMPRESS;
        private volatile MessageProtos.DataHandleType lastDataHandle = MessageProtos.DataHandleType.NONE_HANDLE;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte magic = in.readByte();
                    if (magic != MAGIC) break;
                    int length = in.readInt();
                    byte[] frame = new byte[length];
                    in.readFully(frame);
                    if (silent) continue;
                    handle(frame);
                }
            } catch (EOFException e) {
                // the peer closed (a ping from the router connects and leaves at once)
            } catch (IOException e) {
                // closed by stop() or by the peer
            } finally {
                close();
                connections.remove(this);
            }
        }

        private void handle(byte[] frame) throws IOException {
            MessageProtos.Message msg = MessageProtos.Message.parseFrom(frame);
            if (msg.getIsHeartbeat()) {
                write(frame);
                return;
            }
            if (msg.getMetadataMap().containsKey("Gw-Cpub")) {
                handshake(msg);
                return;
            }
            if (msg.getIsOneway()) {
                // one-way requests get no answer
                return;
            }
            answer(msg);
        }

        private void handshake(MessageProtos.Message msg) throws IOException {
            MessageProtos.Message.Builder reply = MessageProtos.Message.newBuilder()
                    .setId(msg.getId())
                    .setType(MessageProtos.MessageType.RESP);
            try {
                cipher.acceptRemote(msg.getMetadataMap().get("Gw-Cpub"));
                reply.putMetadata("Gw-Spub", cipher.publicKeyHex()).putMetadata("Gw-Code", "1");
            } catch (RuntimeException e) {
                reply.putMetadata("Gw-Code", "101").putMetadata("Gw-Info", "bad client public key");
            }
            write(reply.build().toByteArray());
        }

        private void answer(MessageProtos.Message msg) throws IOException {
            MessageProtos.Message.Builder reply = MessageProtos.Message.newBuilder()
                    .setId(msg.getId())
                    .setType(MessageProtos.MessageType.RESP)
                    .setIsOneway(false)
                    .setServicePath(msg.getServicePath())
                    .setServiceMethod(msg.getServiceMethod());
            String failing = gwCode;
            if (!"1".equals(failing)) {
                write(reply.putMetadata("Gw-Code", failing).putMetadata("Gw-Info", "stand-in failure")
                        .build().toByteArray());
                return;
            }

            byte[] body;
            try {
                body = decode(msg.getBody().toByteArray(), msg.getCompress(), msg.getDatahandle());
            } catch (Exception e) {
                write(reply.putMetadata("Gw-Code", "100").putMetadata("Gw-Info", "undecodable body: " + e)
                        .build().toByteArray());
                return;
            }
            lastCompress = msg.getCompress();
            lastDataHandle = msg.getDatahandle();

            StandInServices.Answer a = services.answer(msg.getServicePath(),
                    msg.getMetadataMap().get("Http-Path"), msg.getMetadataMap(), body);
            reply.putMetadata("Gw-Code", a.gwCode);
            if (a.info != null) reply.putMetadata("Gw-Info", a.info);
            if (a.token != null) reply.putMetadata("Gw-Token", a.token);
            if (a.body != null) {
                reply.setCompress(msg.getCompress())
                        .setDatahandle(msg.getDatahandle())
                        .setBody(ByteString.copyFrom(encode(a.body, msg.getCompress(), msg.getDatahandle())));
            }
            write(reply.build().toByteArray());
        }

        boolean pushOneWay(String body) {
            MessageProtos.CompressType compress = lastCompress;
            MessageProtos.DataHandleType dataHandle = lastDataHandle;
            try {
                byte[] data = encode(body.getBytes("UTF-8"), compress, dataHandle);
                write(MessageProtos.Message.newBuilder()
                        .setType(MessageProtos.MessageType.REQ)
                        .setIsOneway(true)
                        .setServicePath("push")
                        .setCompress(compress)
                        .setDatahandle(dataHandle)
                        .setBody(ByteString.copyFrom(data))
                        .build().toByteArray());
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /** The client compresses, then encrypts; an empty body is sent as it is. */
        private byte[] decode(byte[] data, MessageProtos.CompressType compress,
                              MessageProtos.DataHandleType dataHandle) throws IOException {
            if (data.length == 0) return data;
            if (dataHandle == MessageProtos.DataHandleType.ENCRYPTION) data = cipher.decrypt(data);
            return decompress(data, compress);
        }

        private byte[] encode(byte[] data, MessageProtos.CompressType compress,
                              MessageProtos.DataHandleType dataHandle) throws IOException {
            data = compress(data, compress);
            if (dataHandle == MessageProtos.DataHandleType.ENCRYPTION) data = cipher.encrypt(data);
            return data;
        }

        private void write(byte[] payload) throws IOException {
            byte[] frame = new byte[1 + LENGTH_BYTES + payload.length];
            frame[0] = MAGIC;
            for (int i = 0; i < LENGTH_BYTES; i++) {
                frame[1 + i] = (byte) (payload.length >>> (8 * (LENGTH_BYTES - 1 - i)));
            }
            System.arraycopy(payload, 0, frame, 1 + LENGTH_BYTES, payload.length);
            synchronized (this) {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] compress(byte[] data, MessageProtos.CompressType type) throws IOException {
        switch (type) {
            case GZIP:
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                    gz.write(data);
                }
                return out.toByteArray();
            case ZSTD:
                return Zstd.compress(data);
            default:
                return data;
        }
    }

    private static byte[] decompress(byte[] data, MessageProtos.CompressType type) throws IOException {
        switch (type) {
            case GZIP:
                try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
                    return gz.readAllBytes();
                }
            case ZSTD:
                return Zstd.decompress(data);
            default:
                return data;
        }
    }
}
