// Stand-in for cpush's AckPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class AckPacket extends Packet {
    public AckPacket(PacketHeader header) {
        super(header);
    }
}
