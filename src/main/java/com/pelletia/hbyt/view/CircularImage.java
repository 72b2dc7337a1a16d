/*
 * Draws the image clipped to the largest circle centred in the view.
 */
package com.pelletia.hbyt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按控件内切圆裁剪后绘制图片。
 */
public class CircularImage extends ImageView {

	/**
	 * Reset and reused on every draw, so onDraw allocates no new Path.
	 */
	private Path mPath = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 100 by 80 view the radius is 40 and the centre is (50, 40), so the circle touches
		// the top and bottom edges.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mPath.reset();
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// Saving and restoring limits the clip to this image's own drawing.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
