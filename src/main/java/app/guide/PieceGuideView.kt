package app.guide

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import app.json.MainThreadRunner
import com.simple.business.game.edit.widget.EditPieceFlickerImageView
import com.simple.business.game.edit.widget.JigsawRecyclerView
import com.simple.common.model.jigsaw.JigsawPiece

class PieceGuideView(context: Context) : GuideOverlay(context) {
    private var baseImage: ImageView? = null
    private var fingerImage: ImageView? = null
    private var movingImage: ImageView? = null
    private var onDismiss: Runnable? = null
    private var recycler: JigsawRecyclerView? = null
    private var dismissing = false

    // Copies the piece of the second list item onto the overlay and animates the guide image to it.
    private fun layoutPieceOverlay() {
        // This uses the second attached child of the list and does nothing when there are fewer
        // than two.
        val pieceContainer = recycler?.getChildAt(1) ?: return
        val pieceLocationInWindow = intArrayOf(0, 0)
        pieceContainer.getLocationInWindow(pieceLocationInWindow)

        val pieceView = pieceContainer.findViewById<EditPieceFlickerImageView>(2131362396)

        val overlayParams = movingImage!!.layoutParams as RelativeLayout.LayoutParams
        overlayParams.width = pieceView.width
        overlayParams.height = pieceView.height

        movingImage!!.layoutParams = overlayParams
        movingImage!!.translationX = 1f * pieceLocationInWindow[0]
        movingImage!!.translationY = 1f * pieceLocationInWindow[1]

        val pieceDrawable = pieceView.drawable as BitmapDrawable
        val bitmap = pieceDrawable.bitmap
        // Converts bitmap pixels to view pixels; a 150 px wide view over a 300 px bitmap gives
        // 0.5. Piece padding is later multiplied by this value.
        val scale = overlayParams.width * 1f / bitmap.width

        movingImage!!.setImageBitmap(bitmap)

        // The finger image starts at 80% of the item's size from its corner. An item at (100, 600)
        // sized 200×200 puts it at (260, 760).
        fingerImage!!.translationX = pieceLocationInWindow[0] + pieceContainer.width * 0.8f
        fingerImage!!.translationY = pieceLocationInWindow[1] + pieceContainer.height * 0.8f

        val startX = fingerImage!!.translationX
        val startY = fingerImage!!.translationY
        // Half the item width is applied to both axes in updatePieceFlight. With 200 it moves from
        // (260, 760) to (160, 660).
        val flickerPaddingX = pieceContainer.width / 2f

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 500
        animator.addUpdateListener {
            updatePieceFlight(this, startX, flickerPaddingX, startY, pieceView, pieceLocationInWindow, scale, it)
        }
        animator.start()
    }

