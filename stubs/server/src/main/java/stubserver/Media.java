/*
 * Keeps media for the stub server in memory: uploaded files live in the store, unknown image names
 * get a 200x200 PNG drawn from the name's hash and cached, and pages are minimal HTML wrappers.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/** Images and web pages served by the stand-in: generated PNGs, small HTML pages, uploaded files. */
public class Media {
    private static final java.util.Map<String, byte[]> PNGS = new java.util.HashMap<>();

    /**
     * An uploaded file (by its name "u/..." or its key, less an image-service suffix "@...") or else
     * a 200x200 PNG whose colour comes from the name.
     */
    public static StubServer.Raw image(Store s, String name) throws Exception {
        while (name.startsWith("/")) name = name.substring(1);
        byte[] up = s.uploads.get(name.replaceFirst("@.*", ""));
        if (up != null) return new StubServer.Raw(name.endsWith(".png") ? "image/png" : "image/jpeg", up);
        if (PNGS.containsKey(name)) return new StubServer.Raw("image/png", PNGS.get(name));
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int h = name.replaceFirst("@.*", "").hashCode();
        g.setColor(new Color(150 + (h & 0x5f), 150 + ((h >> 8) & 0x5f), 150 + ((h >> 16) & 0x5f)));
        g.fillRect(0, 0, 200, 200);
        g.setColor(Color.WHITE);
        g.fillOval(60, 60, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        PNGS.put(name, out.toByteArray());
        return new StubServer.Raw("image/png", out.toByteArray());
    }

    public static StubServer.Raw page(String title, String bodyHtml) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + bodyHtml + "</body></html>";
        return new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Keeps a multipart upload and returns what UploadRequest's callers read. */
    public static Object upload(Ctx c) throws Exception {
        Object[] f = c.files.isEmpty() ? null : c.files.values().iterator().next();
        if (f == null) throw new StubServer.Fail(1600, "没有上传文件");
        String fname = (String) f[0];
        byte[] bytes = (byte[]) f[1];
        String ext = fname.contains(".") ? fname.substring(fname.lastIndexOf('.')) : ".jpg";
        String name = "u/" + c.store.nextId() + ext.toLowerCase();
        c.store.uploads.put(name, bytes);
        int w = 0, h = 0;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
            }
        } catch (Exception e) {
            // not an image: sizes stay 0
        }
        System.out.println("  stored upload " + name + " (" + bytes.length + " bytes)");
        return Json.obj("success", true, "imgWidth", w, "imgHeight", h, "commentPicName", name, "url", c.store.img(name));
    }
}
