// Stand-in for cpush's NotifyPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class NotifyPacket extends Packet {
    public NotifyPacket(PacketHeader header) {
        super(header);
    }
}
