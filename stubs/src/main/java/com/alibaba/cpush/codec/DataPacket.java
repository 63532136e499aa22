// Stand-in for cpush's DataPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class DataPacket extends Packet {
    public DataPacket(PacketHeader header) {
        super(header);
    }
}
