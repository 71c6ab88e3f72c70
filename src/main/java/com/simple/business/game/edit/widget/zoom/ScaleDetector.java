package com.simple.business.game.edit.widget.zoom;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch and double-tap detector of ZoomLayout: a pinch reports its scale factor about the gesture's
 * focus, a double tap (through DoubleTapListener) asks for a zoom step about the tapped point.
 */
public class ScaleDetector {

	public interface PivotListener {
		void onScale(float scaleFactor, float focusX, float focusY);

		void onDoubleTap(float focusX, float focusY);
	}

	float focusX;
	float focusY;

	private final PivotListener listener;
	private final ScaleGestureDetector scaleGestureDetector;
	private final GestureDetector doubleTapDetector;

	public ScaleDetector(Context context, PivotListener listener) {
		this.listener = listener;
		this.scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override public boolean onScale(ScaleGestureDetector detector) {
				focusX = detector.getFocusX();
				focusY = detector.getFocusY();
				ScaleDetector.this.listener.onScale(detector.getScaleFactor(), focusX, focusY);
				return true;
			}
		});
		this.doubleTapDetector = new GestureDetector(context, new DoubleTapListener(this));
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = scaleGestureDetector.onTouchEvent(event);
		// A double tap is only looked for while no pinch is going on.
		if (!scaleGestureDetector.isInProgress()) {
			handled |= doubleTapDetector.onTouchEvent(event);
		}
		return handled;
	}

	void zoomOnDoubleTap() {
		listener.onDoubleTap(focusX, focusY);
	}
}
