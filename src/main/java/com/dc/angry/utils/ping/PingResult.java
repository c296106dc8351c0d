package com.dc.angry.utils.ping;

/**
 * The outcome of one Ping.easyPing: whether the host took a connection and how long the attempt
 * took, in milliseconds.
 */
public class PingResult {
    /**
     * The address that was pinged; callers may overwrite it with the ip they asked for.
     */
    public String ip;
    /**
     * Milliseconds from the start of the connect to its success, or to its failure when the host
     * was not reachable.
     */
    public float timeTaken;
    /**
     * Fixed when the result is built, unlike the public ip and timeTaken.
     */
    private final boolean reachable;

    /**
     * Package-private, so only Ping creates results.
     */
    PingResult(String ip, boolean reachable, float timeTaken) {
        this.ip = ip;
        this.reachable = reachable;
        this.timeTaken = timeTaken;
    }

    public boolean isReachable() {
        return reachable;
    }
}
