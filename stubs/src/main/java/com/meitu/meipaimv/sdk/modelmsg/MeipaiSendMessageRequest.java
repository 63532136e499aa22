// Stand-in for the Meipai SDK's MeipaiSendMessageRequest: a share request.
package com.meitu.meipaimv.sdk.modelmsg;

/**
 * Message, transaction and scene are stored but never read, unlike the SDK, which sends them to
 * the Meipai app.
 */
public class MeipaiSendMessageRequest {
    private MeipaiMessage mMessage;
    private String mTransaction;
    private int mScene;

    public void setMessage(MeipaiMessage message) {
        mMessage = message;
    }

    public void setTransaction(String transaction) {
        mTransaction = transaction;
    }

    public void setScene(int scene) {
        mScene = scene;
    }
}
