// Stand-in for cpush's CloseRequestPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class CloseRequestPacket extends Packet {
    public CloseRequestPacket(PacketHeader header) {
        super(header);
    }
}
