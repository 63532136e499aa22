// Stand-in for kankan.wheel.widget.adapters.ArrayWheelAdapter (android-wheel): wheel items from an array.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	/**
	 * An out-of-range index throws here, while the library returns null.
	 */
	@Override
	protected CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
