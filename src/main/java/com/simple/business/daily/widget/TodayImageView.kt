/*
 * A RelativeLayout that, once inflated from XML, inflates layout_today_image into itself and keeps
 * references to its image, date and day views. Callers then use bind to load a JigsawImage's
 * thumbnail with Glide and show its publish time as a formatted date and as a day of month with an
 * ordinal suffix. bind relies on onFinishInflate having run first, because it dereferences the
 * view fields with !!.
 */
package com.simple.business.daily.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.simple.R
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawImage
import java.text.SimpleDateFormat
import java.util.Calendar

class TodayImageView @JvmOverloads constructor(
    context: Context, attr: AttributeSet
) : RelativeLayout(context, attr) {

    /**
     * Child view references stay null until onFinishInflate fills them.
     */
    private var container: ViewGroup? = null
    private var imageView: ImageView? = null
    private var dateView: TextView? = null
    private var dayView: TextView? = null


    fun bind(image: JigsawImage?, simpleDateFormat: SimpleDateFormat) {
        // A null image leaves the views showing whatever they held before.
        image?.run {
            GlideApp.with(context)
                .load(thumbnail)
                .into(imageView!!)
            // The formatted date is padded with one space on each side.
            dateView!!.text = " ${simpleDateFormat.format(publishTime)} "
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = image.publishTime
            // Day of month in the device's default time zone with its suffix, e.g. "1st", "22nd", "5th".
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Only the listed days get special suffixes, so 11, 12 and 13 fall through to "th",
            // e.g. 12 becomes "12th".
            dayView!!.text = day.toString() + when (day) { 1, 21, 31 -> "st"; 2, 22 -> "nd"; 3, 23 -> "rd"; else -> "th" }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflating with no parent means the layout root's own layout params are ignored, so the
        // container is added below with MATCH_PARENT in both directions.
        container = LayoutInflater.from(context).inflate(R.layout.layout_today_image, null, false) as ViewGroup
        imageView = container!!.findViewById(R.id.image)
        dateView = container!!.findViewById(R.id.date)
        dayView = container!!.findViewById(R.id.day)
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

}
