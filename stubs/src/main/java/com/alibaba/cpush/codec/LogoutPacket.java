// Stand-in for cpush's LogoutPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class LogoutPacket extends Packet {
    public LogoutPacket(PacketHeader header) {
        super(header);
    }
}
