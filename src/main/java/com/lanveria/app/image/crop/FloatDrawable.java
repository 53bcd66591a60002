package com.lanveria.app.image.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The square crop frame CropImageView draws over the image: a thin white border on its bounds with
 * thicker marks at the four corners.
 */
public class FloatDrawable extends Drawable {
	private final Paint linePaint = new Paint();
	private final Paint cornerPaint = new Paint();
	private final float cornerLength;

	public FloatDrawable(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1 * density);
		cornerPaint.setAntiAlias(true);
		cornerPaint.setColor(Color.WHITE);
		cornerPaint.setStyle(Paint.Style.STROKE);
		cornerPaint.setStrokeWidth(4 * density);
		cornerLength = 20 * density;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		canvas.drawRect(r, linePaint);
		float c = Math.min(cornerLength, Math.min(r.width(), r.height()) / 2f);
		float[] corners = {
				r.left, r.top, r.left + c, r.top, r.left, r.top, r.left, r.top + c,
				r.right, r.top, r.right - c, r.top, r.right, r.top, r.right, r.top + c,
				r.left, r.bottom, r.left + c, r.bottom, r.left, r.bottom, r.left, r.bottom - c,
				r.right, r.bottom, r.right - c, r.bottom, r.right, r.bottom, r.right, r.bottom - c };
		canvas.drawLines(corners, cornerPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		linePaint.setAlpha(alpha);
		cornerPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		linePaint.setColorFilter(cf);
		cornerPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
