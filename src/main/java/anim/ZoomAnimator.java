package anim;

import android.os.SystemClock;
import android.view.animation.Interpolator;

/**
 * Time-driven zoom from one scale to another about a focus point. ZoomLayout calls computeZoom()
 * on each frame and applies getCurrentZoom() while it returns true.
 */
public class ZoomAnimator {
	private static final int DURATION = 300;

	private float startZoom;
	private float endZoom;
	private float currentZoom = 1f;
	private int focusX;
	private int focusY;
	private long startTime;
	private Interpolator interpolator;
	private boolean running;

	/**
	 * Starts the animation and returns its duration in milliseconds.
	 */
	public int startZoom(float from, float to, int focusX, int focusY, Interpolator interpolator) {
		this.startZoom = from;
		this.endZoom = to;
		this.currentZoom = from;
		this.focusX = focusX;
		this.focusY = focusY;
		this.interpolator = interpolator;
		this.startTime = SystemClock.uptimeMillis();
		this.running = true;
		return DURATION;
	}

	/**
	 * Advances the zoom to the current time; false once the animation has ended.
	 */
	public boolean computeZoom() {
		if (!running) {
			return false;
		}
		float t = (SystemClock.uptimeMillis() - startTime) / (float) DURATION;
		if (t >= 1f) {
			t = 1f;
			running = false;
		}
		float f = interpolator != null ? interpolator.getInterpolation(t) : t;
		currentZoom = startZoom + (endZoom - startZoom) * f;
		return true;
	}

	public float getCurrentZoom() {
		return currentZoom;
	}

	public int getFocusX() {
		return focusX;
	}

	public int getFocusY() {
		return focusY;
	}
}
