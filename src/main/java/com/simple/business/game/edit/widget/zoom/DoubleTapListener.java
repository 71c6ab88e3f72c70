/*
 * On a double tap, stores the tap point in the owning ScaleDetector's focus and calls its
 * zoomOnDoubleTap, always consuming the event.
 */
package com.simple.business.game.edit.widget.zoom;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

	@Override public final boolean onDoubleTap(MotionEvent e) {
		this.owner.focusX = e.getX();
		this.owner.focusY = e.getY();
		this.owner.zoomOnDoubleTap();
		return true;
	}

	DoubleTapListener(ScaleDetector detector) {
		super();
		this.owner = detector;
	}

	final ScaleDetector owner;
}
