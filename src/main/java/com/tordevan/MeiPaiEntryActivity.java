/*
 * Sends a recorded video to the Meipai SDK and cleans up when the SDK answers. onCreate reads the
 * videoPath extra, wraps it in a video message with a time-based transaction id and sends the
 * request. The SDK's reply arrives through onNewIntent, which passes it to the response handler,
 * deletes the video record directory and finishes the activity.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.common.util.FileUtils;
import com.meitu.meipaimv.sdk.modelbase.BaseResponse;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiMessage;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiSendMessageRequest;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiVideoObject;
import com.meitu.meipaimv.sdk.openapi.IMeipaiAPIEventHandler;
import com.meitu.meipaimv.sdk.openapi.MeipaiAPIFactory;
import com.meitu.meipaimv.sdk.openapi.MeipaiApiImpl;
import com.tordevan.base.DataCleanManager;

public class MeiPaiEntryActivity extends Activity {
    private String mVideoPath;
    private MeipaiApiImpl mMeipaiApi;

    /**
     * Maps the response code to a labelled string with the SDK's error text appended. Codes other
     * than the five listed produce no string.
     */
    private IMeipaiAPIEventHandler meipaiAPIEventHandler = new IMeipaiAPIEventHandler() {
        @Override
        public void onResponse(BaseResponse baseResponse) {
            switch (baseResponse.errCode) {
                case 0:
                    String result = "onResponse ERR_OK " + baseResponse.errStr;
                    break;
                case -4:
                    result = "onResponse ERR_AUTH_DENIED " + baseResponse.errStr;
                    break;
                case -2:
                    result = "onResponse ERR_USER_CANCEL " + baseResponse.errStr;
                    break;
                case -3:
                    result = "onResponse ERR_SENT_FAILED " + baseResponse.errStr;
                    break;
                case -5:
                    result = "onResponse ERR_UNSUPPORT " + baseResponse.errStr;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meipai_entry);
        getIntentValue();

        MeipaiMessage meipaiMessage = new MeipaiMessage();
        MeipaiVideoObject meipaiVideoObject = new MeipaiVideoObject();
        meipaiVideoObject.videoPath = mVideoPath;
        meipaiMessage.setMediaObject(meipaiVideoObject);
        MeipaiSendMessageRequest request = new MeipaiSendMessageRequest();
        request.setMessage(meipaiMessage);
        // The transaction id is the current time in milliseconds, so requests sent in different
        // milliseconds get different ids.
        request.setTransaction(String.valueOf(System.currentTimeMillis()));
        request.setScene(0);
        mMeipaiApi = MeipaiAPIFactory.createMeipaiApi(this, "YOUR_MEIPAI_APP_KEY");
        mMeipaiApi.sendRequest(this, request);
    }

    private void getIntentValue() {
        Intent intent = getIntent();
        // A missing extra leaves mVideoPath null, and that null is then set as the video path.
        mVideoPath = intent.getStringExtra("videoPath");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The reply is only parsed if onCreate got as far as creating mMeipaiApi.
        if (mMeipaiApi != null) {
            mMeipaiApi.handleIntent(intent, meipaiAPIEventHandler);
        }

        // The recording directory is deleted whatever the response was, then this activity closes.
        DataCleanManager.deleteDir(FileUtils.getInst().getVideoRecordPath());
        finish();
    }
}
