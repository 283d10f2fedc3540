/*
 * Adapts seven views, each paired with a main.PaddingSnapshot, to the androidx window-insets
 * listener interface. The pairs are captured once in the constructor and kept in final fields. On
 * every insets dispatch, onApplyWindowInsets hands all seven pairs, the view that received the
 * dispatch and the insets to the static main.applyInsetsToViews. It returns that call's result
 * unchanged to the dispatcher.
 */
package com.telvevel.shortwave;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsPadder implements OnApplyWindowInsetsListener
{
    /**
     * Each insetViewN goes with insetPadN; only the shared number links a view to its snapshot,
     * and both are passed on side by side in that order.
     */
    public final View insetView1;
    public final main.PaddingSnapshot insetPad1;

    public final View insetView2;
    public final main.PaddingSnapshot insetPad2;

    public final View insetView3;
    public final main.PaddingSnapshot insetPad3;

    public final View insetView4;
    public final main.PaddingSnapshot insetPad4;

    public final View insetView5;
    public final main.PaddingSnapshot insetPad5;

    public final View insetView6;
    public final main.PaddingSnapshot insetPad6;

    public final View insetView7;
    public final main.PaddingSnapshot insetPad7;

    /**
     * Arguments come in view, snapshot pairs. Swapping two pairs changes which snapshot is applied
     * with which view, since nothing else ties them together.
     */
    public InsetsPadder(final View insetView1, final main.PaddingSnapshot insetPad1,
            final View insetView2, final main.PaddingSnapshot insetPad2,
            final View insetView3, final main.PaddingSnapshot insetPad3,
            final View insetView4, final main.PaddingSnapshot insetPad4,
            final View insetView5, final main.PaddingSnapshot insetPad5,
            final View insetView6, final main.PaddingSnapshot insetPad6,
            final View insetView7, final main.PaddingSnapshot insetPad7) {
        this.insetView1 = insetView1;
        this.insetPad1 = insetPad1;

        this.insetView2 = insetView2;
        this.insetPad2 = insetPad2;

        this.insetView3 = insetView3;
        this.insetPad3 = insetPad3;

        this.insetView4 = insetView4;
        this.insetPad4 = insetPad4;

        this.insetView5 = insetView5;
        this.insetPad5 = insetPad5;

        this.insetView6 = insetView6;
        this.insetPad6 = insetPad6;

        this.insetView7 = insetView7;
        this.insetPad7 = insetPad7;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat insets) {
        return main.applyInsetsToViews(this.insetView1, this.insetPad1,
				    this.insetView2, this.insetPad2,
				    this.insetView3, this.insetPad3,
				    this.insetView4, this.insetPad4,
				    this.insetView5, this.insetPad5,
				    this.insetView6, this.insetPad6,
				    this.insetView7, this.insetPad7, view, insets);
    }
}
