/*
 * Binds a list of filter entries, each a preview bitmap and a name, to a RecyclerView row layout.
 * The list is shared by reference, and each entry's isSelect flag drives the highlight: a selected
 * row gets a selected name and a coloured bottom line. A row click works only when a click
 * listener is set. It calls setItemSelect to move the flag and rebind every row, then reports the
 * position and the entry.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tordevan.R;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.EffectHolder> {
    private List<FilterModel> mFilterModels;
    Context mContext;
    private LayoutInflater mInflater;
    /**
     * This value is only stored and returned; setItemSelect and binding read the per-entry flags,
     * not this field.
     */
    private int selectFilter = 0;

	public FilterAdapter(Context context, List<FilterModel> filterModels) {
		this.mFilterModels = filterModels;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setSelectFilter(int selectFilter) {
		this.selectFilter = selectFilter;
	}

	public int getSelectFilter() {
		return selectFilter;
	}

    /**
     * One filter entry. Its isSelect flag starts false and is changed through setItemSelect.
     */
    public static class FilterModel {
    	private String code;
		private String name;
		private Bitmap bitmap;
		private boolean isSelect;
		
		public FilterModel() {
			this.isSelect = false;
		}
		
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Bitmap getBitmap() {
			return bitmap;
		}
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		public boolean isSelect() {
			return isSelect;
		}
		public void setSelect(boolean select) {
			isSelect = select;
		}
	}
	
    public class EffectHolder extends RecyclerView.ViewHolder {
        LinearLayout filterLayout;
        ImageView filteredImg;
        TextView filterName;
        View bottomLine;
        
        public EffectHolder(View itemView) {
            super(itemView);
            filterLayout = (LinearLayout)itemView.findViewById(R.id.layout_filter);
            filteredImg = (ImageView) itemView.findViewById(R.id.small_filter);
            filterName = (TextView) itemView.findViewById(R.id.filter_name);
            bottomLine = itemView.findViewById(R.id.view_bottom_line);
        }
    }

    public static interface OnItemClickListener {
    	public void onItemClick(int position, FilterModel model);
    }
    
    private OnItemClickListener onItemClickListener;
    
    public void setOnItemClickListener(OnItemClickListener l) {
    	onItemClickListener = l;
    }
    
    /**
     * Sets the flag on the entry at position and clears all others. For example, with three
     * entries and position 1, only index 1 ends true. A position outside the list clears every
     * flag.
     */
    public void setItemSelect(int position) {
    	for (int i=0; i<mFilterModels.size(); i++) { 
    		if(i == position) {
    			mFilterModels.get(i).setSelect(true);
    		} else {
    			mFilterModels.get(i).setSelect(false);
    		}
    	}
    	// Every row is rebound, so the old highlight is removed as well as the new one drawn.
    	notifyDataSetChanged();
    }
    
    @Override
    public EffectHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
    	return new EffectHolder(mInflater.inflate(R.layout.item_bottom_filter, viewGroup,
                false));
    }

    @Override
    public void onBindViewHolder(final EffectHolder holder, final int position) {
    	final FilterModel filterModel = mFilterModels.get(position);
    	// Wraps the bitmap in a drawable with an 8-pixel corner radius and no margin.
    	holder.filteredImg.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(filterModel.getBitmap(), 8, 0));
    	holder.filterName.setText(filterModel.getName());
    	if (filterModel.isSelect()) {
    		holder.filterName.setSelected(true);
    		holder.bottomLine.setBackgroundResource(R.color.rausch);
    	} else {
    		holder.filterName.setSelected(false);
    		// Resource 0 clears the background, which matters because a recycled holder may still
    		// carry the highlight.
    		holder.bottomLine.setBackgroundResource(0);
    	}
    	holder.filterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, a click does nothing, not even a selection change.
				if( onItemClickListener != null) {
					setItemSelect(position);
					onItemClickListener.onItemClick(position, filterModel);
				}
			}
		});	
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
    	return mFilterModels.size();
    }

}
