// Stand-in for cpush's RegisterPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class RegisterPacket extends Packet {
    public RegisterPacket(PacketHeader header) {
        super(header);
    }
}
