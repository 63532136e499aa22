// Stand-in for cpush's ResultPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class ResultPacket extends Packet {
    public ResultPacket(PacketHeader header) {
        super(header);
    }
}
