// Stand-in for cpush's AuthRequestPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class AuthRequestPacket extends Packet {
    public AuthRequestPacket(PacketHeader header) {
        super(header);
    }
}
