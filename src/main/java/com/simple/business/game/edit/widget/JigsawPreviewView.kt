/*
 * Shows a floating preview panel with a jigsaw image's thumbnail and a close button, which can be
 * dragged with one finger and pinch-scaled with two. onFinishInflate builds the inner container
 * and must run before update, because update uses thumbnailView and closeView. update either hides
 * the panel or shows it: it loads the thumbnail, places the panel at the right of the screen,
 * resets the scale and wires the close button to the caller's Runnable. onTouchEvent keeps the
 * last touch point and the last two-finger span in fields between events, so each gesture is
 * applied as a change from the stored values.
 */
package com.simple.business.game.edit.widget

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.simple.App
import com.simple.R
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawImage

class JigsawPreviewView(context: Context, attrs: AttributeSet): RelativeLayout(context, attrs) {
    private lateinit var container: ViewGroup
    private lateinit var thumbnailView: ImageView
    private lateinit var closeView: ImageView

    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var initialSpan = 0f

    private val minScale = 1f
    private val maxScale = 1.45f

    /**
     * Gives the straight-line distance between the first two pointers, and 0 for any other pointer
     * count. For example, pointers at (0,0) and (30,40) give 50.
     */
    private fun pointerDistance(event: MotionEvent): Float {
        return if (event.pointerCount == 2) {
            val x = event.getX(0) - event.getX(1)
            val y = event.getY(0) - event.getY(1)
            Math.sqrt((y * y + x * x).toDouble()).toFloat()
        } else {
            0f
        }
    }

    fun update(show: Boolean, image: JigsawImage, runnable: Runnable) {
        if (show) {
            GlideApp.with(context)
                .load(image.thumbnail)
                .into(thumbnailView)
            // The !! throws if the application context is not yet available.
            val appContext = App.getAppContext()!!
            val displayMetrics = DisplayMetrics()
            (appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).let {
                it.defaultDisplay?.getMetrics(displayMetrics)
            }
            // Places the panel by screen width less the view's current width; with a 1080px screen
            // and a 400px view the offset is 680.
            translationX = (displayMetrics.widthPixels - width).toFloat()
            translationY = context.resources.getDimension(R.dimen.dimen_70)
            closeView.setOnClickListener { runnable.run() }
            // Resets any earlier pinch so each showing starts at scale 1.
            scaleX = minScale
            scaleY = minScale
            visibility = VISIBLE
        } else {
            visibility = GONE
            // Clearing the listener drops the reference to the previous caller's Runnable while
            // the panel is hidden.
            closeView.setOnClickListener(null)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is inflated with no parent, so the params built below set its size and its
        // inset on every side.
        container = LayoutInflater.from(context).inflate(R.layout.preview_container, null, false) as ViewGroup
        thumbnailView = container.findViewById(R.id.thumbnail)
        closeView = container.findViewById(R.id.close)

        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        val margin = context.resources.getDimension(R.dimen.dimen_50).toInt()
        lp.setMargins(margin, margin, margin, margin)
        addView(container, lp)
    }

    /**
     * Returning true for every event keeps the later MOVE and UP events of a gesture coming to
     * this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pointerCount = event.pointerCount
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_1_DOWN,
            MotionEvent.ACTION_POINTER_2_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                // The span is recorded only when exactly two pointers are down, so a third finger
                // leaves it unchanged.
                if (pointerCount == 2) {
                    initialSpan = pointerDistance(event)
                }
            }
            // Continue tracking from the pointer that stays down
            MotionEvent.ACTION_POINTER_1_UP -> {
                lastTouchX = event.getX(1)
                lastTouchY = event.getY(1)
            }
            MotionEvent.ACTION_POINTER_2_UP -> {
                lastTouchX = event.getX(0)
                lastTouchY = event.getY(0)
            }
            MotionEvent.ACTION_MOVE -> {
                when (pointerCount) {
                    1 -> {
                        var dx = (event.x - lastTouchX).toInt()
                        var dy = (event.y - lastTouchY).toInt()
                        // A step that would leave the range is dropped for that axis rather than
                        // clamped. X stays within -width/2 to the screen width less width/2, so at
                        // most half the view leaves either side, and Y within -width/2 to 2 × width.
                        if (translationX + dx < -(width / 2) || translationX + dx > resources.displayMetrics.widthPixels - width / 2) {
                            dx = 0
                        }
                        if (translationY + dy < -(width / 2) || translationY + dy > width * 2) {
                            dy = 0
                        }
                        translationX += dx
                        translationY += dy
                    }
                    2 -> {
                        val span = pointerDistance(event)
                        val delta = span - initialSpan
                        initialSpan = span
                        // Adds the span change since the last move (or since the second finger
                        // went down), divided by view width, to the current scale: width 400 and a
                        // span 100px wider than at the last move gives +0.25.
                        val newScale = delta / width + scaleX
                        // A scale strictly between 1 and 1.45 is applied, and anything below 1
                        // snaps to 1. A value of 1.45 or more leaves the scale as it was: 1.4 plus
                        // 0.1 gives 1.5, so the scale stays at 1.4.
                        if ((newScale > minScale) && (newScale < maxScale)) {
                            scaleX = newScale
                            scaleY = newScale
                        } else if (newScale < minScale) {
                            scaleX = minScale
                            scaleY = minScale
                        }
                    }
                }
            }
        }
        return true
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
