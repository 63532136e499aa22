// Stand-in for cpush's HeartbeatPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class HeartbeatPacket extends Packet {
    public HeartbeatPacket(PacketHeader header) {
        super(header);
    }
}
