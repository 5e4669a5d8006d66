/*
 * Clips the ImageView's own drawing to a circle centred in the area inside the padding, with a
 * radius of half that area's shorter side. Subclasses reuse the centre and radius getters to draw
 * on top of the clipped picture.
 */
package com.calmenia.mbc.civ;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture inside the largest circle its content area holds.
 */
public class CircleImageView extends ImageView {

	private final Path mClip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected float getCenterX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	protected float getCenterY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	protected float getRadius() {
		// Example: a 100x60 view with 10 padding on each side has an 80x40 area, so the radius is
		// 20.
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClip.reset();
		mClip.addCircle(getCenterX(), getCenterY(), getRadius(), Path.Direction.CW);
		// Restoring to the saved count keeps the circular clip from reaching anything drawn after
		// super.onDraw, such as a subclass's ring.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
