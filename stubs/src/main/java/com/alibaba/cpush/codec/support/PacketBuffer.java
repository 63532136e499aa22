// Stand-in for cpush's PacketBuffer: reads a received frame front to back.
package com.alibaba.cpush.codec.support;

import com.alibaba.cchannel.security.encryption.InvalidDataPacket;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PacketBuffer {
    private final ByteBuffer mBuffer;

    public PacketBuffer(byte[] data) {
        mBuffer = ByteBuffer.wrap(data);
    }

    public int readUnsignedByte() throws InvalidDataPacket {
        return readBytes(1)[0] & 0xFF;
    }

    public byte[] readBytes(int count) throws InvalidDataPacket {
        byte[] out = new byte[count];
        try {
            mBuffer.get(out);
        } catch (BufferUnderflowException e) {
            throw new InvalidDataPacket("truncated_packet");
        }
        return out;
    }

    public byte[] readRemaining() {
        byte[] out = new byte[mBuffer.remaining()];
        mBuffer.get(out);
        return out;
    }
}
