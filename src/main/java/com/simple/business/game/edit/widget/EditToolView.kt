/*
 * Round toolbar button that draws its own pressed/checked shadow and an optional corner badge. It
 * replaces normal click handling: onTouchEvent tracks the press and whether the finger has moved,
 * and the stored listener fires only on ACTION_UP of a gesture that never moved far. badgeCount
 * selects the badge: a negative value hides it, 0 shows an AD mark, and a positive value shows the
 * number.
 */
package com.simple.business.game.edit.widget

import com.simple.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.simple.common.music.SoundManager
import kotlin.math.abs

class EditToolView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    companion object {
        const val initialValue = 0
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadowColor = Color.parseColor("#16000000")

    private val badgeColor = Color.parseColor("#FF9635")
    private val adBadgeColor = Color.parseColor("#A173FF")
    /**
     * The setter redraws, so assigning a count is enough to update the badge.
     */
    var badgeCount = -1
        set(count) {
            field = count
            invalidate()
        }
    private val badgeRadius = context.resources.getDimension(R.dimen.game_edit_toolbar_badge)
    private var downX = 0F
    private var downY = 0F
    private var moved = false
    private var hidden = false

    private var pressed = false
    private var checked = false
    private var clickListener: OnClickListener? = null

    var isChecked: Boolean
        get() = this.checked
        set(checked) {
            this.checked = checked
            invalidate()
        }

    fun setBadgeHidden(hidden: Boolean) {
        // Does not invalidate, so the change shows at the next redraw.
        this.hidden = hidden
    }

    fun toggleWithSound(playBtnSound: Boolean) {
        checked = !checked
        invalidate()


        if (playBtnSound) {
            SoundManager.playSound("sound/click.mp3")
        }
    }

    init {
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = context.resources.getDimension(R.dimen.game_edit_font_small)
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = shadowColor
        // The shadow shows when exactly one of checked and pressed holds, so pressing a checked
        // button clears its shadow as feedback.
        if (!this.checked && pressed) {
            canvas.drawCircle(width / 2F, height / 2F, width / 2F, paint)
        } else if (this.checked && !pressed) {
            canvas.drawCircle(width / 2F, height / 2F, width / 2F, paint)
        }

        super.onDraw(canvas)

        if (badgeCount >= 0 && !hidden) {
            paint.color = if (badgeCount == 0) adBadgeColor else badgeColor

            // The badge circle touches the top and right edges of the view.
            canvas.drawCircle(width.toFloat() - badgeRadius, badgeRadius, badgeRadius, paint)
            paint.color = Color.WHITE

            if (badgeCount == 0) {
                // Text size is set in each branch because the paint is shared, and the size set in
                // init would otherwise stay changed after an AD badge.
                paint.textSize = context.resources.getDimension(R.dimen.game_edit_font_more_small)
                canvas.drawText("AD", width.toFloat() - badgeRadius, badgeRadius * 1.45F, paint)
            } else {
                paint.textSize = context.resources.getDimension(R.dimen.game_edit_font_small)
                canvas.drawText("$badgeCount", width.toFloat() - badgeRadius, badgeRadius * 1.45F, paint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressed = true
                invalidate()

                downX = event.x
                downY = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                // Half the width is the drag threshold; on a 100 px button, a 50 px move in either
                // axis cancels the press.
                val moveDistance = width / 2F
                // moved latches until ACTION_UP or ACTION_CANCEL, so the press cannot return
                // during the same gesture.
                if (!moved && (abs(downX - event.x) >= moveDistance || abs(downY - event.y) >= moveDistance)) {
                    pressed = false
                    invalidate()
                    moved = true
                }
            }

            MotionEvent.ACTION_UP -> {
                if (!moved) { // 未滑到其他控件上,onclick事件才生效
                    clickListener?.onClick(this)
                }

                pressed = false
                moved = false
                invalidate()
            }

            // A parent took the gesture: no click, and the press is cleared for the next tap.
            MotionEvent.ACTION_CANCEL -> {
                pressed = false
                moved = false
                invalidate()
            }
        }

        // Consuming every event keeps the rest of the gesture coming to this view, including UP
        // and CANCEL.
        return true
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // The listener is kept here and never passed to the superclass, so only the ACTION_UP path
        // can trigger it.
        clickListener = listener
    }
}
