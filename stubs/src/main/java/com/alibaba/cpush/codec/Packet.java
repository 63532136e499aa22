// Stand-in for cpush's Packet: a header and the plain body that follows it.
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;
import com.alibaba.cpush.codec.support.PacketBuffer;

public class Packet {
    public final PacketHeader header;
    public byte[] body;

    public Packet(PacketHeader header) {
        this.header = header;
    }

    public EncryptType getEncryptType() {
        return header.encryptType;
    }

    public void decode(PacketBuffer buffer) {
        body = buffer.readRemaining();
    }
}
