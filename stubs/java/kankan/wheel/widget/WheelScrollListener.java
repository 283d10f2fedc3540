/*
 * Stand-in for the listener of the wheel widget library, which no registry serves (see WheelView).
 */
package kankan.wheel.widget;

public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
