// Stand-in for kankan.wheel.widget.OnWheelScrollListener (android-wheel): told when a wheel starts and stops moving.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
