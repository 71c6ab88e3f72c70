/*
 * ConstraintLayout that zooms and pans its first child. Pinches and double taps from ScaleDetector
 * reach applyZoom directly or through startZoom's animation. Drags from GestureDetector scroll
 * this layout within ranges set by the scaled child size, and computeScroll steps ZoomAnimator and
 * OverScroller each frame. onDraw spots size changes and requests layout so that onLayout
 * reapplies the current zoom. A NormalImageView, when set, sees touches first.
 */
package com.simple.business.game.edit.widget.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.OverScroller;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import anim.ZoomAnimator;

import com.simple.business.game.edit.widget.NormalImageView;

public class ZoomLayout extends ConstraintLayout {

	private ZoomAnimator zoomAnimator;

	private OverScroller scroller;
	private GestureDetector gestureDetector;
	private ScaleDetector scaleDetector;

	private int lastWidth;
	private int lastHeight;
	private int lastChildWidth;
	private int lastChildHeight;
	/**
	 * Last zoom focus, kept so onLayout can reapply the zoom about it.
	 */
	private int focusX;
	private int focusY;

	float minZoom = 1f;
	float maxZoom = 1.6f;

	public ZoomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleDetector(context, pivotListener);
		gestureDetector = new GestureDetector(context, gestureListener);
		scroller = new OverScroller(getContext());
		zoomAnimator = new ZoomAnimator();
		setWillNotDraw(false);
	}

	/**
	 * Set by onDraw on a size change and cleared by onLayout once the zoom is reapplied.
	 */
	private boolean needsRelayout;

	/**
	 * Current scale of child 0; scroll ranges and content coordinates derive from it.
	 */
	float zoomScale = 1.0f;

	private Rect visibleRect = new Rect();

	private AccelerateInterpolator interpolator;

	private ScaleDetector.PivotListener pivotListener = new ScaleDetector.PivotListener() {
		@Override public void onScale(float scaleFactor, float focusX, float focusY) {
			// Pinch: the zoom follows the fingers about their focus, kept between minZoom and maxZoom.
			applyZoom(Math.max(minZoom, Math.min(maxZoom, zoomScale * scaleFactor)), (int) focusX, (int) focusY);
		}

		@Override public void onDoubleTap(float focusX, float focusY) {
			// Double tap: zoomed out goes to the middle zoom about the tap, zoomed in goes back to 1.
			startZoom(zoomScale > minZoom ? minZoom : getMidZoom(), (int) focusX, (int) focusY);
		}
	};

	/**
	 * Backward scrolling needs a positive range, so a child whose range is zero or less reports no
	 * scroll either way.
	 */
	@Override public boolean canScrollHorizontally(int direction) {
		if (direction > 0) {
			return getScrollX() < getHorizontalScrollRange();
		} else {
			return getScrollX() > 0 && getHorizontalScrollRange() > 0;
		}
	}

	@Override public boolean canScrollVertically(int direction) {
		if (direction > 0) {
			return getScrollY() < getVerticalScrollRange();
		} else {
			return getScrollY() > 0 && getVerticalScrollRange() > 0;
		}
	}

	/**
	 * The zoom animator is stepped first, and applyZoom posts the next frame itself. Scroller
	 * motion is applied as a clamped delta and reposted until it finishes.
	 */
	@Override public void computeScroll() {
		super.computeScroll();

		if (zoomAnimator.computeZoom()) {
			applyZoom(zoomAnimator.getCurrentZoom(), zoomAnimator.getFocusX(), zoomAnimator.getFocusY());
		}

		if (scroller.computeScrollOffset()) {

			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();

			if (oldX != x || oldY != y) {
				int range = getVerticalScrollRange();

				clampedScrollBy(x - oldX, y - oldY, getHorizontalScrollRange(), range);
			}

			if (!scroller.isFinished()) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}
	}

	/**
	 * Runs at once when unzoomed; otherwise animates back to 1 about this view's pivot and delays
	 * the task by the returned duration.
	 */
	public void runAfterZoom(Runnable runnable) {
		if (zoomScale == 1) {
			runnable.run();
		} else {
			postDelayed(runnable, startZoom(1.0f, (int) getPivotX(), (int) getPivotY()));
		}
	}

	/**
	 * Maximum horizontal scroll range.
	 *
	 * @return scroll range.
	 */
	public int getHorizontalScrollRange() {
		// Example: 1000 px of inner width and a 1000 px child at zoom 1.6 give 1600 - 1000 = 600;
		// a child that fits gives zero or less.
		int range = getWidth() - getPaddingRight() - getPaddingLeft();
		int childWidth = (int) (getChildAt(0).getWidth() * zoomScale);
		return childWidth - range;
	}

	/**
	 * Maximum vertical scroll range.
	 *
	 * @return scroll range.
	 */
	public int getVerticalScrollRange() {
		int range = getHeight() - getPaddingBottom() - getPaddingTop();
		int childHeight = (int) (getChildAt(0).getHeight() * zoomScale);
		return childHeight - range;
	}

	/**
	 * Scrolls by the given delta, keeping the position between zero
	 * and the given scroll ranges.
	 *
	 * @param deltaX delta x.
	 * @param deltaY delta y.
	 * @param scrollRangeX maximum horizontal scroll.
	 * @param scrollRangeY maximum vertical scroll.
	 */

	public void clampedScrollBy(int deltaX, int deltaY, int scrollRangeX, int scrollRangeY) {
		int x = getScrollX() + deltaX;
		int y = getScrollY() + deltaY;
		// Clamp into [0, range]; with a negative range, x first becomes the range, and the check
		// in scrollTo turns it into 0.
		x = x <= scrollRangeX ? x < 0 ? 0 : x : scrollRangeX;
		y = y <= scrollRangeY ? y < 0 ? 0 : y : scrollRangeY;
		scrollTo(x < 0 ? 0 : x, y < 0 ? 0 : y);
	}

	public void applyZoom(float targetZoom, int focusX, int focusY) {
		this.focusX = focusX;
		this.focusY = focusY;
		float sourceZoom = zoomScale;
		zoomScale = targetZoom;
		int cx = getScrollX();
		int cy = getScrollY();

		// Shifting the scroll by (target / source - 1) times scroll-plus-focus keeps that point
		// still: zoom 1 to 1.5 at scroll 0 with focus 200 gives dx 100.
		float dZoom = (targetZoom / sourceZoom) - 1.0f;

		int dx = (int) (dZoom * (cx + focusX));
		int dy = (int) (dZoom * (cy + focusY));

		// zoomScale is already updated, so this tests the new size. A child that fits is scaled
		// about its centre with no translation; a larger one is scaled from its top-left corner
		// and shifted to the origin so scrolling alone positions it.
		if (getHorizontalScrollRange() < 0) {
			getChildAt(0).setPivotX(getChildAt(0).getWidth() / 2);
			getChildAt(0).setTranslationX(0);
		} else {
			getChildAt(0).setPivotX(0);
			getChildAt(0).setTranslationX(-getChildAt(0).getLeft());
		}
		if (getVerticalScrollRange() < 0) {
			getChildAt(0).setPivotY(getChildAt(0).getHeight() / 2);
			getChildAt(0).setTranslationY(0);
		} else {
			getChildAt(0).setTranslationY(-getChildAt(0).getTop());
			getChildAt(0).setPivotY(0);
		}

		getChildAt(0).setScaleX(zoomScale);
		getChildAt(0).setScaleY(zoomScale);

		clampedScrollBy(dx, dy, getHorizontalScrollRange(), getVerticalScrollRange());

		ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
	 * The returned duration lets runAfterZoom wait for the animation, which computeScroll drives.
	 */
	public int startZoom(float targetZoom, int focusX, int focusY) {
		if (interpolator == null) {
			interpolator = new AccelerateInterpolator(2.0f);
		}
		int duration = zoomAnimator.startZoom(zoomScale, targetZoom, focusX, focusY, interpolator);
		ViewCompat.postInvalidateOnAnimation(this);
		return duration;
	}

	@Override protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
		final int widthPadding;
		final int heightPadding;
		widthPadding = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed;
		final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, widthPadding, lp.width);
		heightPadding = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed;
		final int childHeightMeasureSpec;
		// A WRAP_CONTENT height is measured UNSPECIFIED, with the space left after padding and
		// margins only as a hint, so the child may grow taller than this layout and be scrolled.
		if (lp.height == LayoutParams.WRAP_CONTENT) {
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - heightPadding), MeasureSpec.UNSPECIFIED);
		} else {
			childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, heightPadding, lp.height);
		}
		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	public NormalImageView imageView;

	public final float toContentX(float viewX) {
		getLocalVisibleRect(visibleRect);
		// Visible rect position plus x scaled to its width, divided by zoom: left 300, equal
		// widths, zoom 1.5 and x 150 give (300 + 150) / 1.5 = 300.
		return (visibleRect.left + (viewX * visibleRect.width()) / getWidth()) / zoomScale;
	}

	public final float toContentY(float viewY) {
		getLocalVisibleRect(visibleRect);
		return (visibleRect.top + (viewY * visibleRect.height()) / getHeight()) / zoomScale;
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Any change of child or own size since the last draw schedules a layout.
		if (lastChildWidth != getChildAt(0).getWidth() ||
				lastChildHeight != getChildAt(0).getHeight() ||
				lastWidth != getWidth() ||
				lastHeight != getHeight()) {
			needsRelayout = true;
		}

		lastChildWidth = getChildAt(0).getWidth();
		lastChildHeight = getChildAt(0).getHeight();
		lastWidth = getWidth();
		lastHeight = getHeight();

		if (needsRelayout) {
			requestLayout();
		}
	}

	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (needsRelayout) {
			applyZoom(zoomScale, focusX, focusY);
			needsRelayout = false;
		}
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		// The image view gets each ACTION_DOWN and every event while dragging; both detectors
		// still get every event.
		if (imageView != null && (event.getAction() == MotionEvent.ACTION_DOWN || imageView.isDragging())) {
			imageView.onTouch(event);
		}
		gestureDetector.onTouchEvent(event);
		this.scaleDetector.onTouchEvent(event);
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override public boolean onDown(MotionEvent e) {
			// A new touch stops any scroller motion still running.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			return true;
		}

		@Override public boolean onScroll(MotionEvent e, MotionEvent e2, float dX, float dY) {
			if (!isEnabled()) {
				return false;
			}
			// While the image view drags, its gesture wins and the layout does not pan.
			if (imageView != null && imageView.isDragging()) {
				return false;
			} else {
				clampedScrollBy((int) dX, (int) dY, getHorizontalScrollRange(), getVerticalScrollRange());
				return true;
			}
		}

		@Override public boolean onFling(MotionEvent e, MotionEvent e2, float dX, float dY) {
			if (!isEnabled()) {
				return false;
			}
			return true;
		}
	};

	public final float getScale() {
		return zoomScale;
	}

	public final float getMidZoom() {
		// A third of the way from minZoom to maxZoom: 1 and 1.6 give 1.2.
		return ((maxZoom - minZoom) / 3.0f) + minZoom;
	}

	public final void setMaxZoom(float value) {
		maxZoom = value;
	}
}
