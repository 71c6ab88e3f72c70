package effects

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.RelativeLayout
import com.simple.business.game.edit.widget.NormalImageView
import com.simple.common.model.jigsaw.JigsawImage
import java.util.Random

/**
 * Fireworks over the finished board: a few bursts of sparks spread and fade for 1.5 s; then the
 * view leaves its container and onDone runs (the caller saves and moves to the result).
 */
class FireworksView(
    activity: Activity,
    private val image: JigsawImage,
    private val imageView: NormalImageView,
    private val onDone: Runnable,
    private val container: RelativeLayout
) : View(activity) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val random = Random()
    private val colors = intArrayOf(Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.WHITE, Color.rgb(255, 150, 53))
    private val bursts = ArrayList<FloatArray>()
    private var progress = 0f

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1500L
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                container.removeView(this@FireworksView)
                onDone.run()
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.removeAllUpdateListeners()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (width == 0 || height == 0) return
        if (bursts.isEmpty()) {
            // Centre x, centre y, colour of each burst, spread over the board area of the screen.
            for (i in 0 until 5) {
                bursts.add(floatArrayOf(width * (0.2f + 0.6f * random.nextFloat()),
                    height * (0.2f + 0.5f * random.nextFloat()), i.toFloat()))
            }
        }
        val radius = width * 0.25f * progress
        paint.alpha = (255 * (1f - progress)).toInt()
        for (burst in bursts) {
            paint.color = colors[burst[2].toInt() % colors.size]
            paint.alpha = (255 * (1f - progress)).toInt()
            for (k in 0 until 12) {
                val angle = Math.PI * 2 * k / 12
                canvas.drawCircle(burst[0] + (radius * Math.cos(angle)).toFloat(),
                    burst[1] + (radius * Math.sin(angle)).toFloat(), 6f, paint)
            }
        }
    }
}
