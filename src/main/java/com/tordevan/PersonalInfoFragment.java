/*
 * Shows the current user's avatar and nickname and lets the user change both. Edits go into
 * mEditUserInfo, a clone of the shared UserInfo singleton; the singleton itself changes only when
 * the save request succeeds and ConfirmResponseListener copies the clone back. A new avatar comes
 * from one of two sources: a TuSdk callback, or activity results from the photo chooser and the
 * crop screen. Both sources end in uploadHead, which compresses and uploads the file on a worker
 * thread and then asks the server to use the returned picture name. The worker reports progress
 * and failure to mHandler, which shows or closes a progress dialog.
 */
package com.tordevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.PersonalCenterFragment.UserInfo;
import com.tordevan.base.CompressImage;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.MyCrop;
import com.tordevan.base.TuSdkUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.UploadRequest;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdkResult;

public class PersonalInfoFragment extends BaseFragment implements TuSdkUtils.TuSdkCallBack, View.OnClickListener{
    private NewCommonTitleBar titlebar;
    private ImageView mHeadImage;
    private LinearLayout mUserTextLayout;
    private LinearLayout mUserEditLayout;
    private EditText mUserNameEdit;
    private TextView mUserNameText;

    /**
     * Working copy of the profile. It is replaced by a fresh clone of the shared profile in
     * initUI, before each save and in updateAvatar.
     */
    private UserInfo mEditUserInfo = null;

    private ProgressDialog mProgressDialog;

    /**
     * Codes the upload thread sends to mHandler. START comes first, then OK or FAIL once the
     * result is known.
     */
    private static final int MSG_UPLOAD_IMAGE_START = 1;
    private static final int MSG_UPLOAD_IMAGE_OK = 2;
    private static final int MSG_UPLOAD_IMAGE_FAIL = 3;

