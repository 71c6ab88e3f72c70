/*
 * Shows the inflated text followed by zero to three dots, cycling forever by re-posting itself
 * every 800 ms. The base text is captured once at inflation, so any text set later is replaced on
 * the next tick.
 */
package com.simple.common.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class DotTextView(context : Context, attrs : AttributeSet) : AppCompatTextView(context, attrs){

    private var dotCount : Int = 0

    private var contentStr : String = ""

    override fun onFinishInflate() {
        super.onFinishInflate()
        contentStr = text.toString()
        playChangeTextAnimation()
    }

    // Cycles through 0..3 trailing dots, advancing every 800 ms
    private fun playChangeTextAnimation(){
        // dotCount is never reset, and the remainder picks the suffix: e.g. dotCount 5 gives 1, so
        // one dot.
        when(dotCount%4){
            0 -> text = contentStr
            1->text = "$contentStr."
            2->text = "$contentStr.."
            3->text = "$contentStr..."
        }
        dotCount++
        postDelayed({ playChangeTextAnimation() },800)
    }
}
