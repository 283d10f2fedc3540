/*
 * Stand-in for the listener of the wheel widget library, which no registry serves (see WheelView).
 */
package kankan.wheel.widget;

public interface WheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
