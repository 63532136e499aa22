// Stand-in for cpush's PacketCipher: AES/CBC with the session key (IV in the first 16 bytes); the client holds no private key, so asymmetric bodies are rejected.
package com.alibaba.cpush.codec.crypto;

import com.alibaba.cchannel.security.encryption.InvalidDataPacket;
import com.alibaba.cpush.codec.PacketHeader;
import com.alibaba.cpush.codec.support.PacketBuffer;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PacketCipher {
    public static PacketBuffer decryptAsymmetric(PacketHeader header, PacketBuffer buffer) throws InvalidDataPacket {
        throw new InvalidDataPacket("no_private_key");
    }

    public static PacketBuffer decryptSymmetric(PacketHeader header, PacketBuffer buffer, byte[] sessionKey)
            throws InvalidDataPacket {
        if (sessionKey == null) {
            throw new InvalidDataPacket("no_session_key");
        }
        byte[] iv = buffer.readBytes(16);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
            return new PacketBuffer(cipher.doFinal(buffer.readRemaining()));
        } catch (GeneralSecurityException e) {
            throw new InvalidDataPacket("decrypt_failed");
        }
    }
}
