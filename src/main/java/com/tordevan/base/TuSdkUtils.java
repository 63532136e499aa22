/*
 * Wraps three TuSdk flows and reports their results to one TuSdkCallBack: album pick then
 * multi-edit, camera capture, and avatar capture. The album flow chains two components: the
 * album's completion calls openEditMultiple. That method launches the edit component from the
 * returned fragment or from the activity kept in componentHelper. Each sub-editor is set to save
 * into album "vmei". componentHelper is shared state that the album and camera entry points
 * overwrite on every call.
 */
package com.tordevan.base;

import android.app.Activity;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuAvatarComponent;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.components.TuEditMultipleComponentOption;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.impl.components.edit.TuEditCuterOption;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleOption;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;
import org.lasque.tusdk.impl.components.filter.TuEditAdjustOption;
import org.lasque.tusdk.impl.components.filter.TuEditApertureOption;
import org.lasque.tusdk.impl.components.filter.TuEditFilterOption;
import org.lasque.tusdk.impl.components.filter.TuEditSharpnessOption;
import org.lasque.tusdk.impl.components.filter.TuEditSkinOption;
import org.lasque.tusdk.impl.components.filter.TuEditVignetteOption;
import org.lasque.tusdk.impl.components.sticker.TuEditStickerOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

/**
 * TuSdk相关方法的封装
 */
public class TuSdkUtils {
    /**
     * May be null; every place that forwards a result checks it first.
     */
    private TuSdkCallBack mCallBack = null;
    /**
     * openEditMultiple reads its activity when the album returns no fragment, so it relies on
     * showEditMultipleComponent having set it.
     */
    private TuSdkHelperComponent componentHelper;

    public TuSdkUtils(TuSdkCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * 图片编辑
     *
     * @param activity
     */
    public void showEditMultipleComponent(final Activity activity) {
        if (activity != null) {
            // Stored before the album opens, so the later edit step can still reach the activity.
            componentHelper = new TuSdkHelperComponent(activity);
            TuSdkGeeV1.albumCommponent(activity, new TuSdkComponent.TuSdkComponentDelegate() {
                @Override
                public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                    openEditMultiple(result, error, lastFragment);
                }
            }).showComponent();
        }
    }

