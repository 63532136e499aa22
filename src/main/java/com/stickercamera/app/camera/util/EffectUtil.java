package com.stickercamera.app.camera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.obtevo.LabelView;
import com.obtevo.MyHighlightView;
import com.obtevo.MyImageViewDrawableOverlay;
import com.stickercamera.app.model.Addon;

import java.util.ArrayList;
import java.util.List;

/** Puts stickers and tag labels on the photo being edited, and draws the stickers into the saved picture. */
public class EffectUtil {
    public interface StickerCallback {
        void onRemoveSticker(Addon addon);
    }

    private static final List<MyHighlightView> sHighlightViews = new ArrayList<MyHighlightView>();

    /** Forgets the stickers of the previous photo. */
    public static void clear() {
        sHighlightViews.clear();
    }

    /** Adds the sticker bitmap to the overlay; deleting it there calls back with its addon. */
    public static void addStickerImage(final MyImageViewDrawableOverlay overlay, Context context, final Addon addon,
                                       Bitmap bitmap, final StickerCallback callback) {
        if (bitmap == null) {
            return;
        }
        final MyHighlightView view = new MyHighlightView(context, bitmap);
        view.setOnDeleteClickListener(new MyHighlightView.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                overlay.removeHightlightView(view);
                sHighlightViews.remove(view);
                if (callback != null) {
                    callback.onRemoveSticker(addon);
                }
            }
        });
        overlay.addHighlightView(view, bitmap.getWidth());
        sHighlightViews.add(view);
    }

    /** Adds a label with its top left corner at left, top; an editable one can be dragged and tapped. */
    public static void addLabelEditable(MyImageViewDrawableOverlay overlay, RelativeLayout container, LabelView label,
                                        int left, int top, boolean editable) {
        label.addTo(container, left, top, editable);
        overlay.addLabel(label, editable);
    }

    /** Adds an editable label with its dot at the given fractions of the container's size. */
    public static void addLabelEditable(MyImageViewDrawableOverlay overlay, RelativeLayout container, LabelView label,
                                        float ratioX, float ratioY) {
        label.addTo(container, ratioX, ratioY, true);
        overlay.addLabel(label, true);
    }

    public static void removeLabelEditable(MyImageViewDrawableOverlay overlay, RelativeLayout container, LabelView label) {
        container.removeView(label);
        overlay.removeLabel(label);
    }

    /** Draws the stickers, without frames, onto a canvas that covers the overlay. */
    public static void applyOnSave(Canvas canvas, MyImageViewDrawableOverlay overlay) {
        canvas.save();
        if (overlay.getWidth() > 0 && overlay.getHeight() > 0) {
            canvas.scale((float) canvas.getWidth() / overlay.getWidth(), (float) canvas.getHeight() / overlay.getHeight());
        }
        for (MyHighlightView view : sHighlightViews) {
            view.draw(canvas, false);
        }
        canvas.restore();
    }
}
