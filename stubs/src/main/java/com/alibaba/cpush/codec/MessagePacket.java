// Stand-in for cpush's MessagePacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class MessagePacket extends Packet {
    public MessagePacket(PacketHeader header) {
        super(header);
    }
}
