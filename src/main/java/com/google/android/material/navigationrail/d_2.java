package com.google.android.material.navigationrail;

import android.content.Context;
import android.view.View;

import com.google.android.material.navigation.f_2;

import app.resources.g_2;

/**
 * Menu view listing the items of a navigation rail.
 */
final class d_2 extends f_2 {

  public d_2(Context context) {
    super(context);
  }

  @Override
  protected int getItemLayoutResId() {
    return g_2.x;
  }

  @Override
  protected int getItemDefaultMarginResId() {
    return s2.c_2.p0;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
    // With no height limit, the height becomes the larger of the measured height and the spec
    // size, keeping the measured width and its state flags.
    if (heightMode == MeasureSpec.UNSPECIFIED) {
      int maxHeight = Math.max(getMeasuredHeight(), MeasureSpec.getSize(heightMeasureSpec));
      // Maintains measured width, set new height.
      setMeasuredDimension(getMeasuredWidthAndState(), maxHeight);
    }
  }
}
