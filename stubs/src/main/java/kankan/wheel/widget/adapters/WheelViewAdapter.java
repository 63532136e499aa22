// Stand-in for kankan.wheel.widget.adapters.WheelViewAdapter (android-wheel): gives a wheel its item count and item views.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