    /**
     * 编辑图片
     *
     * @param result
     * @param error
     * @param lastFragment
     */
    private void openEditMultiple(TuSdkResult result, Error error, TuFragment lastFragment) {
        // A cancelled or failed album pick stops here and the callback is never called.
        if (result != null && error == null) {
            TuSdkComponent.TuSdkComponentDelegate delegate = new TuSdkComponent.TuSdkComponentDelegate() {
                @Override
                public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                    if (mCallBack != null) {
                        mCallBack.onTuSdkCommonpentResult(result, error);
                    }
                }
            };

            TuEditMultipleComponent component;
            // The editor is launched from the album's last fragment when there is one, otherwise
            // from the stored activity.
            if (lastFragment == null) {
                component = TuSdkGeeV1.editMultipleCommponent(componentHelper.activity(), delegate);
            } else {
                component = TuSdkGeeV1.editMultipleCommponent(lastFragment, delegate);
            }
            // A new option object is built on each call, so settings never carry over between
            // sessions.
            TuEditMultipleComponentOption mComponentOption = new TuEditMultipleComponentOption();

            // Each of the nine sub-editor options below gets the same three settings: remove temp
            // files, save to the album, and use the album name "vmei".
            TuEditAdjustOption editAdjustOption = mComponentOption.editAdjustOption();
            editAdjustOption.setAutoRemoveTemp(true);
            editAdjustOption.setSaveToAlbum(true);
            editAdjustOption.setSaveToAlbumName("vmei");

            TuEditApertureOption editApertureOption = mComponentOption.editApertureOption();
            editApertureOption.setAutoRemoveTemp(true);
            editApertureOption.setSaveToAlbum(true);
            editApertureOption.setSaveToAlbumName("vmei");

            TuEditCuterOption editCuterOption = mComponentOption.editCuterOption();
            editCuterOption.setAutoRemoveTemp(true);
            editCuterOption.setSaveToAlbum(true);
            editCuterOption.setSaveToAlbumName("vmei");

            TuEditFilterOption editFilterOption = mComponentOption.editFilterOption();
            editFilterOption.setAutoRemoveTemp(true);
            editFilterOption.setSaveToAlbum(true);
            editFilterOption.setSaveToAlbumName("vmei");

            TuEditMultipleOption editMultipleOption = mComponentOption.editMultipleOption();
            editMultipleOption.setAutoRemoveTemp(true);
            editMultipleOption.setSaveToAlbum(true);
            editMultipleOption.setSaveToAlbumName("vmei");

            TuEditSharpnessOption editSharpnessOption = mComponentOption.editSharpnessOption();
            editSharpnessOption.setAutoRemoveTemp(true);
            editSharpnessOption.setSaveToAlbum(true);
            editSharpnessOption.setSaveToAlbumName("vmei");

            TuEditSkinOption editSkinOption = mComponentOption.editSkinOption();
            editSkinOption.setAutoRemoveTemp(true);
            editSkinOption.setSaveToAlbum(true);
            editSkinOption.setSaveToAlbumName("vmei");

            TuEditStickerOption editStickerOption = mComponentOption.editStickerOption();
            editStickerOption.setAutoRemoveTemp(true);
            editStickerOption.setSaveToAlbum(true);
            editStickerOption.setSaveToAlbumName("vmei");

            TuEditVignetteOption editVignetteOption = mComponentOption.editVignetteOption();
            editVignetteOption.setAutoRemoveTemp(true);
            editVignetteOption.setSaveToAlbum(true);
            editVignetteOption.setSaveToAlbumName("vmei");

            // Options are attached before showComponent so the editor opens with them.
            component.setComponentOption(mComponentOption);
            // The album result's image, database info and temp file feed the editor, and
            // auto-dismiss closes it when editing completes.
            component.setImage(result.image)
                    .setImageSqlInfo(result.imageSqlInfo)
                    .setTempFilePath(result.imageFile)
                    .setAutoDismissWhenCompleted(true)
                    .showComponent();
        }

    }

    /**
     * 图片拍摄
     *
     * @param activity
     */
    public void showCameraComponent(Activity activity) {
        // 保存照片开关设置
        if (activity != null && !CameraHelper.showAlertIfNotSupportCamera(activity)) {
            // Reached only when the activity is non-null and the camera-support check returns
            // false.
            TuCameraOption option = new TuCameraOption();
            option.setSaveToAlbum(true);
            option.setSaveToAlbumName("vmei");
            option.setEnableFilters(true);
            option.setShowFilterDefault(true);
            option.setEnableFilterConfig(true);
            option.setSaveLastFilter(false);
            option.setAutoSelectGroupDefaultFilter(true);
            option.setEnableFiltersHistory(true);
            option.setDisplayFiltersSubtitles(true);
            option.setEnableLongTouchCapture(true);

            // The fragment comes from the configured option and gets its delegate before it is
            // presented.
            TuCameraFragment fragment = option.fragment();
            fragment.setDelegate(new CameraFragmentDelegate());
            // Replaces any helper left by an earlier album flow.
            componentHelper = new TuSdkHelperComponent(activity);
            componentHelper.presentModalNavigationActivity(fragment, true);
        }
    }

    /**
     * 头像拍摄
     *
     * @param activity
     */
    public void showEditAvatarComponent(Activity activity) {
        if (activity != null) {
            // The avatar result goes straight to the callback, with no edit step chained after it.
            TuAvatarComponent avatarComponent = TuSdkGeeV1.avatarCommponent(activity, new TuSdkComponent.TuSdkComponentDelegate() {
                @Override
                public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                    if (mCallBack != null) {
                        mCallBack.onTuSdkCommonpentResult(result, error);
                    }
                }
            });

            // Only the camera and turn-and-cut options are changed; the other avatar sub-options
            // keep their defaults.
            TuCameraOption cameraOption = avatarComponent.componentOption().cameraOption();
            cameraOption.setSaveToAlbumName("vmei");
            cameraOption.setSaveToAlbum(true);

            TuEditTurnAndCutOption editTurnAndCutOption = avatarComponent.componentOption().editTurnAndCutOption();
            editTurnAndCutOption.setSaveToAlbum(true);
            editTurnAndCutOption.setAutoRemoveTemp(true);
            editTurnAndCutOption.setSaveToAlbumName("vmei");

            avatarComponent.setAutoDismissWhenCompleted(true)
                    .showComponent();
        }
    }

    /**
     * On a successful capture it forwards the result with a null error and closes the camera. On a
     * component error it forwards the error but leaves the fragment open.
     */
    private class CameraFragmentDelegate implements TuCameraFragment.TuCameraFragmentDelegate {

        @Override
        public void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result) {
            if (mCallBack != null) {
                mCallBack.onTuSdkCommonpentResult(result, null);
            }
            // These run after the callback returns, so the callback runs while the camera screen
            // is still up.
            fragment.hubDismissRightNow();
            fragment.dismissActivityWithAnim();
        }

        @Override
        public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result) {
            return false;
        }

        @Override
        public void onTuAlbumDemand(TuCameraFragment fragment) {
        }

        @Override
        public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
            // The fragment is not dismissed here.
            if (mCallBack != null) {
                mCallBack.onTuSdkCommonpentResult(result, error);
            }
        }
    }

    /**
     * 业务回调
     */
    public interface TuSdkCallBack {
        /**
         * Called from all three flows; error is null for a successful camera capture.
         */
        void onTuSdkCommonpentResult(TuSdkResult result, Error error);
    }

}
