/*
 * Shows a form for creating a new album or editing an existing one. The mode and starting values
 * are read from the fragment arguments in onCreate, before initView fills the fields. The title
 * bar's right view checks the name and posts JSON to album/add or album/update. Both replies go to
 * mCreateAlbumResponse, which either files a pending post into the newly made album through
 * commitJoinAlbum or broadcasts the change and finishes the activity. In edit mode a delete row
 * asks for confirmation, sends a GET to album/delete and broadcasts the removal. commitJoinAlbum
 * and assemblePostParamsByJSONObject are static, so other screens can file a post into an album
 * without this fragment.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.CommonDialogView;
import com.tordevan.base.ui.DialogJoinAlbum;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.NewCommonTitleBar;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class AddAlbumFragment extends BaseFragment.BaseFragmentWithStatistics {

    private NewCommonTitleBar mTitleBar;
    private EditText mEtDesc;
    private EditText mEtName;

    /**
     * Set once in onCreate and false when there are no arguments or the flag is absent; it picks
     * the request URL, the title, whether the delete row shows, and the success toast and
     * broadcast.
     */
    private boolean mIsModify = false;
    /**
     * mDefaultName, mDefaultDesc and mAlbumId are only filled in edit mode; the delete
     * confirmation uses mDefaultName, so it shows the name passed in even after the name field is
     * edited.
     */
    private String mDefaultName;
    private String mDefaultDesc;
    private String mAlbumId;
    private View mDelete;
    /**
     * The post fields are only filled in add mode; when both mPostId and mPostType are non-empty,
     * a successful create also files that post into the new album.
     */
    private String mPostId;
    private String mPostType;
    private String mReason;
    private String mImageUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();

        // Without arguments every field keeps its default, which means add mode with no post to
        // file.
        if (data != null) {
            mIsModify = data.getBoolean("isModify", false);
            if (mIsModify) {
                mDefaultName = data.getString("name");
                mDefaultDesc = data.getString("desc");
                mAlbumId = data.getString("id");
            } else {
                mPostId = data.getString("postId");
                mPostType = data.getString("postType");
                mReason = data.getString("reason");
                mImageUrl = data.getString("imageUrl");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // setRootView must run before initView, because initView looks up every child view through
        // mRootView.
        View v = inflater.inflate(R.layout.fragment_add_album, container, false);
        setRootView(v);
        initView();
        return v;
    }

    private void initView() {
        mTitleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.titlebar_add_album);
        mEtDesc = (EditText) mRootView.findViewById(R.id.et_album_desc);
        mEtName = (EditText) mRootView.findViewById(R.id.et_album_name);
        mDelete = mRootView.findViewById(R.id.layout_delete_album);
        // Edit mode prefills the fields from the arguments, while add mode hides the delete row,
        // so deleteAlbum can only be reached when an album id was passed.
        if (mIsModify) {
            mEtName.setText(mDefaultName);
            mEtDesc.setText(mDefaultDesc);
            mTitleBar.getTitle().setText(getString(R.string.modify_album));
            mDelete.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.getTitle().setText(getString(R.string.add_album));
            mDelete.setVisibility(View.GONE);
        }
        mTitleBar.getRightView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is required and the description may be empty; an empty name only shows
                // a toast and sends nothing.
                String name = mEtName.getText().toString();
                String desc = mEtDesc.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    if (mIsModify) {
                        String url = "album/update";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("name", name);
                            jsonObject.put("desc", desc);
                            // The album id tells the server which record to overwrite; the add
                            // request sends only name and desc.
                            jsonObject.put("id", mAlbumId);
                            // The loading dialog opens just before the request and is closed by
                            // mCreateAlbumResponse, or by commitJoinAlbum's listener when the
                            // reply leads to filing a post.
                            InformationBox.getInstance().showLoadingDialog(getActivity());
                            PostRequestHelper.postJsonInfo(Request.Method.POST, url,
                                    mCreateAlbumResponse,
                                    jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        String url = "album/add";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("name", name);
                            jsonObject.put("desc", desc);
                            InformationBox.getInstance().showLoadingDialog(getActivity());
                            PostRequestHelper.postJsonInfo(Request.Method.POST, url,
                                    mCreateAlbumResponse,
                                    jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    InformationBox.getInstance().Toast(getActivity(),
                            getString(R.string.create_album_not_input_name));
                }

            }
        });
        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final CommonDialogView dialogView = new CommonDialogView(getActivity());
                // The delete_album_confirm string takes the album name as its single format
                // argument.
                dialogView.setContent(String.format(getString(R.string.delete_album_confirm),
                        mDefaultName));
                // Here the positive button is the cancel choice and only dismisses the dialog,
                // while the negative button carries the delete action.
                dialogView.setPositiveButton(getString(R.string.cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                    }
                });
                dialogView.setNegativeButton(getString(R.string.delete), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteAlbum();
                    }
                });
                dialogView.show();

            }
        });

    }

    private void deleteAlbum() {
        // The id travels in the query string of a GET request, so no JSON body is passed to
        // postJsonInfo.
        String url = "/album/delete?id=" + mAlbumId;
        PostRequestHelper.postJsonInfo(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean isSuccess = response.getBoolean("success");

                            // On success, listeners get the delete broadcast, a toast confirms,
                            // and the hosting activity finishes; on failure the server's msg text
                            // is toasted and the screen stays open.
                            if (isSuccess) {
                                sendAlbumDeleteAction();
                                InformationBox.getInstance().Toast(getActivity(),
                                        getString(R.string.delete_album_success));
                                getActivity().finish();
                            } else {
                                String msg = response.getString("msg");

                                InformationBox.getInstance().Toast(getActivity(), msg);
                            }
                        } catch (Exception e) {
                            // A reply that lacks success, or lacks msg on failure, ends here with
                            // no toast.
                            e.printStackTrace();
                        }
                    }
                }, null, mDialogLoadingDataView);
    }

    /**
     * Handles replies to both album/add and album/update, so it checks the post fields and
     * mIsModify to decide what success leads to.
     */
    private Response.Listener<JSONObject> mCreateAlbumResponse = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            try {
                boolean isSuccess = response.getBoolean("success");

                if (isSuccess) {

                    // This branch is only reachable in add mode, because the post fields stay null
                    // in edit mode and TextUtils.isEmpty treats null as empty.
                    if (!TextUtils.isEmpty(mPostId) && !TextUtils.isEmpty(mPostType)) {
                        try {
                            // Reads the new album id from data.album.id of the reply, while the
                            // album name below comes from the name field rather than from the
                            // reply.
                            String id = response.getJSONObject("data").getJSONObject("album")
                                    .getString("id");
                            DialogJoinAlbum.DialogAlbumBean dialogAlbumBean = new DialogJoinAlbum.DialogAlbumBean();
                            dialogAlbumBean.postType = mPostType;
                            dialogAlbumBean.postId = mPostId;
                            dialogAlbumBean.imageUrl = mImageUrl;
                            dialogAlbumBean.reason = mReason;

                            DialogJoinAlbum.AlbumBean albumBean = new DialogJoinAlbum.AlbumBean();
                            albumBean.id = id;
                            albumBean.name = mEtName.getText().toString();

                            // The post is filed under the new album, and the activity only
                            // finishes when that second request reports success.
                            commitJoinAlbum(
                                    getActivity(), dialogAlbumBean, albumBean,
                                    new OnJoinAlbumSuccessCallback() {

                                        @Override
                                        public void onSuccess() {
                                            getActivity().finish();
                                        }
                                    }
                                    );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning here skips the create broadcast, the toast and the dismiss at
                        // the end; the listener inside commitJoinAlbum dismisses the loading
                        // dialog instead.
                        return;
                    }

                    // The broadcast carries the id, name and desc as returned by the server rather
                    // than the typed text, so receivers see the stored values.
                    JSONObject albumJson = response.getJSONObject("data").getJSONObject("album");
                    String id = albumJson.getString("id");
                    String name = albumJson.getString("name");
                    String desc = albumJson.getString("desc");

                    if (mIsModify) {
                        sendAlbumUpdateAction(id, name, desc);
                        InformationBox.getInstance().Toast(getActivity(),
                                getString(R.string.modify_album_success));
                    } else {
                        sendAlbumCreateAction(id, name, desc);
                        InformationBox.getInstance().Toast(getActivity(),
                                getString(R.string.create_album_success));
                    }

                    getActivity().finish();
                } else {
                    String msg = response.getString("msg");

                    InformationBox.getInstance().Toast(getActivity(), msg);
                }
                // Dismissed after both success and failure; a parse error is caught below and
                // dismisses it too, so the dialog never stays up after a reply.
                InformationBox.getInstance().dismissLoadingDialog();
            } catch (Exception e) {
                InformationBox.getInstance().dismissLoadingDialog();
                e.printStackTrace();
            }
        }
    };

    /**
     * Static, so it only needs a Context; the two beans must be non-null, and callback may be
     * null.
     */
    public static void commitJoinAlbum(final Context context,
            final DialogJoinAlbum.DialogAlbumBean dialogAlbumBean, final DialogJoinAlbum.AlbumBean albumBean,
            final OnJoinAlbumSuccessCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("postId", dialogAlbumBean.postId);
            jsonObject.put("postType", dialogAlbumBean.postType);

            // Only the reason is URL-encoded, because it is free text placed in the query string;
            // for example, a reason of "so cute" is sent as "so+cute".
            jsonObject.put("reason", URLEncoder.encode(dialogAlbumBean.reason, "utf-8"));
            // albumIds receives a single album id here.
            jsonObject.put("albumIds", albumBean.id);
            // The fields are turned into a query string on the URL, and no JSON body is passed to
            // postJsonInfo.
            PostRequestHelper.postJsonInfo(Request.Method.POST,
                    assemblePostParamsByJSONObject(
                            "beauty/post/collect/add",
                            jsonObject),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Closes any loading dialog the caller opened, whatever the outcome,
                            // before the reply is parsed.
                            InformationBox.getInstance().dismissLoadingDialog();
                            try {
                                boolean isSuccess = response.getBoolean("success");
                                if (isSuccess) {
                                    // The toast shows the post image and the album name, and
                                    // tapping it opens the detail page of that album.
                                    InformationBox.showJoinAlbumToast(context,
                                            dialogAlbumBean.imageUrl, albumBean.name,
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    UIHelper.gotoAlbumDetail(v.getContext(),
                                                            albumBean.id, albumBean.name);
                                                }
                                            });
                                    // The callback runs only on success, after the toast; on
                                    // failure the server's msg is toasted instead.
                                    if (callback != null)
                                        callback.onSuccess();
                                    PopupNoUserPhotoTipFragment.NoUserPhotoTipPopupControler
                                            .getInstance().popupIfNeeded(context);
                                } else {
                                    String msg = response.getString("msg");
                                    InformationBox.getInstance().Toast(context, msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the fixed name albumAddAndEdit to the statistics base class, the same for add and
     * edit modes.
     */
    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        BaseFragment.ReportParam rp = new BaseFragment.ReportParam();
        rp.mName = "albumAddAndEdit";
        return rp;
    }

    /**
     * Builds url?k1=v1&k2=v2 from the keys in the order keys() yields them; for example, url "a/b"
     * with x=1 and y=2 gives "a/b?x=1&y=2", and an empty object returns the url unchanged. Values
     * are appended raw, so callers must encode text that may hold & or =. If getString throws, the
     * pairs already appended are kept and that partial string is returned.
     */
    public static String assemblePostParamsByJSONObject(String url, JSONObject jsonObject) {
        StringBuffer result = new StringBuffer();
        result.append(url);
        try {
            Iterator<String> iterator = jsonObject.keys();
            if (iterator != null) {
                int index = 0;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Only the first pair is preceded by ?, and each later pair by &.
                    if (index == 0) {
                        result.append("?");
                    } else {
                        result.append("&");
                    }
                    result.append(key + "="
                            + jsonObject.getString(key));
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Lets callers of commitJoinAlbum react once the post has been filed successfully.
     */
    public static interface OnJoinAlbumSuccessCallback {
        public void onSuccess();
    }

    /**
     * These action strings link this screen to the receivers of album changes; every broadcast
     * carries albumId, and update and create also carry name and desc.
     */
    public static final String ACTION_ALBUM_DETAIL_UPDATE_ALBUM = "action_album_detail_update_album";
    public static final String ACTION_ALBUM_DETAIL_CREATE_ALBUM = "action_album_detail_create_album";
    public static final String ACTION_ALBUM_DETAIL_DELETE_ALBUM = "action_album_detail_delete_album";

    /**
     * 删除画集后发送广播
     */
    public void sendAlbumDeleteAction() {
        // The delete broadcast carries only albumId, taken from the fragment arguments.
        Intent i = new Intent();
        i.setAction(ACTION_ALBUM_DETAIL_DELETE_ALBUM);
        i.putExtra("albumId", mAlbumId);
        getActivity().sendBroadcast(i);
    }

    /**
     * 修改画集后发送广播
     */
    public void sendAlbumUpdateAction(String id, String name, String desc) {
        Intent i = new Intent();
        i.setAction(ACTION_ALBUM_DETAIL_UPDATE_ALBUM);
        i.putExtra("albumId", id);
        i.putExtra("name", name);
        i.putExtra("desc", desc);
        getActivity().sendBroadcast(i);
    }

    /**
     * 新增画集后发送广播
     */
    public void sendAlbumCreateAction(String id, String name, String desc) {
        Intent i = new Intent();
        i.setAction(ACTION_ALBUM_DETAIL_CREATE_ALBUM);
        i.putExtra("albumId", id);
        i.putExtra("name", name);
        i.putExtra("desc", desc);
        getActivity().sendBroadcast(i);
    }
}
