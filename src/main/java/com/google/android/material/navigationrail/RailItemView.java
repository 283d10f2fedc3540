/*
 * Supplies the rail's own item layout and icon margin resources to the shared navigation item base
 * class. It also corrects the measured height when the parent sets no height limit.
 */
package com.google.android.material.navigationrail;

import android.content.Context;
import android.view.View;

import com.google.android.material.navigation.NavigationBarItemView;

/**
 * Item view of a navigation rail.
 */
final class RailItemView extends NavigationBarItemView {

  public RailItemView(Context context) {
    super(context);
  }

  @Override
  protected int getItemLayoutResId() {
    return com.google.android.material.R.layout.mtrl_navigation_rail_item;
  }

  @Override
  protected int getItemDefaultMarginResId() {
    return com.google.android.material.R.dimen.mtrl_navigation_rail_icon_margin;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Runs first, because the height and width read below come from this measure pass.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
    // With no height limit, the height becomes the larger of the measured height and the spec
    // size, keeping the measured width and its state flags.
    if (heightMode == MeasureSpec.UNSPECIFIED) {
      // Example: a measured height of 56 with a spec size of 72 gives 72, and a spec size of 0
      // keeps 56.
      int maxHeight = Math.max(getMeasuredHeight(), MeasureSpec.getSize(heightMeasureSpec));
      // Maintains measured width, set new height.
      setMeasuredDimension(getMeasuredWidthAndState(), maxHeight);
    }
  }
}
