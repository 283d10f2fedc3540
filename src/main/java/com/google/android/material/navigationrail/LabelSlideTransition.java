/*
 * Animates a label sliding in from the left when it goes from GONE to VISIBLE during a transition.
 * The capture methods store the view's visibility under one shared key; createAnimator compares
 * the two snapshots and, only for that change, returns a ValueAnimator whose updates move the end
 * view's translationX toward zero. Every other case falls back to Transition's default
 * createAnimator.
 */
package com.google.android.material.navigationrail;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * A {@link Transition} that slides navigation rail labels in horizontally when they become visible.
 */
class LabelSlideTransition extends Transition {

  /**
   * Stores the visibility under a fixed key so createAnimator can compare start and end.
   */
  @Override
  public void captureStartValues(TransitionValues transitionValues) {
    transitionValues.values.put("NavigationRailLabelVisibility", transitionValues.view.getVisibility());
  }

  /**
   * Uses the same key as captureStartValues, so both snapshots can be compared.
   */
  @Override
  public void captureEndValues(TransitionValues transitionValues) {
    transitionValues.values.put("NavigationRailLabelVisibility", transitionValues.view.getVisibility());
  }

  @Override
  public Animator createAnimator(
      ViewGroup sceneRoot,
      TransitionValues startValues,
      TransitionValues endValues) {
    // When either snapshot or its visibility entry is missing, the default behaviour of Transition
    // is used.
    if (startValues == null
        || endValues == null
        || startValues.values.get("NavigationRailLabelVisibility") == null
        || endValues.values.get("NavigationRailLabelVisibility") == null) {
      return super.createAnimator(sceneRoot, startValues, endValues);
    }

    // The capture methods stored the boxed Integer from getVisibility, so these casts unbox what
    // they put in.
    int startVisibility = (Integer) startValues.values.get("NavigationRailLabelVisibility");
    int endVisibility = (Integer) endValues.values.get("NavigationRailLabelVisibility");

    // Only animate if going from a gone state to a visible state.
    if (startVisibility != View.GONE || endVisibility != View.VISIBLE) {
      return super.createAnimator(sceneRoot, startValues, endValues);
    }

    View endView = endValues.view;
    // The animator runs from 0 to 1 and has no target of its own; the listener below turns each
    // fraction into a translation.
    final ValueAnimator translationAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    // The listener is the only thing that moves the view; its last update, at fraction 1, leaves
    // translationX at 0.
    translationAnimator.addUpdateListener(animation -> slideLabel(endView, animation));
    return translationAnimator;
  }

  /**
   * Moves the view from -30 px at fraction 0 to 0 at fraction 1; at fraction 0.5 it sits at -15.
   */
  private static void slideLabel(View view, ValueAnimator animation) {
    // The offset is in pixels, not dp, so the slide distance does not scale with screen density.
    float translationX =
        -30.0f * (1.0f - animation.getAnimatedFraction());
    view.setTranslationX(translationX);
  }
}
