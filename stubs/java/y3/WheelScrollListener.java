/*
 * Stand-in for the listener of the wheel widget library, which no registry serves (see WheelView).
 */
package y3;

import kankan.wheel.widget.WheelView;

public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
