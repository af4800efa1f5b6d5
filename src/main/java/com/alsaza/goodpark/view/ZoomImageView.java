/*
 * An ImageView that draws its drawable through its own matrix. fitCenter fits and centres the
 * image whenever the drawable or the view size changes. Two fingers pinch-zoom between that fit
 * scale and four times it, and one finger drags the image along any axis where it exceeds the
 * view. Drags stop at the view edges and report left or right collisions to the listener, and
 * keepInside keeps zooms centred or edge-aligned. A release with no movement and no second finger
 * counts as a click.
 */
package com.alsaza.goodpark.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片; 没有移动的单击回调 onClick_NoMove
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	/**
	 * Current image transform; it is passed to the view through setImageMatrix after each change.
	 */
	private Matrix mMatrix = new Matrix();
	/**
	 * Scale at which the whole image fits. It is the minimum zoom, and MAX_SCALE times it is the
	 * maximum.
	 */
	private float mBaseScale = 1f;
	private ImageDoListenner mListenner;

	private float mLastX, mLastY;
	private float mDownX, mDownY;
	private float mLastDist;
	private boolean mMoved;
	private int mTouchSlop;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setImageDoListenner(ImageDoListenner l) {
		mListenner = l;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Refits on every new drawable, so an earlier zoom or pan does not carry over.
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits on a size change, because the fit scale depends on the view size.
		fitCenter();
	}

	/** 图片居中并完整显示 */
	private void fitCenter() {
		Drawable d = getDrawable();
		// Waits for a drawable with a real intrinsic size and a view that has been laid out.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Takes the smaller ratio so the whole image fits. For example, a 1080x1920 view and a
		// 2160x1440 image give 0.5: the image becomes 1080x720 and is moved 600 px down.
		mBaseScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		mMatrix.reset();
		mMatrix.postScale(mBaseScale, mBaseScale);
		mMatrix.postTranslate((getWidth() - dw * mBaseScale) / 2, (getHeight() - dh * mBaseScale) / 2);
		setImageMatrix(mMatrix);
	}

	private float currentScale() {
		float[] v = new float[9];
		mMatrix.getValues(v);
		// Reading only the x scale works because every scale here is uniform and no rotation is
		// applied.
		return v[Matrix.MSCALE_X];
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Maps the drawable bounds through the matrix to get the on-screen image rectangle. It
		// needs a non-null drawable.
		mMatrix.mapRect(r);
		return r;
	}

	private static float distance(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1);
		float dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger marks the gesture as moved, so it can no longer end as a click.
			mMoved = true;
			if (event.getPointerCount() >= 2) {
				mLastDist = distance(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (getDrawable() == null) {
				break;
			}
			if (event.getPointerCount() >= 2) {
				float dist = distance(event);
				// mLastDist is 0 right after a finger lifts, so the first move after that only
				// records the distance.
				if (mLastDist > 0) {
					float factor = dist / mLastDist;
					float scale = currentScale();
					// Clamps the resulting scale, not the factor. For example, base 0.5, current
					// 1.8 and factor 1.25 would give 2.25; that is capped at 2, so the factor
					// becomes 2/1.8.
					float target = Math.max(mBaseScale, Math.min(mBaseScale * MAX_SCALE, scale * factor));
					factor = target / scale;
					// Scales about the midpoint between the first two fingers.
					mMatrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
					keepInside();
					setImageMatrix(mMatrix);
				}
				mLastDist = dist;
			} else {
				float x = event.getX();
				float y = event.getY();
				if (!mMoved && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
					mMoved = true;
				}
				if (mMoved) {
					drag(x - mLastX, y - mLastY);
				}
				mLastX = x;
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mLastDist = 0;
			// Moves the last position to a finger that stays down, so the next one-finger move
			// does not jump.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(keep);
			mLastY = event.getY(keep);
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved && mListenner != null) {
				mListenner.onClick_NoMove(this);
			}
			break;
		}
		return true;
	}

	/** 拖动图片; 图片边缘碰到控件边缘时回调 onDrag_Collision(方向: 0 左边缘, 1 右边缘) */
	private void drag(float dx, float dy) {
		RectF r = imageRect();
		if (r.width() <= getWidth()) {
			// Horizontal dragging is off while the image is no wider than the view.
			dx = 0;
		} else if (r.left + dx > 0) {
			// Stops the left edge at the view's left edge and reports collision 0, even when the
			// image already sits there. For example, left -10 with dx 30 becomes dx 10.
			dx = -r.left;
			if (mListenner != null) {
				mListenner.onDrag_Collision(this, 0);
			}
		} else if (r.right + dx < getWidth()) {
			dx = getWidth() - r.right;
			if (mListenner != null) {
				mListenner.onDrag_Collision(this, 1);
			}
		}
		// Vertical limits work the same way but report no collision.
		if (r.height() <= getHeight()) {
			dy = 0;
		} else if (r.top + dy > 0) {
			dy = -r.top;
		} else if (r.bottom + dy < getHeight()) {
			dy = getHeight() - r.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/** 缩放后让图片居中或贴住边缘 */
	private void keepInside() {
		RectF r = imageRect();
		float dx = 0, dy = 0;
		if (r.width() <= getWidth()) {
			// Centres an axis that fits inside the view, and otherwise closes a gap at either
			// edge. For example, view width 1000 and an image 800 wide at left 50 give dx 100 - 50
			// = 50.
			dx = (getWidth() - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < getWidth()) {
			dx = getWidth() - r.right;
		}
		if (r.height() <= getHeight()) {
			dy = (getHeight() - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < getHeight()) {
			dy = getHeight() - r.bottom;
		}
		// Only updates mMatrix; the caller applies it with setImageMatrix.
		mMatrix.postTranslate(dx, dy);
	}

	public interface ImageDoListenner {
		/** 拖动到边缘, dir: 0 左边缘, 1 右边缘 */
		void onDrag_Collision(View v, int dir);

		/** 没有移动的单击 */
		void onClick_NoMove(View v);
	}
}
