// Stand-in for cpush's UnsubscribePacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class UnsubscribePacket extends Packet {
    public UnsubscribePacket(PacketHeader header) {
        super(header);
    }
}
