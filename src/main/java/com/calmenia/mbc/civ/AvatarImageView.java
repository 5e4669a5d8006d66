package com.calmenia.mbc.civ;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The user's avatar, drawn in a circle. State 0 is the layout's default picture; state 2 (set by
 * the callers once the user's own picture is shown) adds a ring around it.
 */
public class AvatarImageView extends CircleImageView {

	private static final int STATE_USER_PICTURE = 2;

	private int mState;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(Color.WHITE);
		mRingPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setState(int state) {
		mState = state;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mState == STATE_USER_PICTURE) {
			float half = mRingPaint.getStrokeWidth() / 2f;
			canvas.drawCircle(getCenterX(), getCenterY(), getRadius() - half, mRingPaint);
		}
	}
}
