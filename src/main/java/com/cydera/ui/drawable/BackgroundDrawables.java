/*
 * Builds pressable background drawables: a flat two-color selector, a rounded rectangle and an
 * oval. Each one is a RippleDrawable when DeviceCompat.isLollipopOrLater() is true and a
 * state-list fallback otherwise. The two shape factories share the fallback
 * PressTintStateDrawable, which draws one drawable in every state and recolors it with a MULTIPLY
 * color filter when pressed or focused. All colors are packed ARGB ints.
 */
package com.cydera.ui.drawable;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;

import com.cydera.ui.util.DeviceCompat;

/**
 * 美化背景
 */
public class BackgroundDrawables {

	@TargetApi(21)
	public static Drawable createSelector(int normal, int pressed) {
		// A StateListDrawable uses the first state set that matches, so the normal color shows
		// only when the view is neither pressed nor focused.
		if (!DeviceCompat.isLollipopOrLater()) {
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { -android.R.attr.state_pressed,
					-android.R.attr.state_focused }, new ColorDrawable(normal));
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(pressed));
			stateListDrawable.addState(new int[] { android.R.attr.state_focused },
					new ColorDrawable(pressed));
			return stateListDrawable;
		}

		// The ripple is painted in the pressed color while pressed and is transparent (0) in every
		// other state.
		ColorStateList colorStateList = new ColorStateList(new int[][] {
						new int[] { android.R.attr.state_pressed },
						new int[] { 0 } }, new int[] { pressed, 0 });
		// The opaque white mask only bounds the ripple, so the ripple covers the whole rectangle
		// over the normal color.
		return new RippleDrawable(colorStateList,
				new ColorDrawable(normal),
				new ColorDrawable(0xFFFFFFFF));
	}

	/**
	 * 矩形丸边效果
	 */
	@TargetApi(21)
	public static Drawable createRoundRectBackground(int radius, int fillColor, int borderColor) {
		// On the ripple path bgShape is the mask and strokeShape is the visible content filled
		// with fillColor; on the fallback path only bgShape is drawn. The radius fills all eight
		// entries, an x and a y for each of the four corners.
		ShapeDrawable bgShape = new ShapeDrawable(new RoundRectShape(new float[] { radius, radius,
				radius, radius, radius, radius, radius, radius }, null, null));
		ShapeDrawable strokeShape = new ShapeDrawable(new RoundRectShape(new float[]{ radius, radius,
				radius, radius, radius, radius, radius, radius }, null, null));
		strokeShape.getPaint().setColor(fillColor);

		if (DeviceCompat.isLollipopOrLater()) {
			ColorStateList colorStateList = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { 0 } }, new int[] { borderColor, 0 });
			return new RippleDrawable(colorStateList, strokeShape, bgShape);
		}

		// A fully transparent fillColor leaves bgShape's paint color as it was.
		if (Color.alpha(fillColor) != 0) {
			bgShape.getPaint().setColor(fillColor);
		}
		// fillColor is the tint when idle, and borderColor is the tint when pressed or focused.
		return new PressTintStateDrawable(bgShape, fillColor, borderColor);
	}

	/**
	 * 圆形效果
	 */
	@TargetApi(21)
	public static Drawable createOvalBackground(int fillColor, int borderColor) {
		ShapeDrawable bgShape = new ShapeDrawable(new OvalShape());
		ShapeDrawable strokeShape = new ShapeDrawable(new OvalShape());
		strokeShape.getPaint().setColor(fillColor);

		if (DeviceCompat.isLollipopOrLater()) {
			ColorStateList colorStateList = new ColorStateList(new int[][] {
					new int[] { android.R.attr.state_pressed },
					new int[] { 0 } }, new int[] { borderColor, 0 });
			return new RippleDrawable(colorStateList, strokeShape, bgShape);
		}

		if (Color.alpha(fillColor) != 0) {
			bgShape.getPaint().setColor(fillColor);
		}
		return new PressTintStateDrawable(bgShape, fillColor, borderColor);
	}

	/**
	 * Every state shares one drawable, so a state change only swaps the color filter, which is set
	 * in onStateChange.
	 */
	public static class PressTintStateDrawable extends StateListDrawable {

		protected int normal;
		protected int pressed;

		public PressTintStateDrawable(Drawable drawable, int normal, int pressed) {
			this.normal = normal;
			this.pressed = pressed;
			// 支持聚焦和键盘点击效果
			addState(new int[]{android.R.attr.state_focused}, drawable);
			addState(new int[]{android.R.attr.state_pressed}, drawable);
			addState(new int[]{}, drawable);
		}

		@Override
		protected boolean onStateChange(int[] states) {
			boolean pressed = false;
			for (int state : states) {
				if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
					pressed = true;
					break;
				}
			}
			// MULTIPLY scales each channel of the drawn pixels by the filter color; for example, a
			// white shape under 0xFF808080 renders as mid gray.
			if (pressed) {
				super.setColorFilter(this.pressed, PorterDuff.Mode.MULTIPLY);
			} else {
				super.clearColorFilter();
				super.setColorFilter(this.normal, PorterDuff.Mode.MULTIPLY);
			}
			return super.onStateChange(states);
		}

		@Override
		public boolean isStateful() {
			// Reporting stateful makes the owning view pass its drawable state in, which is what
			// triggers onStateChange.
			return true;
		}
	}

}
