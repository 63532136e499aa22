// Stand-in for cpush's PingPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class PingPacket extends Packet {
    public PingPacket(PacketHeader header) {
        super(header);
    }
}
