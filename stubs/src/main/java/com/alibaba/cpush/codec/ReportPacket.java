// Stand-in for cpush's ReportPacket: a Packet told apart by its class only.
package com.alibaba.cpush.codec;

public class ReportPacket extends Packet {
    public ReportPacket(PacketHeader header) {
        super(header);
    }
}
