/*
 * Scales, lifts and tints each item of a DiscreteScrollView by its distance from the centre.
 * transformItem sets the configured pivots and scales from baseScale plus scaleDelta at position 0
 * to baseScale at distance 1. It also raises the item up to 30 px and, for a TextView, blends the
 * text from defaultColor at 0 toward focusedColor at distance 1. Builder edits one transformer,
 * and build() derives scaleDelta.
 */
package com.simple.business.game.difficulty;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;
import com.yarolegovich.discretescrollview.transform.Pivot;

public final class ItemScaleTransformer implements DiscreteScrollItemTransformer {

	private int focusedColor = Color.parseColor("#A594C2");
	private int defaultColor = Color.WHITE;

	private Pivot horizontalPivot = Pivot.X.CENTER.create();
	private Pivot verticalPivot = Pivot.Y.CENTER.create();
	private float baseScale = 1f;
	private float scaleDelta = 0.2f;

	@Override public final void transformItem(View item, float position) {
		horizontalPivot.setOn(item);
		verticalPivot.setOn(item);

		// Example after setMinScale: base 0.6, delta 0.4 and position -0.5 give 0.6 + 0.5 * 0.4 =
		// 0.8 and a lift of 15 px.
		float scale = baseScale + (1 - Math.abs(position)) * scaleDelta;
		item.setScaleX(scale);
		item.setScaleY(scale);
		item.setTranslationY(-30 * (1 - Math.abs(position)));
		if (item instanceof TextView) {
			position = position < 0 ? -position : position;

			int defaultColor = this.defaultColor;
			int focusedColor = this.focusedColor;

			int defaultAlpha = (defaultColor >> 24) & 0xff;
			int defaultRed = (defaultColor >> 16) & 0xff;
			int defaultGreen = (defaultColor >> 8) & 0xff;
			int defaultBlue = defaultColor & 0xff;

			// Each channel moves linearly by position: red going from 255 toward 0xA5 (165) at 0.5
			// is 255 + (int)(-90 * 0.5) = 210.
			int alpha = (int) ((((focusedColor >> 24) & 0xff) - defaultAlpha) * position);
			int red = (int) ((((focusedColor >> 16) & 0xff) - defaultRed) * position);
			int green = (int) ((((focusedColor >> 8) & 0xff) - defaultGreen) * position);
			int blue = (int) ((((focusedColor) & 0xff) - defaultBlue) * position);
			int i = (defaultAlpha + alpha) << 24 | (defaultRed + red) << 16 |
					(defaultGreen + green) << 8 | (defaultBlue + blue);

			((TextView) item).setTextColor(i);
		}
	}

	public static final class Builder {

		private ItemScaleTransformer item = new ItemScaleTransformer();
		private float maxScale = 1;

		public final ItemScaleTransformer build() {
			// The defaults leave maxScale and baseScale at 1, so scaleDelta is 0 and items keep
			// their size; after setMinScale it is 0.4.
			item.scaleDelta = maxScale - item.baseScale;
			return item;
		}

		public final Builder setPivotX(Pivot.X pivot) {
			Pivot tmp = pivot.create();
			// axis 0 is the horizontal one
			if (tmp.getAxis() != 0) {
				throw new IllegalArgumentException("You passed a Pivot for wrong axis.");
			}
			item.horizontalPivot = tmp;
			return this;
		}
		public final Builder setPivotY(Pivot.Y pivot) {
			Pivot tmp = pivot.create();
			// axis 1 is the vertical one
			if (tmp.getAxis() != 1) {
				throw new IllegalArgumentException("You passed a Pivot for wrong axis.");
			}
			item.verticalPivot = tmp;
			return this;
		}
		public final Builder resetMaxScale() {
			maxScale = 1f;
			return this;
		}
		public final Builder setMinScale() {
			item.baseScale = 0.6f;
			return this;
		}
	}
}
