/*
 * Shows a picture transformed by one Matrix beneath a dimmed overlay with a clear frame, and lets
 * touches edit that matrix. onSizeChanged computes the frame and calls setImageSrc, which fits the
 * picture to it. setBitmap alone places nothing until setImageSrc or a layout pass runs. onDraw
 * and clip() both paint the bitmap through the same matrix, so the crop matches what the user
 * sees.
 */
package com.rentetor.picture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rentetor.plugin.R;

/**
 * The crop screen's view: the picture under a clip frame, a circle (clip type 1) or a square
 * (any other type). One finger moves the picture, two zoom it, and clip() returns the part of the
 * picture inside the frame.
 */
public class ClipViewLayout extends View {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	/**
	 * The square clip area in view pixels. It stays empty until the first onSizeChanged, which is
	 * why setImageSrc and clip() return early on it.
	 */
	private final RectF frame = new RectF();
	private final PointF last = new PointF();
	private final Path mask = new Path();
	private float lastSpacing;
	private final float horizontalPadding;
	private int clipType;
	private Bitmap bitmap;

	public ClipViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClipViewLayout);
		// The defaults are a 30 dp gap on each side of the frame, a 1 dp border and clip type 1.
		horizontalPadding = array.getDimension(R.styleable.ClipViewLayout_horizontalPadding, 30 * density);
		borderPaint.setStrokeWidth(array.getDimension(R.styleable.ClipViewLayout_clipBorderWidth, density));
		clipType = array.getInt(R.styleable.ClipViewLayout_clipType, 1);
		array.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		maskPaint.setColor(0x99000000);
		// EVEN_ODD makes the frame shape a hole in the full-view rectangle, so only the area
		// outside the frame is darkened.
		mask.setFillType(Path.FillType.EVEN_ODD);
	}

	public void setClipType(int clipType) {
		this.clipType = clipType;
		invalidate();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Scales the picture to just cover the frame, centred on it; runs again once the view is laid
	 * out.
	 */
	public void setImageSrc() {
		if (bitmap == null || frame.isEmpty()) {
			return;
		}
		// Taking the larger ratio makes the picture cover the frame with no gaps. For example, a
		// 600x400 picture on a 300 px frame gets max(0.5, 0.75) = 0.75 and becomes 450x300.
		float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
				frame.centerY() - bitmap.getHeight() * scale / 2);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The frame side is the width minus both paddings, capped by the height. For example,
		// w=1080, h=1500 and padding 60 give side 960, so the frame spans 60..1020 across and
		// 270..1230 down.
		float side = Math.min(w - 2 * horizontalPadding, h);
		frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		setImageSrc();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		}
		mask.reset();
		mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (clipType == 1) {
			mask.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2, Path.Direction.CW);
			canvas.drawPath(mask, maskPaint);
			canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2, borderPaint);
		} else {
			mask.addRect(frame, Path.Direction.CW);
			canvas.drawPath(mask, maskPaint);
			canvas.drawRect(frame, borderPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				lastSpacing = spacing(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays goes on moving the picture from where it is.
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(stays), event.getY(stays));
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1) {
					float spacing = spacing(event);
					// Zooms by the change in finger spacing since the last move, around the
					// midpoint of the first two fingers. A spacing of 200 followed by 250 scales
					// by 1.25.
					float scale = spacing / lastSpacing;
					matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
					lastSpacing = spacing;
				} else {
					// One finger pans by the change since the last recorded point, then records
					// the new point so the same distance is not applied twice.
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					last.set(event.getX(), event.getY());
				}
				invalidate();
				break;
		}
		return true;
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	/**
	 * The picture inside the frame at screen size, or null before a picture is shown.
	 */
	public Bitmap clip() {
		if (bitmap == null || frame.isEmpty()) {
			return null;
		}
		// The output is exactly frame-sized, so its resolution follows screen pixels rather than
		// the source picture. Clip type 1 still yields a square bitmap.
		Bitmap clipped = Bitmap.createBitmap(Math.round(frame.width()), Math.round(frame.height()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(clipped);
		// Shifting the canvas by the frame's top-left corner puts that corner at output (0,0), so
		// the matrix used in onDraw places the picture here too.
		canvas.translate(-frame.left, -frame.top);
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		return clipped;
	}
}
