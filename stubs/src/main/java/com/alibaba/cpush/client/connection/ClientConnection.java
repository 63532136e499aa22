// Stand-in for cpush's ClientConnection: the state ClientSocketObserver reads and the listener it calls.
package com.alibaba.cpush.client.connection;

import com.alibaba.cpush.codec.AuthResponsePacket;
import com.alibaba.cpush.codec.DataPacket;
import com.alibaba.cpush.codec.ErrorPacket;
import com.alibaba.cpush.codec.LogoutPacket;
import com.alibaba.cpush.codec.MessagePacket;
import com.alibaba.cpush.codec.NotifyPacket;
import com.alibaba.cpush.codec.PongPacket;
import com.alibaba.cpush.codec.ResultPacket;
import com.alibaba.cpush.codec.SubscribePacket;

import java.util.concurrent.atomic.AtomicBoolean;

public class ClientConnection {
    final AtomicBoolean connected = new AtomicBoolean(false);
    volatile Listener listener;
    volatile byte[] sessionKey;

    public interface Listener {
        void onConnected();

        void onException(Exception e);

        void onError(Exception e);

        void onAuthResponse(AuthResponsePacket packet);

        void onResult(ResultPacket packet);

        void onMessage(MessagePacket packet);

        void onNotify(NotifyPacket packet);

        void onPong(PongPacket packet);

        void onErrorPacket(ErrorPacket packet);

        void onSubscribe(SubscribePacket packet);

        void onData(DataPacket packet);

        void onLogout(LogoutPacket packet);
    }
}
