package com.dc.angry.utils.ping;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Measures how long a TCP connect to host:port takes. It blocks for up to the connect timeout, so
 * call it off the main thread.
 */
public final class Ping {

    private static final int CONNECT_TIMEOUT_MS = 3000;

    private Ping() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Connects once to host:port and closes the connection again. A refused or timed-out connect
     * gives an unreachable result with the time it took; null when host or port is missing, the
     * port is not a valid number or the host name cannot be resolved.
     */
    public static PingResult easyPing(String host, String port) {
        if (host == null || port == null) {
            return null;
        }
        int portNumber;
        InetAddress address;
        try {
            // trim lets " 443 " parse. The name lookup blocks too, but it runs before timing
            // starts, so its time is not counted.
            portNumber = Integer.parseInt(port.trim());
            address = InetAddress.getByName(host);
        } catch (NumberFormatException | UnknownHostException e) {
            return null;
        }
        // Keeps the port in the 0..65535 range that InetSocketAddress accepts, so it cannot throw
        // here.
        if (portNumber < 0 || portNumber > 0xFFFF) {
            return null;
        }

        // nanoTime measures elapsed time and does not move with changes to the wall clock.
        long start = System.nanoTime();
        boolean reachable;
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, portNumber), CONNECT_TIMEOUT_MS);
            reachable = true;
        } catch (IOException e) {
            reachable = false;
        } finally {
            try {
                // Runs whether or not the connect worked, and its time is part of the measurement.
                socket.close();
            } catch (IOException ignored) {
                // nothing to release
            }
        }
        // Nanoseconds to milliseconds, e.g. 12_500_000 ns gives 12.5.
        float timeTaken = (System.nanoTime() - start) / 1_000_000f;
        // The resolved numeric address, not the host name that was passed in.
        return new PingResult(address.getHostAddress(), reachable, timeTaken);
    }
}
