/*
 * Bonded-goods variant of the brief-info row helper. createItemView reuses the parent's view and
 * holder, then hides the tax, warehouse and tag views and wires up the contact,
 * service-declaration and favourite views. updateData refreshes every section only when
 * needUpdateData reports a change, in a fixed order ending with the service declaration.
 * updateBondedInfo leaves the tag layout hidden whether or not a bonded tag is present.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ProductDetailBondedBriefInfoItemViewTypeHelper extends ProductDetailBriefInfoNewPriceItemViewTypeHelper
{

    /**
     * This is created on the first getSize call and reused afterwards.
     */
    private Point size = null;

	public ProductDetailBondedBriefInfoItemViewTypeHelper(Context context, int layoutId)
	{
		super( context, layoutId );
	}

	@Override
	public View createItemView()
	{
		View rootView = super.createItemView();
        // The parent's createItemView stores the holder as the tag, and it is read here so the
        // bonded views can be added to the same holder.
        ViewHolder holder = (ProductDetailBriefInfoItemViewTypeHelper.ViewHolder)rootView.getTag();
        initBondedInfo(holder, rootView);
        rootView.setTag(holder);
        return rootView;
	}

    private void initBondedInfo(ViewHolder holder, View rootViewOfItem){
        holder.mTaxText = (TextView)rootViewOfItem.findViewById(R.id.tv_tag1);
        holder.mTaxText.setVisibility(View.GONE);
        holder.mWareHouse = (TextView)rootViewOfItem.findViewById(R.id.tv_tag2);
        holder.mWareHouse.setVisibility(View.GONE);
        holder.mLayoutOfTag = rootViewOfItem.findViewById(R.id.layoutOfTagInPrice);
        holder.mLayoutOfTag.setVisibility(View.GONE);
        // Contact, service declaration and favourite are initialised after the tag views are
        // hidden, which keeps all bonded setup in one pass.
        initProductContact(holder, rootViewOfItem);
        initServiceDeclareUI(holder, rootViewOfItem);
        initFavourite(holder, rootViewOfItem);
    }

    @Override
    protected  void initServiceDeclareUI(ViewHolder holder, View rootViewOfItem){
        holder.mServiceSubTitle=(TextView)rootViewOfItem.findViewById( R.id.serviceSubTitleText );
        holder.mServiceTitle=(TextView)rootViewOfItem.findViewById( R.id.serviceTitleText );
        holder.mServiceDeclare=(View)rootViewOfItem.findViewById( R.id.layout_declare_);

    }


	@Override
	public void updateData(View rootViewOfItem, ItemViewTypeHelperManager.ItemViewData data, int position)
	{
		ViewHolder holder = (ViewHolder)rootViewOfItem.getTag();
		ProductDetailBriefItem item = (ProductDetailBriefItem)data;
		// The update is skipped when needUpdateData returns false, so unchanged rows are not
		// rebound while scrolling.
		if( needUpdateData(holder, item ))
		{
			Debuger.printfLog("================== updateData ================= ");
            updateBriefInfo(holder, item);
            updateFavouriteAddedUserList(holder, item);
            updateProperties(holder, item);
            updatePromotionActivity(holder, item);
            updateSkuListData(holder, item);
            updateBondedInfo(holder,item);
            updateDetailContact(holder, item);
            updateFavouriteData( holder, item );
            updateServiceDeclare(holder, rootViewOfItem, item, position);
		}
	}

	private void updateBondedInfo(ViewHolder holder, ProductDetailBriefItem item){
        NewPriceViewHolder newPriceHolder = (NewPriceViewHolder)holder;
        if (!TextUtils.isEmpty(item.mBondedTag)) {
            int widthTag = GlobalInfo.getInstance().dip2px(42);
            int heightTag = GlobalInfo.getInstance().dip2px(37);
            holder.mLayoutOfTag.setVisibility(View.GONE);
        }else{
            holder.mLayoutOfTag.setVisibility(View.GONE);
        }
    }

    public Point getSize(){
        // The size is 55x45 dip, converted once; every later call returns the same Point object.
        if(null == size){
            int width = GlobalInfo.getInstance().dip2px(55);
            int height = GlobalInfo.getInstance().dip2px(45);
            size = new Point(width,height);
        }
        return size;
    }
}
