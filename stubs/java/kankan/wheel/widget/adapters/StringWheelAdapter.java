/*
 * Stand-in for the array adapter of the wheel widget library, which no registry serves (see
 * WheelView): one plain text item per string.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Serves each string as one wheel item; an out-of-range index throws here, whereas the library's
 * ArrayWheelAdapter returns null.
 */
public class StringWheelAdapter extends AbstractWheelAdapter {

    private final String[] items;

    public StringWheelAdapter(Context context, String[] items) {
        super(context, 0, 0);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items[index];
    }
}