    fun show(rootView: ViewGroup, touchTarget: View, dismissCallback: Runnable) {
        alpha = 0f

        val content = LayoutInflater.from(context).inflate(2131558501, null, false)
        addView(content, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        fingerImage = content.findViewById(2131362155)
        baseImage = content.findViewById(2131362125)
        // This is posted so it runs after baseImage is laid out.
        baseImage!!.post { positionHint(this, rootView) }

        onDismiss = dismissCallback
        movingImage = content.findViewById(2131362397)
        // touchTarget must be a JigsawRecyclerView, or this cast throws.
        recycler = touchTarget as JigsawRecyclerView

        rootView.addView(this, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Fade-in begins after 600 ms and lasts 300 ms.
        animate().alpha(1f).setStartDelay(600).setDuration(300).withEndAction { runLayoutNow(this) }.start()
    }

    /**
     * Any touch, even during fade-in, starts a single fade-out. Later touches only reach the
     * superclass.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dismissing) {
            dismissing = true
            animate()?.alpha(0f)?.setStartDelay(0)?.setDuration(300)?.withEndAction { finishDismiss(this) }?.start()
        }
        return super.onTouchEvent(event)
    }

    companion object {
        @JvmStatic
        fun updateSlide(
            view: PieceGuideView,
            startLeft: Float, deltaLeft: Float,
            startTop: Float, deltaTop: Float,
            midLeft: Float, midTop: Float,
            animation: ValueAnimator
        ) {
            val fraction = animation.animatedValue as Float
            view.fingerImage!!.translationX = startLeft - deltaLeft * fraction
            view.fingerImage!!.translationY = startTop - deltaTop * fraction
            view.movingImage!!.translationX = midLeft - deltaLeft * fraction
            view.movingImage!!.translationY = midTop - deltaTop * fraction
            // The end step runs only on the frame where the value is exactly 1, which the animator
            // delivers at its end.
            if (fraction == 1f) {
                // This scales the finger back up from the 0.93 set at the end of the flight.
                view.fingerImage!!.animate().scaleX(1f).scaleY(1f).setDuration(300)
                    .withEndAction(PlacementRunnable(view, 0)).start()
            }
        }

        @JvmStatic
        fun finishDismiss(view: PieceGuideView) {
            try {
                (view.parent as ViewGroup).removeView(view)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            view.onDismiss?.run()
        }

        @JvmStatic
        fun runPlacement(view: PieceGuideView) {
            view.layoutPieceOverlay()
        }

        @JvmStatic
        fun fadeOutViews(view: PieceGuideView) {
            view.fingerImage!!.animate().alpha(0f).setDuration(300).start()
            view.movingImage!!.animate().alpha(0f).setDuration(300)
                .withEndAction { scheduleReplay(view) }.start()
        }

        @JvmStatic
        fun positionHint(view: PieceGuideView, rootView: ViewGroup) {
            // This offsets the image by half the height-minus-width difference; a 1080×1920 root
            // gives 420.
            view.baseImage!!.translationY = (rootView.height - rootView.width) / 2f
        }

        @JvmStatic
        fun scheduleReplay(view: PieceGuideView) {
            // Nothing is scheduled once dismissal has begun.
            if (!view.dismissing) {
                MainThreadRunner.postDelayed(Runnable { runPlacement(view) }, 600)
            }
        }

        @JvmStatic
        fun startSlideAnimation(
            view: PieceGuideView,
            locationInWindow: IntArray,
            jigsawPiece: JigsawPiece,
            scale: Float
        ) {
            view.movingImage!!.alpha = 0.95f

            // The caller's array is overwritten with baseImage's window position.
            view.baseImage!!.getLocationInWindow(locationInWindow)

            val midLeft = view.movingImage!!.translationX
            val midTop = view.movingImage!!.translationY
            val startLeft = view.fingerImage!!.translationX
            val startTop = view.fingerImage!!.translationY
            // The moving image ends at baseX minus paddingLeft*scale. The finger moves by the same
            // amount, so it keeps its offset from the piece.
            val deltaLeft = midLeft - locationInWindow[0] + jigsawPiece.paddingLeft * scale
            // The moving image's bottom edge ends on baseImage's bottom edge, shifted down by
            // paddingTop*scale.
            val deltaTop = midTop - (locationInWindow[1] + view.baseImage!!.height - view.movingImage!!.height) - jigsawPiece.paddingTop * scale

            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 800
            animator.addUpdateListener {
                updateSlide(view, startLeft, deltaLeft, startTop, deltaTop, midLeft, midTop, it)
            }
            animator.start()
        }

        @JvmStatic
        fun updatePieceFlight(
            view: PieceGuideView,
            startLeft: Float, deltaX: Float,
            startTop: Float,
            firstPieceView: EditPieceFlickerImageView,
            locationInWindow: IntArray,
            scale: Float,
            animation: ValueAnimator
        ) {
            val fraction = animation.animatedValue as Float
            view.fingerImage!!.translationX = startLeft - deltaX * fraction
            // deltaX is applied to y as well, so the finger moves diagonally up and to the left.
            view.fingerImage!!.translationY = startTop - deltaX * fraction
            // Over the flight the finger tilts to -6 degrees and fades from 0 to 1.
            view.fingerImage!!.rotation = -fraction * 6
            view.fingerImage!!.alpha = fraction
            if (fraction == 1f) {
                view.fingerImage!!.animate().scaleX(0.93f).scaleY(0.93f).setDuration(300)
                    .withEndAction(PieceFlyRunnable(firstPieceView, view, locationInWindow, scale)).start()
            }
        }

        @JvmStatic
        fun runLayoutNow(view: PieceGuideView) {
            view.layoutPieceOverlay()
        }
    }
}
