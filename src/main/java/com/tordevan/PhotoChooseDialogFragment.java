/*
 * A small dialog lets the user pick a camera or the album as the avatar source. On API 10 and
 * older it launches the system camera or picker itself. Results go to the target fragment, the
 * parent fragment or the dialog itself, so the caller's onActivityResult can crop them. Newer
 * devices hand off to TuSdk components with the callback given in setPictureCallBack. The camera
 * file path is kept in a static field so the result handler can read it after the dialog is gone,
 * and the crop output always goes to one fixed file.
 */
package com.tordevan;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.TuSdkUtils;
import com.tordevan.base.ui.InformationBox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoChooseDialogFragment extends DialogFragment implements View.OnClickListener{
    /**
     * PersonalInfoFragment.onActivityResult matches results against these request codes.
     */
    public static final int CAMERA_CAPTURE_REQUEST = 10;
    public static final int LOCAL_ALBUM_REQUEST = 9;

    /**
     * Static so the value outlives the dialog. It holds the last path from generateImagePath and
     * is overwritten on each call, including the one in setLocalPhoto.
     */
    private static String mCameraImagePath = null;
    /**
     * Passed unchanged to each TuSdkUtils instance; it stays null if setPictureCallBack was never
     * called.
     */
    private TuSdkUtils.TuSdkCallBack mCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout parameters are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_photo_choose, null);

        TextView shoot = (TextView) view.findViewById(R.id.text_camera);
        TextView album = (TextView) view.findViewById(R.id.text_album);

        shoot.setOnClickListener(this);
        album.setOnClickListener(this);

        //风格修改
        Window window = getDialog().getWindow();
        //背景透明
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //去掉标题
        window.requestFeature(Window.FEATURE_NO_TITLE);
        //去掉阴影
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_camera:
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    setCameraPhoto();
                }else {
                    handleCamera();
                }
                // The dialog closes right after launching. Results go to getResultFragment when a
                // target or parent exists, so they still have a receiver.
                this.dismiss();
                break;
            case R.id.text_album:
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    setLocalPhoto();
                }else {
                    handleAlbum();
                }

                this.dismiss();
                break;
            default:
                break;
        }
    }

    public void setPictureCallBack(TuSdkUtils.TuSdkCallBack callBack){
        mCallBack = callBack;
    }

    private void handleCamera(){
        TuSdkUtils tuSdkUtils = new TuSdkUtils(mCallBack);
        tuSdkUtils.showCameraComponent(getActivity());
    }

    private void handleAlbum(){
        TuSdkUtils tuSdkUtils = new TuSdkUtils(mCallBack);
        tuSdkUtils.showEditMultipleComponent(getActivity());
    }

    private void setCameraPhoto(){
        // With external storage, this creates the parent directories and an empty file at a new
        // timestamped path. It passes that file's Uri as EXTRA_OUTPUT so the camera writes there.
        // If creation throws, the camera is launched without EXTRA_OUTPUT. Without storage, only a
        // toast is shown.
        if (GlobalInfo.hasSdcard()) {
            //启动照相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(generateImagePath());
            try {
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                if(!file.exists()){
                    file.createNewFile();
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }catch (IOException e){
                e.printStackTrace();
            }
            getResultFragment().startActivityForResult(intent, CAMERA_CAPTURE_REQUEST);
        } else {
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.not_sdcard_error));
        }
    }

    private void setLocalPhoto(){
        //启动相册
        if (GlobalInfo.hasSdcard()) {
            File file = new File(generateImagePath());
            try {
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                if(!file.exists()){
                    file.createNewFile();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        } else {
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.not_sdcard_error));
        }

        // The picker is launched in both branches above, even after the no-storage toast.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        getResultFragment().startActivityForResult(intent, LOCAL_ALBUM_REQUEST);
    }

    private Fragment getResultFragment(){
        // Prefers the target fragment, then the parent (the case when shown through a child
        // fragment manager), and falls back to this dialog.
        Fragment fragment = getTargetFragment();
        if (fragment == null){
            fragment = getParentFragment();
        }
        return fragment != null ? fragment : this;
    }

    public static String getImagePath(){
        return mCameraImagePath;
    }

    public static String generateImagePath(){
        // Besides returning the path, this records it for getImagePath.
        mCameraImagePath = TakePhotoPathRecoder.getInstance().generateImagePath();
        return mCameraImagePath;
    }

    public static String getOutputPath(){
        // The same file on every call, so each crop overwrites the previous output.
        return GlobalInfo.getSdImagePath() + "output_image.jpg";
    }

    /**
     * 拍照照片存储路径记录
     */
    public static class TakePhotoPathRecoder{
        private static TakePhotoPathRecoder mInstance = null;
        /**
         * Lazy singleton; the first call creates the instance and later calls return it.
         */
        public static TakePhotoPathRecoder getInstance(){
            if (mInstance == null){
                mInstance = new TakePhotoPathRecoder();
            }
            return mInstance;
        }

        public String generateImagePath(){
            // The name comes from the current time in milliseconds. For example, 1700000000000
            // gives output_image_1700000000000.jpg under the storage image path, and two calls in
            // the same millisecond give the same name.
            long time = System.currentTimeMillis();
            String fileName = String.format("output_image_%d.jpg", time);
            return GlobalInfo.getSdImagePath() + fileName;
        }


        /**
         * Paths added by addImagePath. removeImageFiles deletes each file, then empties the list.
         * getList returns the live list, not a copy.
         */
        private List<String> mImagePathList;

        public TakePhotoPathRecoder(){
            mImagePathList = new ArrayList<String>();
        }

        public void removeImageFiles(){
            for (int i=0; i<mImagePathList.size(); i++){
                String filePath = mImagePathList.get(i);
                Utility.getInstance().deleteFile(filePath);
            }

            mImagePathList.clear();
        }

        public void addImagePath(String imagePath){
            mImagePathList.add(imagePath);
        }

        public List<String> getList(){
            return mImagePathList;
        }


    }

}
