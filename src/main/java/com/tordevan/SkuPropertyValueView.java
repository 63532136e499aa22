/*
 * Shows one sku value as either a text button or an image button inside a RelativeLayout, for
 * building a row of selectable values. The static create picks the text or image builder. Each
 * builder inflates sku_value_item and runs initType to find btnSku and btnImage and show only the
 * one for the type. When property.mSelectedValueIndex equals valueIndex it uses a red border and a
 * visible fontImage, otherwise a gray border. getContentWidth and createLayoutParam let a caller
 * size and space each view, and the image subclass reports a fixed image width.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;

public class SkuPropertyValueView extends RelativeLayout {
	public static final int VALUETYPE_TEXT = 0;
	public static final int VALUETYPE_IMAGE = 1;
	/**
	 * Either VALUETYPE_TEXT or VALUETYPE_IMAGE; any value other than VALUETYPE_IMAGE is shown as
	 * text.
	 */
	private int mValueType = VALUETYPE_TEXT; //0：text，1：image

	protected TextView mTextBotton = null;
	protected ImageView mImageView = null;
	
	public SkuPropertyValueView(Context context) {
		super(context);
	}

	public SkuPropertyValueView(Context context, AttributeSet attrs,
								int defStyle) {
		super(context, attrs, defStyle);
	}

	public SkuPropertyValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * Needs initType to have run first, since updateUI uses the child views it looks up.
	 */
	public void setValueType(int valueType) {
		mValueType = valueType;
		
		this.updateUI();
	}
	
	public int getValueType() {
		return mValueType;
	}
	
	/**
	 * Must run after the sku_value_item children belong to this view; otherwise the lookups return
	 * null and updateUI throws.
	 */
	public void initType(int valueType) {
		
		mTextBotton = (TextView)findViewById(R.id.btnSku);
		mImageView = (ImageView)findViewById(R.id.btnImage);
		
		setValueType(valueType);
	}
	
	private void updateUI() {
		
		if (VALUETYPE_IMAGE == mValueType) {
			mTextBotton.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);
		}
		else {
			mTextBotton.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.GONE);
		}
	}

	public ImageView getImageView() {
		return mImageView;
	}
	
	public TextView getTextBotton() {
		return mTextBotton;
	}
	
	/**
	 * measure(0,0) passes UNSPECIFIED specs, so the text view reports its natural width, and
	 * extraWidth is added to it.
	 */
	public int getContentWidth(int extraWidth, int padding, String value) {
		int width;

		mTextBotton.measure(0,0);
		
		width = mTextBotton.getMeasuredWidth() + extraWidth;
		
		return width;
	}

	/**
	 * The width wraps the content and the caller fixes the height. The gap goes to the right and
	 * 10dp goes below, for laying values out in a LinearLayout.
	 */
	public LinearLayout.LayoutParams createLayoutParam(int gap, int height) {
		LinearLayout.LayoutParams params;
		
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		params.rightMargin = gap;
		params.bottomMargin = GlobalInfo.getInstance().dip2px(10.0F);

		return params;
	}
	
	/**
	 * Any valueType other than VALUETYPE_TEXT builds an image view; valueIndex must be a valid
	 * index into property.mValueList for the image builder.
	 */
	public static SkuPropertyValueView create(int valueType,
									Context context,
			                        SkuPropertyHelper.SkuProperty property,
			                        String nickPropertyValue,
			                        int valueIndex,
			                        OnClickListener listener) {
		
		if (SkuPropertyValueView.VALUETYPE_TEXT == valueType) {
			return createTextValueView(context,
		                 property,
		                 nickPropertyValue,
		                 valueIndex,
		                 listener);
		}
		else {
			return createImageValueView(context,
					property,
					nickPropertyValue,
					valueIndex,
					listener);
		}
	}
	
	/**
	 * The inflated layout is wrapped in a new SkuPropertyImageValueView; addView must come before
	 * initType so the id lookups find the children.
	 */
	private static SkuPropertyValueView createImageValueView(Context context,
            SkuPropertyHelper.SkuProperty property,
            String nickPropertyValue,
            int valueIndex,
            OnClickListener listener) {
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.sku_value_item, null);//父组件就用null好了
			
		SkuPropertyImageValueView propertyItemView = new SkuPropertyImageValueView(context);
		propertyItemView.addView(view);
		propertyItemView.initType(SkuPropertyValueView.VALUETYPE_IMAGE);
		
		boolean isChecked = (property.mSelectedValueIndex == valueIndex);
        
		ImageView button = (ImageView)propertyItemView.findViewById(R.id.btnImage);
		button.setOnClickListener(listener);
		
		SkuPropertyHelper.SkuProperty propertyValue;
		
		propertyValue = property.mValueList.get(valueIndex);

		SkuListAdapter.getBaseFragment();
		// The URL is the shared image domain, a slash, then the value's small image path.
		String url = String.format("%s/%s", SkuPropertyHelper.SkuProperty.mImageDomain, propertyValue.mSmallImageUrl);
		// Loaded as a square of sku_value_height pixels with 4dp rounded corners, the same size
		// the subclass reports as its width.
		int imageWidth = (int) context.getResources().getDimension(R.dimen.sku_value_height);
		int cornerRadius = GlobalInfo.getInstance().dip2px(4);
		
		ImageLoaderUtils.loadImage(url,
                                   button,
                                   new Point(imageWidth, imageWidth),
                                   ImageLoaderUtils.initRoundedOptions(R.color.default_image_color, cornerRadius));
		
        int backgroundImageId;
        if (isChecked) {
        	backgroundImageId = R.drawable.border_red_round;
        }
        else {
        	backgroundImageId = R.drawable.border_gray_round;
        }
        button.setBackgroundResource(backgroundImageId);

        //拿到打钩对象
		View fontImage = propertyItemView.findViewById(R.id.fontImage);
		if (isChecked) {
			fontImage.setVisibility(View.VISIBLE);
		}
		else {
			fontImage.setVisibility(View.GONE);
		}
        
		return propertyItemView;
	}
	
    /**
     * The inflated root itself is cast to SkuPropertyValueView, so the layout's root must be that
     * class. nickPropertyValue becomes the button text, and setSelected carries the checked state.
     */
    private static SkuPropertyValueView createTextValueView(Context context,
            SkuPropertyHelper.SkuProperty property,
            String nickPropertyValue,
            int valueIndex,
            OnClickListener listener) {
        
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        SkuPropertyValueView skuValueItemView = (SkuPropertyValueView)layoutInflater.inflate(R.layout.sku_value_item, null);//父组件就用null好了
        skuValueItemView.initType(VALUETYPE_TEXT);
        boolean isChecked = (property.mSelectedValueIndex == valueIndex);
        
        TextView button = (TextView)skuValueItemView.findViewById(R.id.btnSku);
        button.setText(nickPropertyValue);
        button.setSelected(isChecked);
        button.setOnClickListener(listener);

        int backgroundImageId;
        if (isChecked) {
        	backgroundImageId = R.drawable.border_red_round;
        }
        else {
        	backgroundImageId = R.drawable.border_gray_round;
        }

        button.setBackgroundResource(backgroundImageId);

        //拿到打钩对象
		ImageView fontImage = (ImageView) skuValueItemView.findViewById(R.id.fontImage);
		if (isChecked) {
			fontImage.setVisibility(View.VISIBLE);
		}
		else {
			fontImage.setVisibility(View.GONE);
		}
        
        return skuValueItemView;
    }
    
    /**
     * Reports a fixed width instead of measuring, so every image value takes the same space.
     */
    public static class SkuPropertyImageValueView extends SkuPropertyValueView {
    	public SkuPropertyImageValueView(Context context) {
    		super(context);
    		
			// Only this constructor sets the width; views built from XML keep 0, so their width is
			// just extraWidth.
			mImageWidth = (int) context.getResources().getDimension(R.dimen.sku_value_height);
    	}

    	public SkuPropertyImageValueView(Context context, AttributeSet attrs) {
    		super(context, attrs);
    	}

    	public SkuPropertyImageValueView(Context context, AttributeSet attrs,
    								int defStyle) {
    		super(context, attrs, defStyle);
    	}

    	@Override
    	public int getContentWidth(int extraWidth, int padding, String value) {
    		int width;

    		this.mImageView.measure(0,0);
    		
    		width = mImageWidth + extraWidth;
    		
    		
    		return width;
    	}

    	@Override
    	public LinearLayout.LayoutParams createLayoutParam(int gap, int height) {
    		LinearLayout.LayoutParams params;
    		
    		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
    		params.rightMargin = gap;
			params.bottomMargin = GlobalInfo.getInstance().dip2px(10.0F);

    		return params;
    	}

		private int	mImageWidth = 0;
    };
}
