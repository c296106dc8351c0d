/*
 * Default settings for the TCP gateway client: retry count, 15000 request and connect timeouts,
 * 5000 heartbeat interval, a 4-byte length field, a pre-serialized heartbeat message and a
 * one-byte frame header.
 */
package com.dc.angry.gateway.bean;

import com.dianchu.chaosgateway.MessageProtos;

public class TcpClientConfig {
  public final int bytesOfLength;
  public int retry_time = 3;
  public long request_timeout = 15 * 1000;
  public int heart_beat_interval = 5 * 1000;
  public long connect_timeout = 15 * 1000;
  public boolean keep_connection = true;
  public boolean fixed_route = false;

  public final byte[] heartBeatBytes = MessageProtos.Message.newBuilder()
    .setIsHeartbeat(true)
    .build()
    .toByteArray();
  public final byte[] header = new byte[] { (byte) 0xd2 };

  public TcpClientConfig() {
    bytesOfLength = 4;
  }
}
