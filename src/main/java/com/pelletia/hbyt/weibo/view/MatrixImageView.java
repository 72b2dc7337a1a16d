/*
 * Shows one image through an image matrix. The image is fitted and centred again whenever the
 * drawable or the view size changes. A pinch scales it around the fingers, kept between the fit
 * scale and four times it, and one finger pans it only while it is zoomed. After each scale or
 * pan, fixTranslate centres or clamps the image. The matrix, the fit scale and the last touch
 * point are shared by the listeners and carry state from one event to the next. A confirmed single
 * tap is passed on as performClick.
 */
package com.pelletia.hbyt.weibo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 查看大图用的ImageView：图片先居中适应屏幕，两指缩放（最大4倍），放大后单指拖动；
 * 单击时执行OnClickListener（用来关闭）。未放大时不处理滑动，ViewPager可以翻页。
 */
public class MatrixImageView extends ImageView {
	private Matrix matrix = new Matrix();
	/**
	 * A buffer that getScale reuses to read the matrix entries without allocating on every touch
	 * event.
	 */
	private float[] values = new float[9];
	// 适应屏幕时的缩放比例，也是最小比例
	private float fitScale = 1f;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public MatrixImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// The factor is trimmed so that the scale lands exactly on a limit. For
						// example, with fitScale 0.5, a current scale of 1.8 and a factor of 1.2,
						// the result would be 2.16, which is above 2.0, so the factor becomes 2.0
						// / 1.8, about 1.11.
						if (scale * factor < fitScale) {
							factor = fitScale / scale;
						} else if (scale * factor > fitScale * 4) {
							factor = fitScale * 4 / scale;
						}
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						// Scaling around the focus point can move the image off centre or open
						// gaps at the edges, so the position is corrected before the matrix is
						// applied.
						fixTranslate();
						setImageMatrix(matrix);
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	/**
	 * 图片等比缩放到控件内并居中
	 */
	private void fitCenter() {
		Drawable d = getDrawable();
		// 构造方法里（还没有大小）或没有图片时不处理
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio fits the whole image inside the view. For example, a 2160 by 1080
		// image in a 1080 by 1920 view gives min(0.5, 1.78) = 0.5.
		fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		// This centres the scaled image. With the example above it moves the image by (1080 -
		// 1080) / 2 = 0 and (1920 - 540) / 2 = 690.
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	private float getScale() {
		matrix.getValues(values);
		// The matrix only ever gets equal x and y scales plus translations, so the X scale entry
		// stands for the scale on both axes.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 比控件小的方向居中，比控件大的方向不留空边
	 */
	private void fixTranslate() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// On each axis, an image no larger than the view is centred; a larger one is moved so that
		// whichever edge has left a gap lines up with the view edge.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap detector sees every event, so a single tap works even while no image is set.
		gestureDetector.onTouchEvent(event);
		if (getDrawable() != null) {
			scaleDetector.onTouchEvent(event);
		}
		// The 1% margin keeps float rounding after zooming back down to the fit scale from
		// counting as zoomed.
		boolean zoomed = getScale() > fitScale * 1.01f;
		// 放大后或两指操作时自己处理，不让ViewPager拦截；未放大时左右滑动交给ViewPager翻页
		getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一根手指后从剩下的那根继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is skipped during a pinch and with more than one finger, but the last point
			// is still updated below, so a pan that starts later does not jump.
			if (zoomed && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				fixTranslate();
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Returning true keeps this view receiving the later events of the same gesture.
		return true;
	}
}
