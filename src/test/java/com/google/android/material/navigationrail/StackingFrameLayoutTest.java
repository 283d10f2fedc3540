/*
 * Measures and lays out a StackingFrameLayout with plain child views under Robolectric. It checks
 * the stacking offsets first, then the height cap on the second child under a loose bound.
 */
package com.google.android.material.navigationrail;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StackingFrameLayoutTest {

    @Test
    public void childrenStackBelowTheTopPadding() {
        StackingFrameLayout frame = new StackingFrameLayout(RuntimeEnvironment.getApplication());
        View first = new View(frame.getContext());
        View second = new View(frame.getContext());
        FrameLayout.LayoutParams firstParams = new FrameLayout.LayoutParams(40, 50);
        firstParams.topMargin = 4;
        firstParams.bottomMargin = 6;
        frame.addView(first, firstParams);
        // This child has no margins and is 30 tall, so it should sit right after the first child's
        // bottom margin.
        frame.addView(second, new FrameLayout.LayoutParams(40, 30));
        frame.setPaddingTop(10);

        // With EXACTLY 500, the second child gets AT_MOST 430: 500 minus the first child's 60
        // including margins, minus paddingTop 10. Its fixed height of 30 fits within that.
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 100, 500);

        assertEquals(14, first.getTop());
        assertEquals(64, first.getBottom());
        assertEquals(70, second.getTop());
        assertEquals(100, second.getBottom());

        // Under a loose bound, the second child may use the offered height, not only the frame's
        // own overlapped height.
        LinearLayout column = new LinearLayout(frame.getContext());
        column.addView(new View(frame.getContext()), new LinearLayout.LayoutParams(40, 300));
        frame.removeView(second);
        frame.addView(column, new FrameLayout.LayoutParams(40, FrameLayout.LayoutParams.WRAP_CONTENT));
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        // The column wraps its 300-tall child, which fits under the 430 cap.
        assertEquals(300, column.getMeasuredHeight());
        // paddingTop 10, plus the first child's 60, plus 300 gives 370. That is more than
        // FrameLayout's own overlapped measure, so 370 is kept.
        assertEquals(370, frame.getMeasuredHeight());
    }
}
