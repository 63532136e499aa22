// Stand-in for cchannel's EncryptType: how a packet body is encrypted, as a header byte 0..2.
package com.alibaba.cchannel.security.encryption;

public enum EncryptType {
    none, symmetrical, asymmetrical
}