    /**
     * Set in onCreateView and cleared in onDetach. ConfirmResponseListener reads it to reach the
     * fragment live when the save reply arrives; if it is null by then, the dereference throws and
     * that listener's catch handles it.
     */
    public static PersonalInfoFragment mFragment = null;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment. handleMessage runs there, not on the upload worker thread, which is why
     * dialog work is routed through it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case MSG_UPLOAD_IMAGE_START:
                    Debuger.printfLog("uploadHeadPic=======start");
                    showProgress();
                    break;
                case MSG_UPLOAD_IMAGE_OK:
                    Debuger.printfLog("uploadHeadPic=======ok");
                    dismissDialog();
                    break;
                case MSG_UPLOAD_IMAGE_FAIL:
                    Debuger.printfLog("uploadHeadPic=======fail");
                    // On failure a toast is shown and then the progress dialog is closed, just as
                    // on success. The text comes from the application context, as the fragment may
                    // be detached by the time the upload fails.
                    InformationBox.getInstance().Toast(getActivity(), GlobalInfo.getInstance().getApplicationContext().getString(R.string.account_upload_head_fail));
                    dismissDialog();
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_info, container, false);
        // The root is registered before initUI, because initUI looks up each child view through
        // mRootView.
        setRootView(v);
        mFragment = this;

        initUI();
        FooterBar.hideFooterBar(getActivity());
        return v;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onDetach(){
        // Cleared here so the static field does not keep pointing at a detached fragment.
        mFragment = null;
        super.onDetach();
    }

    /**
     * Finds the views and wires the listeners. It then fills the avatar, plus both the text and
     * the edit form of the nickname, from a fresh clone of the shared profile.
     */
    private void initUI(){
        mEditUserInfo = UserInfo.getInstance().clone();

        titlebar = (NewCommonTitleBar)mRootView.findViewById(R.id.title_bar_person_info);
        LinearLayout modifyAvatarLayout = (LinearLayout)mRootView.findViewById(R.id.layout_modify_avatar);
        mHeadImage = (ImageView)mRootView.findViewById(R.id.image_avatar);

        LinearLayout userNameLayout = (LinearLayout)mRootView.findViewById(R.id.layout_userName);
        mUserTextLayout = (LinearLayout)mRootView.findViewById(R.id.layout_user_text);
        mUserEditLayout = (LinearLayout)mRootView.findViewById(R.id.layout_user_edit);

        mUserNameText = (TextView)mRootView.findViewById(R.id.text_userName);
        mUserNameEdit = (EditText)mRootView.findViewById(R.id.edit_userName);

        LinearLayout userNameCleanLayout = (LinearLayout)mRootView.findViewById(R.id.layout_clean_edit);

        titlebar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");

                // The trim makes a blank entry count as empty. For example, "  Tom  " becomes
                // "Tom", while "   " becomes "" and only shows the toast, sending nothing.
                String userName = mUserNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    //昵称空白
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.nickname_is_empty));
                } else {
                    // Re-cloned so the other fields sent below match the shared profile at the
                    // moment of saving, with only the nickname changed.
                    mEditUserInfo = UserInfo.getInstance().clone();
                    mEditUserInfo.mNickName = userName;

                    JSONObject object = new JSONObject();

                    try {
                        object.put("nickname", mEditUserInfo.mNickName);
                        object.put("qq", mEditUserInfo.mQQ);
                        object.put("email", mEditUserInfo.mEmail);
                        object.put("mobile", mEditUserInfo.mMobile);
                        object.put("officePhone", mEditUserInfo.mOfficePhone);
                        // homePhone and msn are always sent as empty strings.
                        object.put("homePhone", "");
                        object.put("msn", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The shared UserInfo is not touched here. It takes the new nickname only when
                    // ConfirmResponseListener sees a success code.
                    PostRequestHelper.postJsonInfo(Request.Method.POST, "my/account/profile",
                            new ConfirmResponseListener(), object,
                            new VolleyResponseErrorListener(getActivity()));

                    reportData.appendParam("Click", "个人资料修改-保存");
                    StatisticsDataHelper.getInstance().report(reportData);
                }
            }
        });

        modifyAvatarLayout.setOnClickListener(this);
        userNameLayout.setOnClickListener(this);
        userNameCleanLayout.setOnClickListener(this);

        updateAvatar();
        mUserNameText.setText(mEditUserInfo.mNickName);
        mUserNameEdit.setText(mEditUserInfo.mNickName);
    }

    /**
     * Takes a fresh clone, replacing the working copy. It then loads that clone's head picture URL
     * into a 50dp square, round-styled image, with personal_center_mrtx passed to the round
     * options.
     */
    public void updateAvatar(){
        mEditUserInfo = UserInfo.getInstance().clone();
        ImageLoaderUtils.loadImage(mEditUserInfo.mHeadPicUrl, mHeadImage,
                new Point(GlobalInfo.getInstance().dip2px(50),
                        GlobalInfo.getInstance().dip2px(50)),
                ImageLoaderUtils.initRoundOptions(R.drawable.personal_center_mrtx));
    }

    public void updateNiceName(){
        // Updates only the read-only text form from the working copy; the edit field is left as it
        // is.
        mUserNameText.setText(mEditUserInfo.mNickName);
    }

    /**
     * Returns the working copy itself, not a clone; ConfirmResponseListener copies it into the
     * shared profile.
     */
    public UserInfo getEditUserInfo(){
        return mEditUserInfo;
    }

    @Override
    public void onClick(View view) {
        // Each branch below adds its own label to this click event and reports it.
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
        switch (view.getId()){
            case R.id.layout_modify_avatar:
                // On API 10 and older, the chooser dialog is shown through the child fragment
                // manager, so its getParentFragment is this fragment and camera or album results
                // come back to onActivityResult. Newer devices open the TuSdk avatar editor, which
                // answers through onTuSdkCommonpentResult.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    //初始化弹出按钮界面
                    PhotoChooseDialogFragment dialogFragment = new PhotoChooseDialogFragment();
                    dialogFragment.setPictureCallBack(this);
                    dialogFragment.show(getChildFragmentManager(), "PictureChooseDialog");
                }else {
                    TuSdkUtils tuSdkUtils = new TuSdkUtils(this);
                    tuSdkUtils.showEditAvatarComponent(getActivity());
                }
                reportData.appendParam("Click", "个人资料修改-修改头像");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            case R.id.layout_userName:
                // The switch from text to edit form happens only while the text form is visible. A
                // later click while editing only reports the event.
                if (mUserTextLayout.getVisibility() == View.VISIBLE) {
                    mUserTextLayout.setVisibility(View.GONE);
                    mUserEditLayout.setVisibility(View.VISIBLE);
                    //弹出软键盘
                    showSoftInputMethod(getActivity());
                    if (!TextUtils.isEmpty(mEditUserInfo.mNickName)) {
                        // Places the cursor after the stored nickname; for a 5-character name the
                        // selection index is 5.
                        mUserNameEdit.setSelection(mEditUserInfo.mNickName.length());
                    }
                    mUserNameEdit.requestFocus();
                }
                reportData.appendParam("Click", "个人资料修改-用户名修改");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            case R.id.layout_clean_edit:
                mUserNameEdit.setText("");
                reportData.appendParam("Click", "个人资料修改-清除内容");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            default:
                break;
        }

    }

    public static void showSoftInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
        // HIDE_NOT_ALWAYS applies only to the hiding case.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onTuSdkCommonpentResult(TuSdkResult result, Error error) {
        // An upload starts only for a result carrying imageSqlInfo. The error argument is not
        // read, so a result without an image does nothing.
        if (result!= null && result.imageSqlInfo != null) {
            String picPath = result.imageSqlInfo.path;
            uploadHead(picPath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Flow on older devices: a camera or album result starts a square crop into the fixed
        // output path, and the crop result then uploads that file. Non-OK results go straight to
        // super.
        if (resultCode == Activity.RESULT_OK) {
            String outputPath;
            switch (requestCode) {
                case PhotoChooseDialogFragment.CAMERA_CAPTURE_REQUEST:
                    // The camera source is the path recorded by
                    // PhotoChooseDialogFragment.generateImagePath when the camera was launched.
                    String picPath = PhotoChooseDialogFragment.getImagePath();
                    outputPath = PhotoChooseDialogFragment.getOutputPath();

                    Uri picUri = Uri.fromFile(new File(picPath));
                    Uri outputCameraUri = Uri.fromFile(new File(outputPath));
                    // The crop is started for this fragment, so its result returns here with
                    // Crop.REQUEST_CROP.
                    new MyCrop(picUri).output(outputCameraUri).asSquare().startForResult(getActivity(), this);
                    break;
                case PhotoChooseDialogFragment.LOCAL_ALBUM_REQUEST:
                    outputPath = PhotoChooseDialogFragment.getOutputPath();

                    Uri outputAlbumUri = Uri.fromFile(new File(outputPath));
                    // For an album pick, the source is the content Uri carried by the returned
                    // intent, not a file path.
                    new MyCrop(data.getData()).output(outputAlbumUri).asSquare().startForResult(getActivity(), this);
                    break;
                // crop finished
                case Crop.REQUEST_CROP:
                    outputPath = PhotoChooseDialogFragment.getOutputPath();
                    uploadHead(outputPath);
                    break;
                // crop error
                case Crop.RESULT_ERROR:
                    InformationBox.getInstance().Toast(getActivity(), Crop.getError(data).getMessage());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadHead(final String filePath){
        // Network and file work run on a plain thread, and every outcome is reported through
        // mHandler. An empty reply, data.success false, or any exception (including missing JSON
        // keys) sends FAIL. A successful reply leads to a second request whose listeners send OK
        // or FAIL.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_START);
                //先压缩文件
                CompressImage compress = new CompressImage(filePath);
                // Bounds are 100dp per side, passed through dip2px. Compression runs before the
                // upload reads filePath.
                compress.compressImage(GlobalInfo.getInstance().dip2px(100),GlobalInfo.getInstance().dip2px(100));
                String url = GlobalInfo.getInstance().getDomain() + "my/uploadHeadPic";

                try {
                    String result = UploadRequest.sendToAliOSS(url, filePath);
                    Debuger.printfLog(result);
                    if (!TextUtils.isEmpty(result)){
                        JSONObject jsonObject = new JSONObject(result);
                        // The reply must look like
                        // {"data":{"success":true,"commentPicName":"x.jpg"}}. That example leads
                        // to a GET of my/updateHeadPic?headPicUrl=x.jpg.
                        boolean success = jsonObject.getJSONObject("data").getBoolean("success");
                        if (success){
                            String headUrl = jsonObject.getJSONObject("data").getString("commentPicName");
                            JSONObject headPicParam = new JSONObject();
                            headPicParam.put("headPicUrl", headUrl);
                            // The picture name travels in the query string of a GET, and the JSON
                            // body argument is null.
                            PostRequestHelper.postJsonInfo(Request.Method.GET, "my/updateHeadPic?headPicUrl=" + headUrl,
                                    new UpdateHeadPicReaderListener(),
                                    null,
                                    new UpdateHeadPicRequestErrorListener(PersonalInfoFragment.this.getActivity()));
                        }else{
                            mHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_FAIL);
                        }
                    }else{
                        mHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_FAIL);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_FAIL);
                }
            }
        }).start();
    }

    private void showProgress() {
        // One dialog is reused across uploads. It cannot be cancelled by back or by touching
        // outside, so it closes only on an OK or FAIL message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在上传头像...");
        mProgressDialog.setTitle("");
        mProgressDialog.show();
    }

    private void dismissDialog(){
        // Does nothing when no dialog was created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    public class UpdateHeadPicReaderListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                // A non-zero parse result means the server refused the new picture: its message is
                // shown and FAIL closes the dialog. Zero sends OK.
                if (baseParser.parse(response) != 0) {
                    baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
                    mHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_FAIL);
                } else {
                    mHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_OK);
                }
            } catch (Exception ex) {
            }
        }
    }

    private class UpdateHeadPicRequestErrorListener extends VolleyResponseErrorListener{
        public UpdateHeadPicRequestErrorListener(Context cont){
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The base listener handles the Volley error first. FAIL then closes the progress
            // dialog, which would otherwise stay open because it cannot be cancelled.
            super.onErrorResponse(volleyError);
            mHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_FAIL);
        }
    }

    public class ConfirmResponseListener implements Response.Listener<JSONObject>{
        @Override
        public void onResponse(JSONObject response){
            try{
                PersonalInfoFragment fragment = PersonalInfoFragment.mFragment;
                BaseCommDataParser baseParser = new BaseCommDataParser();
                // On a non-zero code, the server message is shown in a box and the shared profile
                // stays unchanged.
                if (baseParser.parse(response) != 0) {
                    baseParser.getErrorCode();
                    InformationBox.getInstance().showBox(fragment.getActivity(), baseParser.getMessage());
                } else {
                    String showInfo = fragment.getString(R.string.account_user_confirm_ok);
                    InformationBox.getInstance().Toast(fragment.getActivity(), showInfo);

                    // On success the working copy becomes the shared profile, so the new nickname
                    // is visible to other screens from here on.
                    PersonalCenterFragment.UserInfo.getInstance().copy(fragment.getEditUserInfo());

                    fragment.updateNiceName();
                    // This getActivity belongs to the fragment that created the listener, while
                    // the lines above go through the static mFragment.
                    getActivity().finish();

                    //更新无头像的提示
                    PopupNoUserPhotoTipFragment.NoUserPhotoTipPopupControler.getInstance().loadPhotoInfo();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
