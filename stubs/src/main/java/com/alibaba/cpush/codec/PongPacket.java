// Stand-in for cpush's PongPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class PongPacket extends Packet {
    public PongPacket(PacketHeader header) {
        super(header);
    }
}
