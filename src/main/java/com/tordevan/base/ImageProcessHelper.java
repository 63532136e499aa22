/*
 * Fetches post-creation setup data from the server and stores it locally for later reads.
 * createInit sends a GET request, and its JSON reply goes to InitResponseListener. That listener
 * checks the status with BaseCommDataParser and passes the "data" object to updateData. updateData
 * hands each present key to a saver: the camera start picture is downloaded and its cache file
 * path put into preferences, stickers and tag lists are serialized to JSON strings for GlobalInfo,
 * and a brand tag is attached to the current PostPublishHelper comment. The public getters read
 * those stored values back.
 */
package com.tordevan.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.common.util.ImageUtils;
import com.common.util.MD5Util;
import com.common.util.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tordevan.PictureTagEditItemViewTypeHelper;
import com.tordevan.PostPublishHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;
import com.stickercamera.app.model.Addon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageProcessHelper {

    /**
     * Preferences key under which the saved file path of the downloaded camera start picture is
     * kept.
     */
    public static final String CAMERA_INIT_PICTURE_PATH="camera_init_picture_save_path";
    /**
     * Subdirectory created inside the external or internal cache directory to hold that picture.
     */
    private static String CAMERA_INIT_PICTURE_DIR ="cameraInit";

    /**
     * With productId "42" the URL becomes "beauty/createPost/init?productId=42"; a null or empty
     * productId adds no query. No error listener is passed, so a failed request gets no callback
     * here.
     */
    public static void createInit(Context context,String productId)
    {
        String url = "beauty/createPost/init";
        if(!TextUtils.isEmpty(productId)){
        url += "?productId="+productId;
        }
        PostRequestHelper.postJsonInfo(
                Request.Method.GET,url,
                new InitResponseListener(context),
                null);
   }


     /**
      * Receives the init reply; nothing is stored when the context is null.
      */
     private static class InitResponseListener implements Response.Listener<JSONObject> {

         private Context mContext;
         public InitResponseListener(Context context)
         {
             mContext = context;
         }
         @Override
         public void onResponse(JSONObject response) {

             if(mContext!=null)
             {
                 // A non-zero result from parse counts as failure, and its message is shown as a
                 // toast instead of updating local data.
                 BaseCommDataParser baseParser = new BaseCommDataParser();
                 if(baseParser.parse(response)!= 0)//网络参数错误
                 {
                     InformationBox.getInstance().Toast(mContext,baseParser.getMessage());
                 }else{
                     try
                     {
                          // A missing "data" object throws and is only printed, leaving stored
                          // values unchanged.
                          JSONObject jsonData = response.getJSONObject("data");
                          updateData(jsonData,mContext);
                   }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                 }
             }
         }
     }


    /**
     * Every key is optional and checked with isNull, but all blocks share one try. An exception in
     * one block, for example pidConfig lacking "activityPid", skips every block after it, while
     * saves already done stay.
     */
    private static void updateData(JSONObject jsonData,Context context)//从服务器取到数据，更新本地数据
    {
        try{

            if(!jsonData.isNull("initPicture")){
                String initPicture = jsonData.getString("initPicture");
                saveCameraInitPicture(context,initPicture);
            }

            if(!jsonData.isNull("stickers")){
                JSONArray stickersData = jsonData.getJSONArray("stickers");
                saveStickerData(context,stickersData);
            }

            if(!jsonData.isNull("initContent")){
                String initContent = jsonData.getString("initContent");
                savePostGuideContent(context,initContent);
            }


            if(!jsonData.isNull("addProductTips")){
                String addProductTips = jsonData.getString("addProductTips");
                GlobalInfo.getInstance().saveAddProductTips(context, addProductTips);
            }

            if(!jsonData.isNull("summaryTips")){
                String summaryTips = jsonData.getString("summaryTips");
                GlobalInfo.getInstance().saveSummaryTips(context, summaryTips);
            }

            if(!jsonData.isNull("pidConfig"))
            {
                JSONObject pidConfigJSON = jsonData.getJSONObject("pidConfig");
                // All three ids must be present; a missing one throws before any of them is saved.
                int effectPid = pidConfigJSON.getInt("effectPid");
                int brandPid = pidConfigJSON.getInt("brandPid");
                int activityPid = pidConfigJSON.getInt("activityPid");
                GlobalInfo.getInstance().saveInitBrandPid(context, brandPid);
                GlobalInfo.getInstance().saveInitEffectPid(context, effectPid);
                GlobalInfo.getInstance().saveActivityPid(context, activityPid);
            }

            if(!jsonData.isNull("hotBrands"))
            {
                JSONArray hotBrandsArray = jsonData.getJSONArray("hotBrands");
                // Hot brands get tag type 1, the same type used for the brand tag below, while hot
                // effects get type 0.
                List<PictureTagEditItemViewTypeHelper.PictureTagItemInfo> pictureTagList = getTagList(context,hotBrandsArray,1);
                String hotBrandsInfo = "";
                // getTagList returns null when any entry fails to parse, and then an empty string
                // is saved, replacing earlier hot brands.
                if(pictureTagList!= null)
                {
                    hotBrandsInfo = JSON.toJSONString(pictureTagList);
                }
                GlobalInfo.getInstance().saveHotBrands(context,hotBrandsInfo);
            }

            if(!jsonData.isNull("hotEffects"))
            {
                JSONArray hotEffectsArray = jsonData.getJSONArray("hotEffects");
                List<PictureTagEditItemViewTypeHelper.PictureTagItemInfo> pictureTagList = getTagList(context,hotEffectsArray,0);
                String hotEffectsInfo = "";
                if(pictureTagList!= null)
                {
                    hotEffectsInfo = JSON.toJSONString(pictureTagList);
                }
                GlobalInfo.getInstance().saveHotEffects(context,hotEffectsInfo);
            }


            // The brand tag is applied only while PostPublishHelper holds a comment; otherwise the
            // "brand" key is ignored.
            PostPublishHelper.ProductCommentInfo commentInfo =  PostPublishHelper.getInstance().getCommentInfo();
            if(commentInfo!= null)
            {
                if(!jsonData.isNull("brand"))//取出品牌属性
                {
                    JSONObject brandObject = jsonData.getJSONObject("brand");

                    String name = brandObject.getString("name");
                    int propertyId = brandObject.getInt("propertyId");
                    int valueId = brandObject.getInt("valueId");
                    int tagId = brandObject.getInt("id");
                    // Read as an int and widened to long to match the field type.
                    long propertyValue = brandObject.getInt("propertyValue");

                    PictureTagEditItemViewTypeHelper.PictureTagItemInfo brandInfo = new PictureTagEditItemViewTypeHelper.PictureTagItemInfo();
                    brandInfo.mText = name;
                    brandInfo.mTagType = 1;
                    brandInfo.mPropertyId = propertyId;
                    brandInfo.mValueId = valueId;
                    brandInfo.mTagId = tagId;
                    brandInfo.mPropertyValue = propertyValue;
                    commentInfo.mBrandInfo = brandInfo;


                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Downloads the picture at the given URL, saves it as a JPEG in the cache subdirectory, then
     * records where it ended up.
     */
    private static void saveCameraInitPicture(final Context context,final String path)
    {
        final String saveDir ;
        // Uses the external cache only when external storage is mounted, falling back to the app's
        // internal cache.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            saveDir = (new File(context.getExternalCacheDir(),CAMERA_INIT_PICTURE_DIR)).getAbsolutePath();
        } else {
            saveDir = (new File(context.getCacheDir(),CAMERA_INIT_PICTURE_DIR)).getAbsolutePath();
        }

        ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                // The bitmap is written on a separate thread so the file write does not run inside
                // the loader callback.
                new Thread(){
                    @Override
                    public void run()
                    {
                        try {
                            // The file name is the MD5 of the URL, so loading the same URL again
                            // writes to the same file.
                            String savePath = saveDir+"/"+ MD5Util.getMD5(path) +".jpg";
                            // The path returned by saveToFile, not the requested one, is what gets
                            // stored under CAMERA_INIT_PICTURE_PATH.
                            savePath = ImageUtils.saveToFile(savePath, false, loadedImage);
                            PreferencesUtils.putString(context,CAMERA_INIT_PICTURE_PATH,savePath);
                         } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Turns each sticker entry into an Addon, mapping "icon" to the image URL, and stores the
     * whole list as one JSON string. One entry missing a field throws, so nothing is saved and the
     * previous sticker data stays.
     */
    private static void saveStickerData(Context context,JSONArray stickersData)
    {
        try {
            List<Addon> list = new ArrayList<Addon>();
            for (int i = 0; i < stickersData.length(); i++) {
                JSONObject stickerJSON = stickersData.getJSONObject(i);
                Addon addon = new Addon();
                addon.setId(stickerJSON.getInt("id"));
                addon.setImageUrl(stickerJSON.getString("icon"));
                addon.setName(stickerJSON.getString("name"));
                addon.setPropertyId(stickerJSON.getInt("propertyId"));
                addon.setValueId(stickerJSON.getInt("valueId"));
                list.add(addon);
            }
            GlobalInfo.getInstance().saveStickerData(context, JSON.toJSONString(list));
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the stickers written by saveStickerData; when nothing is stored yet it returns a
     * new empty list instead of parsing.
     */
    public static  List<Addon> getStickerList(Context context)
    {
        String info = GlobalInfo.getInstance().getStickerData(context);
        List<Addon> addons=null;
        if(TextUtils.isEmpty(info))
        {
            addons = new ArrayList<Addon>();
        }else{
            addons = JSON.parseArray(info,Addon.class);
        }

        return addons;
    }

    private static void savePostGuideContent(Context context,String guideContent)
    {
        GlobalInfo.getInstance().savePostGuideContent(context,guideContent);
    }

    public static String getPostGuideContent(Context context)
    {
        return GlobalInfo.getInstance().getPostGuideContent(context);
    }

    public static String getAddProductTips(Context context)
    {
        return GlobalInfo.getInstance().getAddProductTips(context);
    }

    public static String getSummaryTips(Context context)
    {
        return GlobalInfo.getInstance().getSummaryTips(context);
    }

    /**
     * Builds tag items that all carry the given tagType and are marked as index tags. The result
     * is all or nothing: if any entry lacks a field, the partial list is dropped and null is
     * returned. An empty array gives an empty list.
     */
    private static List<PictureTagEditItemViewTypeHelper.PictureTagItemInfo> getTagList(Context context,JSONArray arrayJSON,int tagType)
    {
        List<PictureTagEditItemViewTypeHelper.PictureTagItemInfo> list = null;
        try{
            list = new ArrayList<PictureTagEditItemViewTypeHelper.PictureTagItemInfo>();
            for (int i = 0; i < arrayJSON.length(); i++) {
                 JSONObject tagJSON = arrayJSON.getJSONObject(i);
                 PictureTagEditItemViewTypeHelper.PictureTagItemInfo tag = new PictureTagEditItemViewTypeHelper.PictureTagItemInfo();
                 tag.mTagId = tagJSON.getInt("id");
                 tag.mPropertyId = tagJSON.getInt("propertyId");
                 tag.mValueId = tagJSON.getInt("valueId");
                 tag.mText = tagJSON.getString("name");
                 tag.mPropertyValue = tagJSON.getInt("propertyValue");
                 tag.mTagType = tagType;
                 tag.mIsIndexTag = true;
                 list.add(tag);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            list = null;
        }

        return list;
    }
}
