/*
 * A header bar that inflates its layout when constructed and sets a title padded with a space on
 * each side during init. Only in `onFinishInflate` is the layout attached and its click handlers
 * wired. The back icon calls `onBackPressed` when the context is an Activity.
 */
package com.simple.business.library.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.simple.R

class LibraryBanner(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * Inflated without a parent at construction, so `init` can look up the title before the view
     * is attached in `onFinishInflate`.
     */
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.layout_pack_selector, null, false)

    init {

        val titleView = rootView.findViewById<TextView>(R.id.title)
        titleView.text = StringBuilder(" ").append(context.getString(R.string.hello)).append(" ").toString()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(rootView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        // The safe cast turns a tap into a no-op when the context is not an Activity.
        rootView.findViewById<View>(R.id.backIcon).setOnClickListener { (context as? Activity)?.onBackPressed() }

        // The dress-up action of this other app's header is not in the tree; the button does nothing.
        rootView.findViewById<View>(R.id.dressup).setOnClickListener { }
    }


}
