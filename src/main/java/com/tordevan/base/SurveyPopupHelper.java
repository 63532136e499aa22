/*
 * Asks the server for a survey popup and shows it as a centered image dialog. popupSurvey checks
 * the stored "already shown" flag in GlobalInfo and issues a GET for "surveyPopup". On a
 * successful apiCode it reads systemType and imgURL from data.surveyPopup and passes them to
 * showPopup. showPopup sizes the dialog from the screen width, loads the image, shows the dialog
 * and then sets the flag. Tapping the dialog routes through JumpUtil using systemType and closes
 * it.
 */
package com.tordevan.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.tordevan.R;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.yixia.camera.util.DeviceUtils;

import org.json.JSONObject;

/**
 * 问卷调查系统消息弹框
 */
public class SurveyPopupHelper {
    /**
     *   尚未弹过时请求问卷弹框数据并弹出
     * @param context
     */
    public static void popupSurvey(final Context context){
        // The flag is only set inside showPopup, so a failed request or a non-success apiCode
        // leaves it unset and a later call asks again.
        if(!GlobalInfo.getInstance().hasSurveyPopup(context)){
            PostRequestHelper.postJsonInfo(Request.Method.GET, "surveyPopup", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try{
                        int apiCode = jsonObject.getInt("apiCode");
                        // Any other apiCode is ignored without a popup or log.
                        if(apiCode == CommStatus.SUCCESSED){//成功
                            String systemType = jsonObject.getJSONObject("data").getJSONObject("surveyPopup").getString("systemType");
                            String imgURL = jsonObject.getJSONObject("data").getJSONObject("surveyPopup").getString("imgURL");
                            showPopup(context,systemType,imgURL);
                        }
                    }catch(Exception e){
                        // A missing key throws JSONException and lands here, so no popup is shown
                        // and the flag stays unset.
                        e.printStackTrace();
                    }
                }
            },null);
        }
    }

    public static void showPopup(final Context context,final String  systemType,String imgURL){
        int width = DeviceUtils.getScreenWidth(context);
        // Example: a 1080 px wide screen gives 675 px width and (int)(675*1.1) = 742 px height.
        int imgWidth = (int)(width*0.625f);
        int imgHeight = (int)(imgWidth*1.1f);
        final DialogPlus dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(R.layout.popup_survey))
                .setGravity(Gravity.CENTER)
                .setContentWidth(imgWidth)
                .setContentHeight(imgHeight)
                .setMargin(0, 0, 0,0)
                .setPadding(0,0,0,0)
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // A click anywhere in the content holder routes by systemType before
                        // dismissing.
                        JumpUtil.onJumpHandler(context,systemType,"");
                        dialog.dismiss();
                    }
                })
                .create();

        View view = dialogPlus.getHolderView();
        ImageView imageView = (ImageView) view.findViewById(R.id.image_popup_survey);
        // The cast requires the image's parent in popup_survey to be a LinearLayout; forcing the
        // same size makes the image fill the dialog content.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.width = imgWidth;
        params.height = imgHeight;
        ImageLoaderUtils.loadImage(imgURL, imageView, ImageLoaderUtils.initOptionsInMemory(R.color.default_image_color));
        dialogPlus.show();
        // The flag is recorded as soon as the dialog is shown, whether or not the user taps it.
        GlobalInfo.getInstance().setSurveyHasPopup(context,true);
    }
}
