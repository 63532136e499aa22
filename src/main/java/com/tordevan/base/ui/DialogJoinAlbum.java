/*
 * Dialog for adding a post to one of the user's albums. showDialog fetches the album list from
 * /userAlbums and shows the dialog only once the response parses with code 0. The parsed albums
 * then fill a RecyclerView. Tapping an album name copies the typed reason into the shared
 * DialogAlbumBean and commits through AddAlbumFragment.commitJoinAlbum. On success it hides the
 * keyboard, dismisses and calls the caller's callback. The create row instead dismisses and opens
 * the album-creation screen with the post details and reason. The static parse helpers turn album
 * JSON into AlbumBean records.
 */
package com.tordevan.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tordevan.AddAlbumFragment;
import com.tordevan.R;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.solovyev.android.views.llm.LinearLayoutManager;

public class DialogJoinAlbum extends Dialog {

    private RecyclerView mRecyclerView;
    private ImageView mImageView;
    private EditText mJoinReason;
    private View mClose;
    private View mCreateAlbum;

    /**
     * AlbumAdapter holds this same list object, so showDialog refills it in place and only needs
     * notifyDataSetChanged.
     */
    private List<AlbumBean> mAlbumList = new ArrayList<>();
    private DialogAlbumBean mDialogAlbumBean;
    private AlbumAdapter mAlbumAdapter;

    private AddAlbumFragment.OnJoinAlbumSuccessCallback mJoinAlbumSuccessCallback = null;

