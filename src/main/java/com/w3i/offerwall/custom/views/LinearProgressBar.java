/*
 * Draws three rectangles from the left edge, one over another: a dark full-width background, the
 * buffered part in light grey, then the played part in white on top. Each setter stores its value
 * and calls invalidate, so the next onDraw redraws with the new fractions of max.
 */
package com.w3i.offerwall.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A flat horizontal bar showing how far a video has played and how far it has buffered, both on
 * the scale set by setMax.
 */
public class LinearProgressBar extends View {
	private static final int BAR_HEIGHT = 8;

	private int max = 100;
	private int position = 0;
	private int bufferPosition = 0;

	private Paint backgroundPaint = new Paint();
	private Paint bufferPaint = new Paint();
	private Paint positionPaint = new Paint();

	public LinearProgressBar(Context context) {
		super(context);
		backgroundPaint.setColor(Color.DKGRAY);
		bufferPaint.setColor(Color.LTGRAY);
		positionPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		canvas.drawRect(0, 0, width, height, backgroundPaint);
		// The cast makes the arithmetic float: width 400, bufferPosition 25 and max 100 fill 0 to
		// 100 pixels instead of truncating in integer math.
		canvas.drawRect(0, 0, (float) width * bufferPosition / max, height, bufferPaint);
		canvas.drawRect(0, 0, (float) width * position / max, height, positionPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is BAR_HEIGHT raw pixels whatever the parent asks; only the width follows the
		// measure spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), BAR_HEIGHT);
	}

	/**
	 * Call only once the bar will not be drawn again, because onDraw uses these paints.
	 */
	public void release() {
		backgroundPaint = null;
		bufferPaint = null;
		positionPaint = null;
	}

	public void setBufferPosition(int bufferPosition) {
		this.bufferPosition = bufferPosition;
		invalidate();
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setPosition(int position) {
		this.position = position;
		invalidate();
	}
}
