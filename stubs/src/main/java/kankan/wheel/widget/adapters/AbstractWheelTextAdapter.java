// Stand-in for kankan.wheel.widget.adapters.AbstractWheelTextAdapter (android-wheel): item views that show one text each.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	private int itemResourceId;
	private int itemTextResourceId;
	private int textColor = 0xFF585858;
	private int textSize = 18;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	/**
	 * This stub has no range check, while the library's getItem returns null for an index outside
	 * 0..getItemsCount()-1.
	 */
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (itemResourceId != 0) {
				convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
			} else {
				TextView view = new TextView(context);
				view.setGravity(Gravity.CENTER);
				view.setTextColor(textColor);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
				view.setPadding(0, pad, 0, pad);
				view.setLines(1);
				convertView = view;
			}
		}
		TextView text = (TextView) (itemTextResourceId != 0 ? convertView.findViewById(itemTextResourceId) : convertView);
		text.setText(getItemText(index));
		return convertView;
	}
}
