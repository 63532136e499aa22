/*
 * Turns third-party video links into ChooseVideoFragment.ThirdPartyVideo records holding id, link,
 * title and picture URL, using blocking HTTP GETs through getRequest. For Youku the id is cut out
 * of the link text, and title and logo come from the playlist endpoint. For Tudou the page HTML is
 * downloaded, the id is scraped after "icode:", and title and big picture come from the API. Both
 * lookup methods catch every exception and return null. The network calls block, so callers must
 * run them off the Android main thread.
 */
package com.tordevan.base;

import com.tordevan.ChooseVideoFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频相关辅助类
 */

public class VideoUtil {
    /**
     * 分析第三方地址的优酷ID
     *
     * @param linkPath 如http://v.youku.com/v_show/id_XNTAyNTUwODkyMA==.html
     */
    public static String parseYoukuId(String linkPath) {
        if (linkPath != null) {
            //取得id
            int idOffset = linkPath.indexOf("id_") + 3;
            String string = linkPath.substring(idOffset);
            int urlOffset = string.indexOf(".");
            // With no "." after the id, urlOffset is -1 and substring throws
            // StringIndexOutOfBoundsException.
            String videoId = string.substring(0, urlOffset);
            return videoId;
        } else {
            return null;
        }
    }

    /**
     * 分析第三方地址（土豆）id
     *
     * @param pageCode  页面源代码获取视频id
     * @param startWith icode: 视频id在页面源码里的前一个字符
     * @return
     */
    public static String parseTudouId(String pageCode, String startWith) {
        // Takes the text up to the next comma, then trims it and strips quotes. Example: "icode:
        // 'abc12', x" becomes " 'abc12'", then "abc12". A missing comma throws, and a missing
        // marker starts the cut at startWith.length()-1.
        String string = pageCode.substring(pageCode.indexOf(startWith) + startWith.length());
        int index = string.indexOf(",");
        String videoId = string.substring(0, index);
        videoId = videoId.trim().replace("'", "").replace("\"", "");
        return videoId;
    }

    /**
     * 根据链接地址与视频id取得映射的视频
     *
     * @param urlAddress
     * @return
     */
    public static ChooseVideoFragment.ThirdPartyVideo parserYouKuVideoInfo(String urlAddress, String id) throws IOException, JSONException {
        ChooseVideoFragment.ThirdPartyVideo thirdPartyVideo = null;
        // Despite the throws clause, network and JSON failures are caught below and turned into a
        // null return.
        try {
            String urlDetail = "http://v.youku.com/player/getPlayList/VideoIDS/" + id;
            String mediaInfoData = getRequest(urlDetail);
            JSONObject data = new JSONObject(mediaInfoData);
            // The "data" field is read as a string and parsed again as an array, and only its
            // first entry is used.
            JSONArray array = new JSONArray(data.getString("data"));
            String title;
            String imgUrl;
            JSONObject object = (JSONObject) array.get(0);
            /**
             * 标题
             */
            title = object.getString("title");
            /**
             * 图片地址
             */
            imgUrl = object.getString("logo");
            thirdPartyVideo = new ChooseVideoFragment.ThirdPartyVideo();
            thirdPartyVideo.setId(id);
            thirdPartyVideo.setUrl(urlAddress);
            thirdPartyVideo.setTitle(title);
            thirdPartyVideo.setPicUrl(imgUrl);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }

        return thirdPartyVideo;
    }

    public static ChooseVideoFragment.ThirdPartyVideo parseTudouVideoInfo(String urlAddress) {
        //处理不完整地址
        if (!urlAddress.startsWith("http")) {
            urlAddress = "http://" + urlAddress;
        }

        ChooseVideoFragment.ThirdPartyVideo thirdPartyVideo = null;
        try {
            String html = getRequest(urlAddress);
            String videoId = parseTudouId(html, "icode:");

            String detailStr = "http://api.tudou.com/v6/video/info?app_key=YOUR_TUDOU_APP_KEY&format=json&itemCodes=" + videoId;
            String detail = getRequest(detailStr);
            JSONObject dataObj = new JSONObject(detail);
            // Only the first result is used; an empty array throws and the method returns null.
            JSONArray array = new JSONArray(dataObj.getString("results"));

            JSONObject object = array.getJSONObject(0);

            thirdPartyVideo = new ChooseVideoFragment.ThirdPartyVideo();
            thirdPartyVideo.setId(videoId);
            thirdPartyVideo.setUrl(urlAddress);
            thirdPartyVideo.setTitle(object.getString("title"));
            thirdPartyVideo.setPicUrl(object.getString("bigPicUrl"));
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }

        return thirdPartyVideo;
    }


    /**
     * The response body is decoded with the platform default charset, and closing happens in
     * finally even when reading fails.
     */
    public static String getRequest(String path) throws IOException {
        URL url = new URL(path);
        URLConnection connection = url.openConnection();
        InputStream net = connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(net));
        StringBuffer buffer = new StringBuffer();
        String str = null;
        try {
            // readLine drops line terminators, so lines are joined with no separator; for example
            // "a\nb" becomes "ab".
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
            }
        } finally {
            reader.close();
            net.close();
        }


        return buffer.toString();
    }


}
