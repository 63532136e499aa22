// Stand-in for cpush's PushPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class PushPacket extends Packet {
    public PushPacket(PacketHeader header) {
        super(header);
    }
}
