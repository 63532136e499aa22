// Stand-in for cchannel's InvalidDataPacket: a frame that cannot be decoded.
package com.alibaba.cchannel.security.encryption;

public class InvalidDataPacket extends Exception {
    public InvalidDataPacket(String message) {
        super(message);
    }
}
