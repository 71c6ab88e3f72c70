/*
 * Draws a group-joined effect on a NormalImageView in one of two forms. On normal devices each
 * piece gets a PieceAnimator that flies seven star bitmaps outward from a point inside the piece,
 * spinning them and fading them over the second half. The view's draw code must call
 * drawAnimations each frame to paint them. On low-performance devices a FlickerAnimator instead
 * puts a brightening color filter on every piece of the group and clears it at the end. Each
 * animator removes itself from its CopyOnWriteArrayList on its last frame, so the lists can be
 * iterated while frames change them.
 */
package app.edit.effects

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.animation.DecelerateInterpolator
import com.simple.App
import com.simple.R
import com.simple.business.game.edit.EditImageManager
import com.simple.business.game.edit.widget.NormalImageView
import com.simple.common.model.cache.BitmapCache
import com.simple.common.model.jigsaw.JigsawPiece
import com.simple.common.model.jigsaw.JigsawPieceGroup
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList

class FlickerEffectController(var mJigsawImageView: NormalImageView) {

    /**
     * Holds the active low-performance brightening animators, and is checked so that a group
     * already flickering is not started twice.
     */
    private val flickerAnimators = CopyOnWriteArrayList<FlickerAnimator>()

    /**
     * Holds the active particle animators, one per piece per call. drawAnimations reads this list
     * while update listeners remove finished entries.
     */
    private val pieceAnimators = CopyOnWriteArrayList<PieceAnimator>()

    /**
     * This pixel distance is the diagonal offset of the four corner particles and the random range
     * of the other three.
     */
    private var flickerDistance = mJigsawImageView.context.resources.getDimension(R.dimen.flicker_distance)

    private val matrix = Matrix()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The side length in pixels at which the star bitmap is loaded; it is also combined with each
     * particle's scale to find the rotation pivot.
     */
    private var bitmapSize: Int = 0
    private var bitmap: Bitmap?

    fun drawAnimations(canvas: Canvas) {
        // Only particle animators are drawn here; the low-performance flicker shows through each
        // piece's flickerFilter instead.
        pieceAnimators.forEach { pieceAnimator ->
            pieceAnimator.drawParticles(canvas)
        }
    }

    init {
        paint.isFilterBitmap = true
        bitmapSize = mJigsawImageView.context.resources.getDimension(R.dimen.flicker_bitmap_size).toInt()

        bitmap = BitmapCache.getBitmapByResId(mJigsawImageView.context, R.drawable.star_light, bitmapSize)
    }

    /**
     * On a normal device particles play on every piece, and repeated calls add more. On a
     * low-performance device (App.isLowPerformanceDevice) the group brightens once and repeat calls are
     * ignored.
     */
    fun playFlicker(group: JigsawPieceGroup) {
        if (!App.isLowPerformanceDevice()) {
            group.pieceList.forEach { piece ->
                val pieceAnimator = PieceAnimator(piece)

                pieceAnimators.add(pieceAnimator)
                pieceAnimator.start()
            }
        } else {
            var contains = false
            flickerAnimators.forEach { animator ->
                if (animator?.pieceGroup == group) {
                    contains = true
                    return@forEach
                }
            }
            if (contains) {
                return
            }

            val flickerAnimator = FlickerAnimator(group)
            flickerAnimators.add(flickerAnimator)
            flickerAnimator.start()
        }
    }

    private inner class FlickerAnimator(val pieceGroup: JigsawPieceGroup) : ValueAnimator() {

        init {
            // Brightness runs from 1.5 down to 1 in 300 ms. At 1 the colors are unchanged, so the
            // last frame clears the filter instead of setting one.
            setFloatValues(1.5f, 1f)
            duration = 300
            addUpdateListener { animation -> updateFrame(animation) }
        }

        private fun updateFrame(animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            // The final animated value equals the end value exactly, so this branch runs on the
            // last frame and is where the animator leaves the list.
            if (value == 1f) {
                pieceGroup.pieceList.forEach { piece ->
                    piece.flickerFilter = null
                }
                flickerAnimators.remove(this@FlickerAnimator)
            } else {
                val colorMatrix = ColorMatrix()
                // Red, green and blue are scaled by the value and alpha is left alone; at 1.25 a
                // channel of 100 becomes 125.
                colorMatrix.setScale(value, value, value, 1f)

                val colorFilter = ColorMatrixColorFilter(colorMatrix)

                pieceGroup.pieceList.forEach { piece -> piece.flickerFilter = colorFilter }
            }

            mJigsawImageView.invalidate()
        }
    }

