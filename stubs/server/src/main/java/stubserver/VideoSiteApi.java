package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

/**
 * The outside video sites that the app's VideoUtil asks for a link's title and picture: Youku's play
 * list, the Tudou page (which names the video's icode) and Tudou's video API. The app reaches them
 * through this server as its HTTP proxy, so the request line holds the site's absolute address. The
 * answers come from the data's "siteVideos" (site, id, title, pic); no outside host is asked. Qiniu's
 * upload host and an OSS bucket's host (the OSS stand-in's form upload) keep an uploaded file under its
 * key, which the image path then serves.
 */
public class VideoSiteApi {
    static Object answer(Ctx c, String address) {
        URI u = URI.create(address);
        String path = u.getPath().replaceFirst("/+$", "");
        // The video id is the link's last segment: ".../VideoIDS/XNz..." or ".../programs/view/abc/".
        String id = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.html$", "");
        if ("v.youku.com".equals(u.getHost()) && path.startsWith("/player/getPlayList/VideoIDS/")) {
            JSONObject v = video(c.store, "youku", id);
            return json(obj("data", v == null ? arr() : arr(obj("videoid", id, "title", v.getString("title"), "logo", v.getString("pic")))));
        }
        if ("www.tudou.com".equals(u.getHost())) {
            JSONObject v = video(c.store, "tudou", id);
            if (v == null) return Media.page("视频不存在", "");
            return Media.page(v.getString("title"), "<script>var pageConfig = {icode: '" + id + "', title: document.title};</script>");
        }
        if ("api.tudou.com".equals(u.getHost()) && path.equals("/v6/video/info")) {
            JSONObject v = video(c.store, "tudou", c.param("itemCodes"));
            return json(obj("results", v == null ? arr() : arr(obj("itemCode", v.getString("id"), "title", v.getString("title"), "bigPicUrl", v.getString("pic")))));
        }
        if (("upload.qiniup.com".equals(u.getHost()) || u.getHost().endsWith(".aliyuncs.com")) && c.files.containsKey("file")) {
            c.store.uploads.put(c.param("key"), (byte[]) c.files.get("file")[1]);
            return json(obj("key", c.param("key"), "hash", "local"));
        }
        throw new StubServer.Fail(1404, "no outside host here: " + u.getHost());
    }

    static JSONObject video(Store s, String site, String id) {
        for (Object o : s.list("siteVideos")) {
            JSONObject v = (JSONObject) o;
            if (v.getString("site").equals(site) && v.getString("id").equals(id)) return v;
        }
        return null;
    }

    /** The sites answer plain JSON, not the app API's envelope. */
    static StubServer.Raw json(JSONObject o) {
        return new StubServer.Raw("application/json; charset=utf-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
