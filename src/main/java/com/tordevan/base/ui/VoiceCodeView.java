/*
 * A compound view that lets the user request a voice verification code and then place a call.
 * Tapping the request text sends a GET to the URL passed to setCodeUrl. When the response's
 * apiCode matches, RequestVoiceListener stores the dial-in and dial-out numbers, shows the dial-in
 * number, reveals the calling panel and hides the request area. Tapping the call text then dials
 * the stored dial-out number.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.R;
import com.tordevan.base.network.PostRequestHelper;

import org.json.JSONObject;

public class VoiceCodeView extends LinearLayout {

    private LayoutInflater mLayoutInflater;
    private TextView mRequestCode;
    private TextView mContactPhone;
    private TextView mCallContact;
    private View mCallingPhone;
    /**
     * The dial-in number is only displayed, and the dial-out number is what gets called. Both stay
     * null until a successful response arrives.
     */
    private String mDialIn;
    private String mDialOut;
    private String mCodeUrl;

    public VoiceCodeView(Context context) {
        super(context);
        initView();
    }

    public VoiceCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The URL is read on each tap of the request text, so it must be set before the user taps.
     */
    public void setCodeUrl(String url) {
        mCodeUrl = url;
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());

        // The layout is inflated without a parent and added below with explicit params (full
        // width, content height), because the layout's own root params are not applied.
        View rootView = mLayoutInflater.inflate(R.layout.view_voice_code_send, null);
        mRequestCode = (TextView) rootView.findViewById(R.id.tv_request_voice_code);
        mContactPhone = (TextView) rootView.findViewById(R.id.tv_contact_phone);
        mCallContact = (TextView) rootView.findViewById(R.id.tv_call_contact);
        mCallingPhone = rootView.findViewById(R.id.layout_calling_phone);

        // The calling panel stays hidden until a successful response supplies the numbers.
        mCallingPhone.setVisibility(GONE);

        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_HORIZONTAL);
        initListener();
    }

    private void initListener() {
        mRequestCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PostRequestHelper.postJsonInfo(Request.Method.GET, mCodeUrl, new RequestVoiceListener(), null,
                        new LoadingDataView(getContext()));
            }
        });
        mCallContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mDialOut));
                getContext().startActivity(intent);
            }
        });
    }

    private class RequestVoiceListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            try {
                // The message is toasted whether or not the code matched.
                boolean isSuccess = "1200".equals(response.getString("apiCode"));
                String msg = response.getString("msg");

                InformationBox.getInstance().Toast(getContext(), msg);

                if (isSuccess) {
                    JSONObject data = response.getJSONObject("data");
                    mDialIn = data.getString("dialIn");
                    mDialOut = data.getString("dialOut");

                    mContactPhone.setText(mDialIn);
                    // This swaps panels: the calling panel appears and the request text's parent
                    // container is hidden, so no further request can be made from this view.
                    mCallingPhone.setVisibility(VISIBLE);
                    ((View) mRequestCode.getParent()).setVisibility(GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
