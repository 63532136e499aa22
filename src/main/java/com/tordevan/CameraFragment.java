/*
 * Takes a new photo with the system camera and hands its folder to the publisher's photo page. A
 * click inserts an empty image row in the media store and passes its URI to the camera. mPhotoUri
 * is kept across recreation so onActivityResult can find that row again. It deletes the row if the
 * capture is cancelled. Otherwise it resolves the file path, switches the pager to page 0 and has
 * the crop page show that folder.
 */
package com.tordevan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ModuleActivity;

import java.io.File;

/**
 * Camera page of the post publisher (PostPublishMainFragment): the camera app takes the photo into
 * the media store, then the photo page opens on that photo's folder for cropping.
 */
public class CameraFragment extends BaseFragment {

    private static final String KEY_PHOTO_URI = "photo_uri";

    private Uri mPhotoUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment may be destroyed while the camera app runs; restoring the URI lets
        // onActivityResult still reach the inserted row.
        if (savedInstanceState != null) {
            mPhotoUri = savedInstanceState.getParcelable(KEY_PHOTO_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null URI may be stored; it is then restored as null and onActivityResult returns
        // early.
        outState.putParcelable(KEY_PHOTO_URI, mPhotoUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera, container, false);
        setRootView(v);
        v.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
                // The row is inserted before the camera starts so the camera writes straight into
                // it. If insert returns null, the later result is ignored.
                mPhotoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intent, CropPhotoFragment.REQUEST_CAMERA);
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CropPhotoFragment.REQUEST_CAMERA || mPhotoUri == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // Removes the empty row inserted before capture, so a cancelled shot leaves no blank
            // entry in the media store.
            getActivity().getContentResolver().delete(mPhotoUri, null, null);
            return;
        }
        String path = null;
        // Reads the DATA column, the file path, to find the folder. A null cursor or an empty one
        // leaves path null, and the method stops.
        Cursor cursor = getActivity().getContentResolver().query(mPhotoUri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        if (path == null) {
            return;
        }
        // Page 0 of the publisher is the photo page; it crops only while it is the current page.
        PostPublishMainFragment mainFragment = (PostPublishMainFragment) ((ModuleActivity) getActivity()).getFragment();
        ((ViewPager) mainFragment.getRootView().findViewById(R.id.viewpager_pick_picture)).setCurrentItem(0);
        CropPhotoFragment cropPhotoFragment = mainFragment.getCropPhotoFragment();
        if (cropPhotoFragment != null) {
            // getParent gives the folder: a path ending in DCIM/Camera/IMG_1.jpg gives the folder
            // ending in DCIM/Camera.
            cropPhotoFragment.changeCurrentDir(new File(path).getParent(), null);
        }
    }

    /**
     * Horizontal gaps: the first item gets the space on both sides, the others on the right.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int mSpace;

        public SpaceItemDecoration(int space) {
            mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only adapter position 0 gets a left gap. With space 8, the first item has 8 on both
            // sides and each later item 8 on its right, so the gaps between items are equal.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = mSpace;
            }
            outRect.right = mSpace;
        }
    }
}