    /**
     * dialogAlbumBean must be non-null because initView reads its imageUrl at once. The callback
     * may be null.
     */
    public DialogJoinAlbum(Context context, DialogAlbumBean dialogAlbumBean, AddAlbumFragment.OnJoinAlbumSuccessCallback joinAlbumSuccessCallback) {
        super(context, R.style.MyDialogTheme);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        this.mDialogAlbumBean = dialogAlbumBean;
        this.mJoinAlbumSuccessCallback = joinAlbumSuccessCallback;

        Window win = getWindow();
        // Zero decor padding with WRAP_CONTENT width and height sizes the window to the inflated
        // content, centred and animated with PopupAnimation.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.PopupAnimation;
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);

        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_join_album, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_join_album);
        mCreateAlbum = view.findViewById(R.id.layout_create_album);
        mImageView = (ImageView) view.findViewById(R.id.img_join_album);
        mJoinReason = (EditText) view.findViewById(R.id.et_join_album_reason);
        mClose = view.findViewById(R.id.img_join_album_close);
        int imageWidth = GlobalInfo.getInstance().dip2px(86);
        // The post image is shown 86dp square, with the default image colour as placeholder.
        ImageLoaderUtils.loadImage(mImageView, mDialogAlbumBean.imageUrl, R.color.default_image_color, new Point(imageWidth, imageWidth));
        int toastWidth = GlobalInfo.getInstance().dip2px(28);
        // Appends size parameters to the image URL: with toastWidth 84 the suffix is
        // @84w_84h_90Q_1e.src. The variant is requested with no listener, so nothing here uses the
        // result.
        String toastImageUrl = mDialogAlbumBean.imageUrl + '@' + toastWidth + "w_" + toastWidth + "h_90Q_1e.src";
        ImageLoader.getInstance().loadImage(toastImageUrl, new ImageSize(toastWidth, toastWidth), null);

        // 列表
        mRecyclerView.setHasFixedSize(true);
        // This LinearLayoutManager comes from the org.solovyev library, not the support library.
        LinearLayoutManager manager=new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(manager);

        //分割线
        RecyclerView.ItemDecoration divider=new HorizontalDividerItemDecoration.Builder(getContext())
                .color(R.color.style_devider_line_color)
                .size(1) .build();
        mRecyclerView.addItemDecoration(divider);

        mAlbumAdapter = new AlbumAdapter(getContext(), mAlbumList);
        mRecyclerView.setAdapter(mAlbumAdapter);

        // 关闭
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 创建新收藏单
        mCreateAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before navigating. The bundle carries isModify false,
                // the post fields, the reason typed so far and the image URL.
                dismiss();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isModify", false);
                bundle.putString("postId", mDialogAlbumBean.postId);
                bundle.putString("postType", mDialogAlbumBean.postType);
                bundle.putString("reason", mJoinReason.getText().toString());
                bundle.putString("imageUrl", mDialogAlbumBean.imageUrl);
                UIHelper.gotoCreateAlbum(getContext(), bundle);
            }
        });

        // 收藏点击事件
        mAlbumAdapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position, AlbumBean albumBean) {
                // The reason is copied into the shared bean at tap time, so the commit sends the
                // text as it is at that moment.
                mDialogAlbumBean.reason = mJoinReason.getText().toString();
                AddAlbumFragment.commitJoinAlbum(getContext(), mDialogAlbumBean, albumBean, new AddAlbumFragment.OnJoinAlbumSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        // The outer callback runs only after a successful commit and after this
                        // dialog is dismissed.
                        GlobalInfo.getInstance().hideSoftInput(getContext(),mJoinReason);
                        dismiss();
                        if (mJoinAlbumSuccessCallback != null) {
                            mJoinAlbumSuccessCallback.onSuccess();
                        }
                    }
                });
            }
        });

        setContentView(view);
    }

    public void showDialog() {
        // 收藏号列表
        String url= "/userAlbums";
        InformationBox.getInstance().showLoadingDialog(getContext());
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jResObj) {
                // The loading indicator closes as soon as a response arrives, before parsing, so
                // it is gone even if parsing throws.
                InformationBox.getInstance().dismissLoadingDialog();
                try {
                    BaseCommDataParser baseParser=new BaseCommDataParser();
                    // Code 0 means success here: the album list is replaced and the dialog is
                    // shown. Any other code shows the server message as a toast, and the dialog
                    // stays hidden.
                    if(baseParser.parse(jResObj)==0){
                        JSONArray jsonArray= jResObj.getJSONObject("data").getJSONArray("albums");
                        List<AlbumBean> albumBeens = parseAlbumsData(jsonArray);
                        mAlbumList.clear();
                        mAlbumList.addAll(albumBeens);
                        mAlbumAdapter.notifyDataSetChanged();
                        show();
                    }
                    else{
                        baseParser.getErrorCode();
                        String msg = baseParser.getMessage();
                        InformationBox.getInstance().Toast(getContext(),msg);
                    }
                } catch (Exception e) {
                    // A missing data or albums key ends up here: the error is only printed, and
                    // the dialog is not shown.
                    e.printStackTrace();
                }
            }
        },null);
    }

    public static class AlbumBean extends ItemViewTypeHelperManager.ItemViewData{
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_ADD_ALBUM = 1;

        public String name;
        public String desc;
        public String coverUrl;
        public String id;
        public List<String> pictures;
        /**
         * parseAlbum never sets showType, so parsed albums are always TYPE_NORMAL.
         */
        public int showType = TYPE_NORMAL;
    }

    public static class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder>{

        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Held by reference, not copied. setDatas swaps it for another list, and after that,
         * changes to the dialog's mAlbumList no longer reach this adapter.
         */
        private List<AlbumBean> mAlbumBeans;
        private OnItemClickListener mOnItemClickListener;

        public AlbumAdapter(Context context, List<AlbumBean> albumBeans) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
            this.mAlbumBeans = albumBeans;
        }

        public interface OnItemClickListener {
            void itemClick(int position, AlbumBean albumBean);
        }
        public void setOnItemClickListener(OnItemClickListener listener){
            this.mOnItemClickListener = listener;
        }
        public void setDatas(List<AlbumBean> list) {
            this.mAlbumBeans = list;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(mInflater.inflate(R.layout.item_dialog_album_list, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            // The listener captures the position and bean as they were at bind time. It is
            // attached only to the name text, not the whole row.
            final AlbumBean albumBean = mAlbumBeans.get(i);
            viewHolder.name.setText(albumBean.name);
            viewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.itemClick(i, albumBean);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAlbumBeans.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView name;

            public ViewHolder(View itemView) {
                super(itemView);

                name = (TextView) itemView.findViewById(R.id.text_name);
            }
        }

    }

    /**
     * Entries for which parseAlbum returns null are skipped. An exception, such as from a
     * non-object entry or a null array, stops the loop and returns the albums parsed so far,
     * possibly an empty list.
     */
    public static List<AlbumBean> parseAlbumsData(JSONArray array) {
        List<AlbumBean> beens = new ArrayList<>();
        int len = 0;
        try {
            len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject object = array.getJSONObject(i);
                AlbumBean albumBean = parseAlbum(object);
                if(albumBean != null) {
                    beens.add(albumBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return beens;
    }

    /**
     * Expects each entry shaped like {"album":{desc,name,id,coverUrl},"pictures":[...]}, and any
     * missing album field makes the whole entry null. A missing or null pictures key leaves
     * pictures null, while e.g. ["a","b"] gives a two-element list.
     */
    public static AlbumBean parseAlbum(JSONObject jsonObject){
        AlbumBean albumBean = null;

        try {
            albumBean = new AlbumBean();
            JSONObject object = jsonObject.getJSONObject("album");
            albumBean.desc = object.getString("desc");
            albumBean.name = object.getString("name");
            albumBean.id = object.getString("id");
            albumBean.coverUrl = object.getString("coverUrl");
            if (jsonObject.isNull("pictures")){
                return albumBean;
            }
            JSONArray array = jsonObject.getJSONArray("pictures");

            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String str = array.getString(i);
                list.add(str);
            }
            albumBean.pictures = list;
        } catch (Exception e) {
            albumBean = null;
            e.printStackTrace();
        }

        return albumBean;
    }

    /**
     * imageUrl must be set before the dialog is built. reason is overwritten from the text field
     * whenever an album is tapped.
     */
    public static class DialogAlbumBean {
        public String imageUrl;
        public String postId;
        public String postType;
        public String reason;
    }
}
