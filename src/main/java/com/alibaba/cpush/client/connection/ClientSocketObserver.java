/*
 * Turns socket events and raw frames into calls on the connection's listener. The overridden
 * methods record connection state in connection.connected and forward connects and failures. The
 * byte-array handler parses a PacketHeader and builds the packet class matching header.type. It
 * then decrypts the body according to the packet's encryption type, decodes it and routes it to a
 * typed listener callback. Every listener call is skipped when connection.listener is null, and
 * symmetric decryption uses whatever session key the connection holds when each frame arrives.
 */
package com.alibaba.cpush.client.connection;

import com.alibaba.cchannel.security.encryption.EncryptType;
import com.alibaba.cchannel.security.encryption.InvalidDataPacket;
import com.alibaba.cpush.codec.AckPacket;
import com.alibaba.cpush.codec.AuthRequestPacket;
import com.alibaba.cpush.codec.AuthResponsePacket;
import com.alibaba.cpush.codec.CloseRequestPacket;
import com.alibaba.cpush.codec.DataPacket;
import com.alibaba.cpush.codec.ErrorPacket;
import com.alibaba.cpush.codec.HeartbeatPacket;
import com.alibaba.cpush.codec.LogoutPacket;
import com.alibaba.cpush.codec.MessagePacket;
import com.alibaba.cpush.codec.NotifyPacket;
import com.alibaba.cpush.codec.Packet;
import com.alibaba.cpush.codec.PacketHeader;
import com.alibaba.cpush.codec.PingPacket;
import com.alibaba.cpush.codec.PongPacket;
import com.alibaba.cpush.codec.PushPacket;
import com.alibaba.cpush.codec.RegisterPacket;
import com.alibaba.cpush.codec.ReportPacket;
import com.alibaba.cpush.codec.ResultPacket;
import com.alibaba.cpush.codec.SubscribePacket;
import com.alibaba.cpush.codec.UnsubscribePacket;
import com.alibaba.cpush.codec.crypto.PacketCipher;
import com.alibaba.cpush.codec.support.PacketBuffer;

import java.io.EOFException;
import java.net.ConnectException;

import naga.n;

final class ClientSocketObserver extends n {

    /**
     * The connection whose flag, listener and session key every handler here reads.
     */
    final ClientConnection connection;

    ClientSocketObserver(ClientConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void a() {
        // connected is set before the listener is told, so a listener that reads it sees true.
        this.connection.connected.set(true);
        if (this.connection.listener != null) {
            this.connection.listener.onConnected();
        }
    }

    @Override
    public final void a(Exception ex) {
        // The flag is cleared even when no listener is registered.
        this.connection.connected.set(false);
        if (this.connection.listener != null) {
            // Routing: a ConnectException goes only to onException and returns, while an
            // EOFException and every other exception fall through to onError.
            if (ex instanceof EOFException) {
                // end of stream is reported as a general error below
            } else if (ex instanceof ConnectException) {
                this.connection.listener.onException(ex);
                return;
            }

            this.connection.listener.onError(ex);
        }
    }

    /**
     * No work is done for this event.
     */
    @Override
    public final void b() {
    }

    @Override
    public final void a(byte[] data) {
        // decoder
        PacketBuffer buffer = new PacketBuffer(data);
        try {
            // Header and body come from the same buffer, which is then passed on to decode or to
            // the cipher.
            PacketHeader header = new PacketHeader(buffer);

            Packet packet = null;
            // Each type code from 0x01 to 0x12 maps to one packet class, e.g. 0x0A builds a
            // PushPacket; any other code leaves packet null.
            switch (header.type) {
                case 0x01:
                    packet = new AuthRequestPacket(header);
                    break;

                case 0x02:
                    packet = new AuthResponsePacket(header);
                    break;

                case 0x03:
                    packet = new SubscribePacket(header);
                    break;

                case 0x04:
                    packet = new UnsubscribePacket(header);
                    break;

                case 0x05:
                    packet = new PingPacket(header);
                    break;

                case 0x06:
                    packet = new PongPacket(header);
                    break;

                case 0x07:
                    packet = new AckPacket(header);
                    break;

                case 0x08:
                    packet = new RegisterPacket(header);
                    break;

                case 0x09:
                    packet = new MessagePacket(header);
                    break;

                case 0x0A:
                    packet = new PushPacket(header);
                    break;

                case 0x0B:
                    packet = new NotifyPacket(header);
                    break;

                case 0x0C:
                    packet = new ReportPacket(header);
                    break;

                case 0x0D:
                    packet = new ResultPacket(header);
                    break;

                case 0x0E:
                    packet = new CloseRequestPacket(header);
                    break;

                case 0x0F:
                    packet = new LogoutPacket(header);
                    break;

                case 0x10:
                    packet = new ErrorPacket(header);
                    break;

                case 0x11:
                    packet = new HeartbeatPacket(header);
                    break;

                case 0x12:
                    packet = new DataPacket(header);
                    break;
            }

            // An unknown type becomes InvalidDataPacket, which the catch below turns into
            // onException.
            if (packet == null) {
                throw new InvalidDataPacket("unknown_messageType");
            }

            // Asymmetric bodies are decrypted from the header and buffer alone, and symmetric ones
            // also need the connection's session key. Any other type is decoded from the raw
            // buffer.
            EncryptType encryptType = packet.getEncryptType();
            if (encryptType == EncryptType.asymmetrical) {
                packet.decode(PacketCipher.decryptAsymmetric(header, buffer));
            } else if (encryptType == EncryptType.symmetrical) {
                packet.decode(PacketCipher.decryptSymmetric(header, buffer, this.connection.sessionKey));
            } else {
                packet.decode(buffer);
            }

            // Only nine packet kinds reach the listener. Auth-request, unsubscribe, ping, ack,
            // register, push, report, close-request and heartbeat packets are decoded and then not
            // passed on.
            if (this.connection.listener != null) {
                if (packet instanceof AuthResponsePacket) {
                    // Auth responses and results set connected to true as well, in addition to the
                    // connect event.
                    this.connection.connected.set(true);
                    this.connection.listener.onAuthResponse((AuthResponsePacket) packet);
                } else if (packet instanceof ResultPacket) {
                    this.connection.connected.set(true);
                    this.connection.listener.onResult((ResultPacket) packet);
                } else if (packet instanceof MessagePacket) {
                    this.connection.listener.onMessage((MessagePacket) packet);
                } else if (packet instanceof NotifyPacket) {
                    this.connection.listener.onNotify((NotifyPacket) packet);
                } else if (packet instanceof PongPacket) {
                    this.connection.listener.onPong((PongPacket) packet);
                } else if (packet instanceof ErrorPacket) {
                    this.connection.listener.onErrorPacket((ErrorPacket) packet);
                } else if (packet instanceof SubscribePacket) {
                    this.connection.listener.onSubscribe((SubscribePacket) packet);
                } else if (packet instanceof DataPacket) {
                    this.connection.listener.onData((DataPacket) packet);
                } else if (packet instanceof LogoutPacket) {
                    this.connection.listener.onLogout((LogoutPacket) packet);
                }
            }
        } catch (InvalidDataPacket ex) {
            if (this.connection.listener != null) {
                this.connection.listener.onException(ex);
            }
        }
    }

}
