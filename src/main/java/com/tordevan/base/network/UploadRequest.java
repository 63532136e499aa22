/*
 * Uploads local images and videos to an OSS bucket, and also offers a multipart HTTP POST helper
 * and a Qiniu upload helper. The static OSS methods each install a federation-token getter and
 * name the object with a random UUID under a year-month directory. They upload synchronously and
 * return a small JSON string shaped like a server reply. uploadImageByMultiThread runs
 * sendToAliOSS for each image on ThreadManager threads and parses that JSON back into UploadImage
 * items. It then posts the results to the instance Handler, which calls the image callback on the
 * Handler's thread. mUploadImages and mUploadImagesCallback are the state shared between the
 * worker threads and that Handler.
 */
package com.tordevan.base.network;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.solnelin.upload.AppUtil;
import com.solnelin.upload.FederationToken;
import com.solnelin.upload.FederationTokenGetter;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.tordevan.CommentDetailImageItemViewTypeHelper;
import com.tordevan.CookieHelper;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UploadRequest {
    /**
     * Message codes for the Handler's msg.what; the image pair is posted by
     * uploadImageByMultiThread's workers.
     */
    private static  final int UPLOAD_IMAGE_SUCCESS = 1;
    private static  final int UPLOAD_IMAGE_FAIL = 2;
    private static  final int UPLOAD_VIDEO_SUCCESS = 3;
    private static  final int UPLOAD_VIDEO_FAIL = 4;

    /**
     * One image being uploaded: extras holds the IUploadImageDataProvider it came from, and
     * isLoading stays true until its upload succeeds.
     */
    public static class UploadImage extends CommentDetailImageItemViewTypeHelper.CommentDetailImageItem
    {
        public Object extras;
        public boolean isLoading;
    }

    public interface IUploadImageDataProvider
    {
        public String getImagePath();
    }

    /**
     * onSuccess receives every item in the same order as the providers passed to
     * uploadImageByMultiThread.
     */
    public interface IUploadImagesCallback
    {
        public void onFail();
        public void onSuccess(List<UploadImage> uploadImages);
    }

    public interface IUploadVideoCallback
    {
        public void onFail();
        public void onSuccess(String videoPath);
    }

    /**
     * Sends the file at videoPath as a multipart part named "file" and returns the response body
     * as a string. It returns null when the response has no entity or when anything throws, since
     * the exception is only printed.
     */
    public static String postRequest(String fullUrl, String videoPath)
    {
        Debuger.printfLog("=============UploadRequest===============");
        Debuger.printfLog(fullUrl);

        // A new client is built per call and its connection manager is shut down in the finally
        // block, so no connection outlives the call.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(fullUrl);

        // cookie
        String cookieString = CookieHelper.getInstance().getCookieString();
        // The cookie header is added only when the helper has a non-empty cookie string.
        if (!TextUtils.isEmpty(cookieString)){
            Debuger.printfLog("============== post cookie ===============");
            httpPost.addHeader("Cookie", cookieString);
        }

        try {
            MultipartEntity reqEntity = new MultipartEntity();

            FileBody bin = new FileBody(new File(videoPath));
            reqEntity.addPart("file", bin);

            httpPost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity == null) {
                return null;
            }

            return inputStream2String(resEntity.getContent());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Uploads one image synchronously and builds its result JSON locally instead of reading it
     * from a server. On success it carries height, width and the object path as commentPicName; on
     * a missing file, an OSS error or an illegal state it is just {"success":false}.
     */
    public static String sendToAliOSS(String fullUrl, String imagePath)
    {
        // The getter is called by the SDK when it needs credentials; it fetches a token from the
        // app domain plus "getFederationToken". If that returns null, it hands back a token with
        // null fields and a zero expiration rather than null.
        AppUtil.ossService.setGlobalDefaultStsTokenGetter( new StsTokenGetter() {
            @Override
            public OSSFederationToken getFederationToken() {
                FederationToken federationToken = FederationTokenGetter.getToken(GlobalInfo.getInstance().getDomain() + "getFederationToken");
                if (federationToken == null) {
                    return new OSSFederationToken(null, null, null, 0);
                }

                return new OSSFederationToken(federationToken.getAccessKeyId(),
                        federationToken.getAccessKeySecret(),
                        federationToken.getSecurityToken(),
                        federationToken.getExpiration());
            }});

        OSSService ossService = OSSServiceProvider.getService();
        OSSBucket bucket = ossService.getOssBucket("vmei-ugc");
        bucket.setBucketACL(AccessControlList.PUBLIC_READ);
        bucket.setCdnAccelerateHostId("img.cdn.example");

        // ".jpg" is used only when the file name has no dot. Otherwise the extension is taken
        // from the last dot onward.
        String extension = ".jpg";
        // The extension is kept only if the last dot comes after the last slash: "/x/photo.png"
        // gives ".png", while "/a.b/photo" keeps ".jpg" because its dot lies in a directory name.
        if (imagePath.lastIndexOf(".") > imagePath.lastIndexOf("/"))
            extension = imagePath.substring(imagePath.lastIndexOf("."));
        // A random UUID with hyphens removed and upper-cased gives 32 hex characters, so names do
        // not collide across uploads.
        final String realPictureName = UUID.randomUUID().toString().replace("-","").toUpperCase() + extension;

        // Time.month is zero-based and the two numbers are joined with no separator, so year Y
        // with month index 3 gives the directory "Y3".
        Time time = new Time("GMT+8");
        time.setToNow();
        int year = time.year;
        int month = time.month;
        String postDir =  ""+year+""+month;
        String uploadPath = postDir +"/"+realPictureName;
        final OSSFile bigfFile = ossService.getOssFile(bucket, uploadPath);   //获取oss文件实例,在oss服务器上为uploadPath

        String resStr = "";
        try {
            // The upload runs on the calling thread and blocks until it finishes or throws;
            // callers must not run this on the main thread.
            bigfFile.setUploadFilePath(imagePath,"file");
            bigfFile.upload();
            bigfFile.getResourceURL();                                         //获取oss文件的cdn加速的外网地址

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile fill only outHeight and outWidth without
            // allocating pixels, so measuring the image costs no bitmap memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int height = options.outHeight;
            int width = options.outWidth;

            // Locale.US keeps the %d digits ASCII so JSONObject can parse them back into numbers
            // in uploadImageByMultiThread.
            resStr = String.format(Locale.US, "{\"success\":true,\"data\":{\"imgHeight\":%d,\"imgWidth\":%d,\"commentPicName\":\"%s\",\"success\":true}}", height, width, uploadPath);
        }catch (FileNotFoundException e){
            e.printStackTrace();
            resStr ="{\"success\":false}";
        }catch (OSSException e){
            e.printStackTrace();
            resStr ="{\"success\":false}";
        }catch (IllegalStateException e){
            e.printStackTrace();
            resStr ="{\"success\":false}";
        }

        return resStr;
    }

    /**
     * Same flow as sendToAliOSS for a video, using a different CDN host and ".mp4" as the default
     * extension. The success JSON carries only the object path under commentPicName, with no
     * dimensions.
     */
    public static String uploadVideo(String videoPath)
    {
        AppUtil.ossService.setGlobalDefaultStsTokenGetter(new StsTokenGetter() {
            @Override
            public OSSFederationToken getFederationToken() {
                FederationToken federationToken = FederationTokenGetter.getToken(GlobalInfo.getInstance().getDomain() + "getFederationToken");
                if (federationToken == null) {
                    return new OSSFederationToken(null, null, null, 0);
                }

                return new OSSFederationToken(federationToken.getAccessKeyId(),
                        federationToken.getAccessKeySecret(),
                        federationToken.getSecurityToken(),
                        federationToken.getExpiration());
            }
        });

        OSSService ossService = OSSServiceProvider.getService();
        OSSBucket bucket = ossService.getOssBucket("vmei-ugc");
        bucket.setBucketACL(AccessControlList.PUBLIC_READ);
        bucket.setCdnAccelerateHostId("video.cdn.example");

        // ".mp4" is used only when the file name has no dot.
        String extension = ".mp4";
        if (videoPath.lastIndexOf(".") > videoPath.lastIndexOf("/"))
            extension = videoPath.substring(videoPath.lastIndexOf("."));
        final String realVideoName = UUID.randomUUID().toString().replace("-","").toUpperCase() + extension;

        Time time = new Time("GMT+8");
        time.setToNow();
        int year = time.year;
        int month = time.month;
        String postDir =  ""+year+""+month;
        String uploadPath = postDir +"/"+realVideoName;
        final OSSFile bigfFile = ossService.getOssFile(bucket, uploadPath);   //获取oss文件实例,在oss服务器上为uploadPath

        String resStr = "";
        try {
            bigfFile.setUploadFilePath(videoPath,"file");
            bigfFile.upload();

            resStr = String.format("{\"success\":true,\"data\":{\"commentPicName\":\"%s\",\"success\":true}}", uploadPath);
        }catch (FileNotFoundException e){
            e.printStackTrace();
            resStr ="{\"success\":false}";
        }catch (OSSException e){
            e.printStackTrace();
            resStr ="{\"success\":false}";
        }catch (IllegalStateException e){
            e.printStackTrace();
            resStr ="{\"success\":false}";
        }

        return resStr;
    }

    /**
     * Copies the stream one byte at a time and decodes the bytes with the platform default
     * charset.
     */
    private static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;
        while ((i = is.read()) != -1) {
            baos.write(i);
        }
        return baos.toString();
    }

    private List<UploadImage> mUploadImages = null;
    private IUploadImagesCallback mUploadImagesCallback = null;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this UploadRequest. All callbacks run on that thread, which therefore needs a
     * Looper.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Example with three images: the first two success messages still find the third
                // item loading and do nothing, and the third message finds none loading and calls
                // onSuccess.
                case UPLOAD_IMAGE_SUCCESS:
                    // only report success once every image has finished uploading
                    boolean hasUploading = false;
                    for(UploadImage item : mUploadImages)
                    {
                        if(item.isLoading)
                        {
                            hasUploading = true;
                            break;
                        }
                    }

                    if(!hasUploading)
                    {
                        IUploadImagesCallback callback = mUploadImagesCallback;
                        // The callback is cleared before it is called, so later success messages
                        // that also find nothing loading cannot report success a second time.
                        mUploadImagesCallback = null;
                        if(callback != null)
                            callback.onSuccess(mUploadImages);
                    }
                    break;

                // Failures do not clear the callback, so each failed image calls onFail once. A
                // failed item keeps isLoading true, so onSuccess never fires for that batch.
                case UPLOAD_IMAGE_FAIL:
                    if(mUploadImagesCallback != null)
                        mUploadImagesCallback.onFail();
                    break;

                case UPLOAD_VIDEO_SUCCESS:
                    // msg.obj is expected to hold the uploaded video path as a String.
                    String videoPath = (String)msg.obj;
                    if (mUploadVideoCallback != null) {
                        mUploadVideoCallback.onSuccess(videoPath);
                    }
                    break;

                case UPLOAD_VIDEO_FAIL:
                    if (mUploadVideoCallback != null) {
                        mUploadVideoCallback.onFail();
                    }
                    break;
            }
        }
    };

    /**
     * Two passes: all placeholder items are added before any thread starts, so workers and the
     * Handler never see a partial list. The url argument is prepended with the app domain and
     * passed to sendToAliOSS as fullUrl.
     */
    public void uploadImageByMultiThread(List<? extends IUploadImageDataProvider> imagePaths, IUploadImagesCallback uploadImagesCallback,String url)
    {
        mUploadImagesCallback = uploadImagesCallback;
        mUploadImages = new ArrayList<UploadImage>();
        if(imagePaths != null && imagePaths.size() != 0)
        {
            for(int i = 0; i < imagePaths.size(); i++)
            {
                UploadImage uploadImage = new UploadImage();
                uploadImage.isLoading = true;
                uploadImage.extras = imagePaths.get(i);
                mUploadImages.add(uploadImage);
            }

            for (final IUploadImageDataProvider dataProvider : imagePaths)
            {
                // indexOf uses equals, so equal providers map to the first matching item in
                // mUploadImages.
                final UploadImage uploadImage = mUploadImages.get(imagePaths.indexOf(dataProvider));

                ThreadManager.getInstance().start(new Runnable() {
                    @Override
                    public void run() {
                        // Each thread writes only its own item's fields; the Handler reads
                        // isLoading across all items once the success message arrives.
                        String response = sendToAliOSS(GlobalInfo.getInstance().getDomain() + url,dataProvider.getImagePath());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getBoolean("success"))
                            {
                                jsonObject = jsonObject.getJSONObject("data");
                                uploadImage.height = jsonObject.getInt("imgHeight");
                                uploadImage.width = jsonObject.getInt("imgWidth");
                                uploadImage.imgPath = jsonObject.getString("commentPicName");
                                uploadImage.isLoading = false;
                                Message message = new Message();
                                message.what = UPLOAD_IMAGE_SUCCESS;
                                message.obj = uploadImage;
                                handler.sendMessage(message);
                            }
                            else
                            {
                                Message message = new Message();
                                message.what = UPLOAD_IMAGE_FAIL;
                                message.obj = uploadImage;
                                handler.sendMessage(message);
                            }
                        }
                        catch(Exception e)
                        {
                            // A parse error, such as a missing key, is reported the same way as an
                            // upload that returned success false.
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = UPLOAD_IMAGE_FAIL;
                            message.obj = uploadImage;
                            handler.sendMessage(message);
                        }
                    }
                });
            }
        }
        else
            mUploadImagesCallback.onSuccess(mUploadImages);
    }

    private IUploadVideoCallback mUploadVideoCallback;
    /**
     * The handler parameter is the Qiniu completion handler and is unrelated to the instance
     * Handler field. Each call builds a new UploadManager and passes upload options with a
     * video/mp4 MIME type, no extra parameters, no CRC check and no progress handler.
     */
    public static void qiniuUpload(String videoPath, String key, String uploadToken, UpCompletionHandler handler, UpCancellationSignal upCancellationSignal) {
        UploadManager uploadManager = new UploadManager();

        uploadManager.put(videoPath, key, uploadToken, handler, new UploadOptions(null, "video/mp4",
                false, null, upCancellationSignal));
    }
}
