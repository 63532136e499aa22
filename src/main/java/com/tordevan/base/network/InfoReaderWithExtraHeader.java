/*
 * Page reader that builds its own ExtraHeaderJsonRequest, with an HTTP method and JSON body fixed
 * at construction, instead of going through PostRequestHelper; the reply still reaches the
 * reader's listener through the inherited ResponseOfReaderListener.
 */
package com.tordevan.base.network;

import android.content.Context;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ILoadingDataView;

import org.json.JSONObject;

public class InfoReaderWithExtraHeader extends PageInfoReader {
    protected JSONObject mPostJsonObject = null;
    protected int mMethod;

    /**
     * Package-private, so only code in this package can create it.
     */
    InfoReaderWithExtraHeader(Context context, InfoReaderListener listener,  int method, JSONObject postJsonObject) {
        super(context, listener);
        this.mMethod = method;
        this.mPostJsonObject = postJsonObject;
    }

    @Override
    public int loadInfo(String url, Context context, ILoadingDataView loadingView) {
        // The domain is prepended to the path as given, with no slash trimming.
        url = GlobalInfo.getInstance().getDomain() + url;
        // set the requested url.
        mRequestedUrl = url;

        ExtraHeaderJsonRequest request = null;

        try {
            VolleyResponseErrorListener errorListener = new VolleyResponseErrorListener(context);

            if (null != loadingView) {
                errorListener.setLoadingDataView(loadingView);
            }

            request = new ExtraHeaderJsonRequest(mMethod, url, this.mPostJsonObject,
                    new ResponseOfReaderListener(),
                    errorListener);

            if (loadingView != null) {
                // in the process of request, show loading view.
                // finish the loading view when response or that failure happens.
                request.setLoadingDataView(loadingView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The TAG_REQUEST tag lets cancel remove this request from the shared queue.
        request.setTag(TAG_REQUEST);

        if (null != loadingView) {
            loadingView.show();
        }
        mVolleyQueue.add(request);
        return 0;
    }
}
