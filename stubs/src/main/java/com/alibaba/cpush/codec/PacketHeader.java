// Stand-in for cpush's PacketHeader: one byte of packet type, one of EncryptType.
package com.alibaba.cpush.codec;

import com.alibaba.cchannel.security.encryption.EncryptType;
import com.alibaba.cchannel.security.encryption.InvalidDataPacket;
import com.alibaba.cpush.codec.support.PacketBuffer;

public class PacketHeader {
    public final int type;
    public final EncryptType encryptType;

    public PacketHeader(PacketBuffer buffer) throws InvalidDataPacket {
        type = buffer.readUnsignedByte();
        int encrypt = buffer.readUnsignedByte();
        if (encrypt >= EncryptType.values().length) {
            throw new InvalidDataPacket("unknown_encryptType");
        }
        encryptType = EncryptType.values()[encrypt];
    }
}
