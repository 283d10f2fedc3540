/*
 * Lets FrameLayout place its children, then moves each one down so they stack from paddingTop in
 * child order, each child below the previous one's bottom margin. Measuring caps the second child
 * to the height left under the first child, unless scrollingEnabled is set. It then grows the
 * frame to fit paddingTop plus both children with their margins. Both fields are read on every
 * measure and layout pass, so changing them only matters once a new pass runs.
 */
package com.google.android.material.navigationrail;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame layout that stacks its children vertically below a top padding.
 */
public class StackingFrameLayout extends FrameLayout {

  /**
   * This is separate from the View's own padding, which the FrameLayout super calls still apply.
   * It is subtracted from the second child's height budget and added to the measured height.
   */
  int paddingTop = 0;
  /**
   * When true, the second child gets the frame's incoming height spec unchanged instead of an
   * AT_MOST cap.
   */
  boolean scrollingEnabled = false;

  public StackingFrameLayout(Context context) {
    super(context);
  }

  /**
   * FrameLayout positions the children first; they are then restacked vertically, keeping each
   * child's left and right.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int count = getChildCount();
    int currentOffset = paddingTop;
    // super.onLayout must run first, so that each child's left and right, and a top that serves as
    // a floor, come from FrameLayout; only the vertical position is replaced afterwards.
    super.onLayout(changed, left, top, right, bottom);
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
      // A child starts at its top margin below the later of the running offset and its own top.
      // With paddingTop = 10, a top of 0, topMargin 4 and height 50, it spans 14 to 64, and a bottomMargin
      // of 6 moves the next offset to 70.
      currentOffset = Math.max(currentOffset, child.getTop()) + layoutParams.topMargin;
      int childTop = currentOffset;
      int childBottom = childTop + child.getMeasuredHeight();
      child.layout(child.getLeft(), childTop, child.getRight(), childBottom);
      // The bottom margin is added after the child, so the margins of neighbouring children add up
      // rather than overlap.
      currentOffset = childBottom + layoutParams.bottomMargin;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int contentHeight = 0;
    int childCount = getChildCount();
    // With a single child, this first child is treated as the "second" one and is measured with
    // the original spec.
    View secondChild = getChildAt(0);
    // With two children, the second one is limited to the height left below the first,
    // unless scrolling is enabled.
    if (childCount > 1) {
      View firstChild = getChildAt(0);
      // The first child is measured with the frame's full specs, so the second child never limits
      // its height.
      measureChild(firstChild, widthMeasureSpec, heightMeasureSpec);
      LayoutParams firstParams = (LayoutParams) firstChild.getLayoutParams();
      contentHeight = firstChild.getMeasuredHeight() + firstParams.bottomMargin + firstParams.topMargin;
      // Example: with an offered height of 500, a first child 100 tall with 8 of margins and
      // paddingTop = 20, the second child gets at most 372.
      int remainingHeight = MeasureSpec.getSize(heightMeasureSpec) - contentHeight - paddingTop;
      secondChild = getChildAt(1);
      if (!scrollingEnabled) {
        // AT_MOST lets a wrap_content child end up smaller than the remainder. With
        // scrollingEnabled, the second child may grow to the full offered height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST);
      }
    }
    LayoutParams secondParams = (LayoutParams) secondChild.getLayoutParams();
    // The second child's height excludes paddingTop, which is added once to the total.
    measureChild(secondChild, widthMeasureSpec, heightMeasureSpec);
    contentHeight = contentHeight + secondChild.getMeasuredHeight() + secondParams.bottomMargin + secondParams.topMargin;
    // The height never drops below what FrameLayout measured.
    contentHeight = Math.max(getMeasuredHeight(), paddingTop + contentHeight);
    // The width stays as FrameLayout measured it. Only the height is replaced, and the new height
    // is not clipped back to the incoming spec.
    setMeasuredDimension(getMeasuredWidth(), contentHeight);
  }

  /**
   * Does not request a layout; the new value applies on the next measure and layout pass.
   */
  public void setPaddingTop(int paddingTop) {
    this.paddingTop = paddingTop;
  }

  /**
   * Like setPaddingTop, this takes effect only on the next measure pass.
   */
  public void setScrollingEnabled(boolean scrollingEnabled) {
    this.scrollingEnabled = scrollingEnabled;
  }
}
