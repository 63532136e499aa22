/*
 * Draws a guide overlay: a dimmed fill over the screen size, then a stack of images. Each image
 * may be followed by a mask drawn with DST_OUT, which punches through what lies beneath. addImage
 * decodes and queues the images and triggers a redraw, and removeAllViews recycles every bitmap
 * and empties the list.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.tordevan.base.GlobalInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GuideBgView extends View {
	public static class ViewData {
		public Bitmap bitmap;
		public Point start;
		public Bitmap alphaBitmap;
	}
	
	private List<ViewData> mViewDataList = new ArrayList<ViewData>();
	/**
	 * Read once at construction, so the dimmed rectangle keeps that size even if the window later
	 * changes.
	 */
	private Point screenPoint = GlobalInfo.getInstance().loadDeviceWindowSize();

	public GuideBgView(Context context) {
		super(context);
	}
	
	/**
	 * A resource id of 0 means no image for that slot, so a call can add only a mask.
	 */
	public void addImage(Point start, int id, int alphaId, Point showSize) {
		ViewData viewData = new ViewData();
		viewData.start = start;
		if (id != 0)
			viewData.bitmap = loadBitmap(id, showSize);
		if (alphaId != 0)
			viewData.alphaBitmap = loadBitmap(alphaId, showSize);
		mViewDataList.add(viewData);
		invalidate();
	}

	public void addImage(Point start, int id, Point showSize) {
		addImage(start, id, 0, showSize);
	}
	
	protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	Paint backgroundPaint = new Paint();
    	backgroundPaint.setColor(Color.parseColor("#000000"));
    	// Alpha 100 of 255 leaves the black fill about 40 percent opaque.
    	backgroundPaint.setAlpha(100);
    	backgroundPaint.setStyle(Paint.Style.FILL);
    	canvas.drawRect(0, 0, screenPoint.x, screenPoint.y, backgroundPaint);
    	Iterator iterator = mViewDataList.iterator();
    	while (iterator.hasNext()) {
    		ViewData viewData = (ViewData)iterator.next();
    		Paint bitmpPaint = new Paint();
			bitmpPaint.setAntiAlias(true);
			canvas.save();
			if (viewData.bitmap != null)
				canvas.drawBitmap(viewData.bitmap, viewData.start.x, viewData.start.y, bitmpPaint);
			if (viewData.alphaBitmap != null) {
				// 用透明图从已绘制的图像中挖出透明区域
				bitmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				canvas.drawBitmap(viewData.alphaBitmap, viewData.start.x, viewData.start.y, bitmpPaint);
			}
			canvas.restore();
    	}
    }

	public void removeAllViews() {
		Iterator iterator = mViewDataList.iterator();
    	while (iterator.hasNext()) {
    		ViewData viewData = (ViewData)iterator.next();
    		if (viewData.bitmap != null && !viewData.bitmap.isRecycled())
    			viewData.bitmap.recycle();
    		if (viewData.alphaBitmap != null && !viewData.alphaBitmap.isRecycled())
    			viewData.alphaBitmap.recycle();
    	}
		// The list is cleared right after recycling, because a recycled bitmap must not be drawn
		// by the next onDraw.
		mViewDataList.clear();
		invalidate();
	}
	
	private Bitmap loadBitmap(int id, Point showSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses half the memory per pixel of ARGB_8888 but stores no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inTempStorage=new byte[12 * 1024];
		Bitmap bit = BitmapFactory.decodeResource(getResources(), id, opt);
		// Scaling happens when either side reaches the target, and it always lands exactly on
		// showSize, ignoring the aspect ratio. For example, 600x400 with a showSize of 300x300
		// becomes 300x300, while 200x100 is left as decoded.
		if (bit.getWidth() >= showSize.x || bit.getHeight() >= showSize.y) {
			bit = Bitmap.createScaledBitmap(bit, showSize.x, showSize.y, false);
		}
		return bit;
	}

}
