// Stand-in for cpush's AuthResponsePacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class AuthResponsePacket extends Packet {
    public AuthResponsePacket(PacketHeader header) {
        super(header);
    }
}
