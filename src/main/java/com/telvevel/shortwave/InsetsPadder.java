package com.telvevel.shortwave;

import android.view.View;

import i0.f0_2;
import i0.r1_2;

/**
 * Holds seven view/padding pairs, matched by position, for main.applyInsetsToViews.
 */
public final class InsetsPadder implements f0_2
{
    public final View insetView1;
    public final main.ViewPadding insetPad1;

    public final View insetView2;
    public final main.ViewPadding insetPad2;

    public final View insetView3;
    public final main.ViewPadding insetPad3;

    public final View insetView4;
    public final main.ViewPadding insetPad4;

    public final View insetView5;
    public final main.ViewPadding insetPad5;

    public final View insetView6;
    public final main.ViewPadding insetPad6;

    public final View insetView7;
    public final main.ViewPadding insetPad7;

    public InsetsPadder(final View insetView1, final main.ViewPadding insetPad1,
            final View insetView2, final main.ViewPadding insetPad2,
            final View insetView3, final main.ViewPadding insetPad3,
            final View insetView4, final main.ViewPadding insetPad4,
            final View insetView5, final main.ViewPadding insetPad5,
            final View insetView6, final main.ViewPadding insetPad6,
            final View insetView7, final main.ViewPadding insetPad7) {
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
    public final r1_2 a(final View view, final r1_2 insets) {
        // Passes the pairs in constructor order, followed by the given view and insets, and
        // returns the result unchanged.
        return main.applyInsetsToViews(this.insetView1, this.insetPad1,
				    this.insetView2, this.insetPad2,
				    this.insetView3, this.insetPad3,
				    this.insetView4, this.insetPad4,
				    this.insetView5, this.insetPad5,
				    this.insetView6, this.insetPad6,
				    this.insetView7, this.insetPad7, view, insets);
    }
}