    private inner class PieceAnimator(val piece: JigsawPiece) : ValueAnimator() {

        private val particles = ArrayList<Particle>()

        private var originX = 0f
        private var originY = 0f

        init {
            val tempRect = RectF()

            // Bounds are taken at the shared EditImageManager.pieceScale so that the particles
            // start in the same coordinates as the drawn piece.
            piece.getBoundRect(EditImageManager.pieceScale, tempRect)

            // 粒子的起点
            originX = tempRect.left + tempRect.width() * 0.35f
            // For a rect spanning 100 to 300 horizontally, originX is 100 + 200 × 0.35 = 170; y
            // follows the same rule.
            originY = tempRect.top + tempRect.height() * 0.35f

            val random = Random()

            // 4 Boom

            // 四个方向 随机 动画速率 随机方向 随机 位移大小
            val booms = arrayOf(PointF(-flickerDistance, -flickerDistance),
                    PointF(flickerDistance, flickerDistance),
                    PointF(-flickerDistance, flickerDistance),
                    PointF(flickerDistance, -flickerDistance))
            // Four particles head toward the four diagonals, each a full flickerDistance on both
            // axes, and each turns one full turn in a random direction.
            booms.forEach { boom ->
                val isClockWise = random.nextBoolean()
                var scale = random.nextFloat()
                // Scale is raised to at least 0.8 and nextFloat stays below 1, so stars draw at
                // 80% to just under 100% of bitmapSize.
                if (scale < 0.8f) {
                    scale = 0.8f
                }

                val particle = Particle(originX, originX + boom.x, originX,
                        originY, originY + boom.y, originY,
                        if (isClockWise) 360f else -360f,
                        scale)

                particles.add(particle)
            }

            // 3 particle
            for (i in 0..2) {
                var scale = random.nextFloat()
                if (scale < 0.8f) {
                    scale = 0.8f
                }

                val isClockWise = random.nextBoolean()

                // nextInt needs a positive bound, so flickerDistance must be at least 1 pixel
                // after truncation.
                var randomStartX = random.nextInt(flickerDistance.toInt())
                var randomStartY = random.nextInt(flickerDistance.toInt())


                // One axis is pushed out by one more distance, and counter-clockwise particles flip
                // that axis negative.
                if (random.nextBoolean()) {
                    // With a distance of 20, a start of 7 on X becomes 27, or -27 for a
                    // counter-clockwise particle; the other axis keeps its 0 to 19 value.
                    randomStartX += flickerDistance.toInt()

                    if (!isClockWise) {
                        randomStartX = -randomStartX
                    }
                } else {
                    randomStartY += flickerDistance.toInt()

                    if (!isClockWise) {
                        randomStartY = -randomStartY
                    }
                }
                // These three random particles turn only 100 degrees instead of a full turn.
                val particle = Particle(originX, originX + randomStartX, originX,
                        originY, originY + randomStartY, originY,
                        if (isClockWise) 100f else -100f,
                        scale)

                particles.add(particle)
            }

            // Progress runs from 0 to 1 over 900 ms and decelerates, so particles slow down as
            // they near their end points.
            setFloatValues(0f, 1f)
            interpolator = DecelerateInterpolator()
            duration = 900
            addUpdateListener { animation -> updateFrame(animation) }
        }

        private fun updateFrame(animation: ValueAnimator) {
            val value = animation.animatedValue as Float

            // x, y and rotation are the drawn position and angle, recomputed each frame.
            particles.forEach { particle ->
                particle.x = (particle.endX - particle.startX) * value + particle.startX
                particle.y = (particle.endY - particle.startY) * value + particle.startY

                particle.rotation = (particle.endRotation - particle.startRotation) * value + particle.startRotation
            }

            mJigsawImageView.invalidate()

            // Removal waits for the exact end value; after this the piece's particles are no
            // longer drawn.
            if (value == 1f) {
                pieceAnimators.remove(this@PieceAnimator)
            }
        }

        fun drawParticles(canvas: Canvas) {
            val value = animatedValue as Float
            particles.forEach { particle ->
                val alpha: Int
                // Particles stay opaque for the first half, then fade linearly to 0; at 0.75 the
                // alpha is 255 × 0.25 × 2 = 127.
                if (value > 0.5f) {
                    alpha = (255 * (1 - value) * 2).toInt()
                } else {
                    alpha = 255
                }
                paint.alpha = alpha

                canvas.save()
                // The canvas turns about the centre of the scaled star, whose top-left corner is
                // (x, y) and whose side is bitmapSize × scale.
                canvas.rotate(particle.rotation, particle.x + bitmapSize * particle.scale / 2.0f, particle.y + bitmapSize * particle.scale / 2.0f)

                // Scaling comes first and translating second, so the bitmap shrinks about its own
                // corner before it is placed at (x, y).
                matrix.setScale(particle.scale, particle.scale)
                matrix.postTranslate(particle.x, particle.y)

                canvas.drawBitmap(bitmap!!, matrix, paint)
                canvas.restore()

            }

            // The alpha is reset because the same Paint serves every particle of every animator.
            paint.alpha = 255
        }

        /**
         * startRotation stays 0, so endRotation is the whole turn applied over the animation.
         */
        private inner class Particle(var startX: Float, var endX: Float, var x: Float,
                               var startY: Float, var endY: Float, var y: Float,
                               var endRotation: Float, var scale: Float) {
            var startRotation = 0f
            var rotation = 0f
        }
    }
}
