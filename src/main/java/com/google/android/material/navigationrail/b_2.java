package com.google.android.material.navigationrail;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.k_2;
import androidx.transition.v_2;

/**
 * A {@link k_2} that slides navigation rail labels in horizontally when they become visible.
 */
class b_2 extends k_2 {

  /**
   * Stores the visibility under a fixed key so o can compare start and end.
   */
  @Override
  public void h(v_2 transitionValues) {
    transitionValues.a.put("NavigationRailLabelVisibility", transitionValues.b.getVisibility());
  }

  /**
   * Uses the same key as h, so both snapshots can be compared.
   */
  @Override
  public void k(v_2 transitionValues) {
    transitionValues.a.put("NavigationRailLabelVisibility", transitionValues.b.getVisibility());
  }

  @Override
  public Animator o(
      ViewGroup sceneRoot,
      v_2 startValues,
      v_2 endValues) {
    // When either snapshot or its visibility entry is missing, the default behaviour of k_2 is
    // used.
    if (startValues == null
        || endValues == null
        || startValues.a.get("NavigationRailLabelVisibility") == null
        || endValues.a.get("NavigationRailLabelVisibility") == null) {
      return super.o(sceneRoot, startValues, endValues);
    }

    int startVisibility = (Integer) startValues.a.get("NavigationRailLabelVisibility");
    int endVisibility = (Integer) endValues.a.get("NavigationRailLabelVisibility");

    // Only animate if going from a gone state to a visible state.
    if (startVisibility != View.GONE || endVisibility != View.VISIBLE) {
      return super.o(sceneRoot, startValues, endValues);
    }

    View endView = endValues.b;
    final ValueAnimator translationAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    translationAnimator.addUpdateListener(animation -> l0(endView, animation));
    return translationAnimator;
  }

  /**
   * Moves the view from -30 px at fraction 0 to 0 at fraction 1; at fraction 0.5 it sits at -15.
   */
  private static void l0(View view, ValueAnimator animation) {
    float translationY =
        -30.0f * (1.0f - animation.getAnimatedFraction());
    view.setTranslationX(translationY);
  }
}
