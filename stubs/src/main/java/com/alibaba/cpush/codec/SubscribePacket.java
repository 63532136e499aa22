// Stand-in for cpush's SubscribePacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class SubscribePacket extends Packet {
    public SubscribePacket(PacketHeader header) {
        super(header);
    }
}
