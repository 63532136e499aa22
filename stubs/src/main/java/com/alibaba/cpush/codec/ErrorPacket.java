// Stand-in for cpush's ErrorPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class ErrorPacket extends Packet {
    public ErrorPacket(PacketHeader header) {
        super(header);
    }
}
