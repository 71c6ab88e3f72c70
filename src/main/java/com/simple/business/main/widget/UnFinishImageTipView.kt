/*
 * Shows a hidden tip that slides in from the right edge with a thumbnail and progress percent for
 * an unfinished image, then slides back out and hides itself. onFinishInflate must run first: it
 * inflates the tip block, adds it as a child and fills the view fields. bindImage stores the
 * image, fills the views and starts the slide-in, whose end action chains slideTo for the delayed
 * slide-out. A tap hides the tip and opens EditImageActivity with the stored image sent as JSON.
 */
package com.simple.business.main.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.json.JsonUtils
import com.simple.App
import com.simple.R
import com.simple.business.game.edit.EditImageActivity
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage

class UnFinishImageTipView(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs), View.OnClickListener
{

    // The three view fields are set in onFinishInflate, so using them before inflation ends throws
    // UninitializedPropertyAccessException.
    private lateinit var thumbnailView: ImageView
    private lateinit var container: ViewGroup
    private lateinit var percentView: TextView
    // Set only by bindImage, so a click before any bind throws when onClick reads it.
    private lateinit var jigsawImage: JigsawImage

    fun bindImage(image: JigsawImage) {
        this.jigsawImage = image

        // Glide is tied to the application instance rather than this view, and the !! throws if
        // App.getInstance() returns null.
        GlideApp.with(App.getInstance()!!).load(image.thumbnail).into(thumbnailView)

        percentView.setText(image.formatPercent.toString())

        // Screen width in pixels, used as the off-screen start and end offset. If defaultDisplay
        // is null the metrics keep their default zero width, so the tip neither slides in nor out.
        val widthPixels = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .run {
                val metrics = DisplayMetrics()
                val display = defaultDisplay
                if (display != null) {
                    display.getMetrics(metrics)
                }
                metrics.widthPixels
            }
            .toFloat()

        // Start off screen on the right and slide in
        container.translationX = widthPixels
        // The view must be visible before the animation so the slide is seen.
        visibility = View.VISIBLE

        // For a 1080 px wide screen the container moves from 1080 to 0 in 300 ms. Only then does
        // the end action schedule the slide back out.
        container.animate()
            .translationX(0F)
            .setDuration(300L)
            .withEndAction { slideTo(this@UnFinishImageTipView, widthPixels) }
            .start()
    }

    // The Activity is taken from the view context directly, or from one level of ContextWrapper.
    // If neither is an Activity the click does nothing and the tip stays shown.
    override fun onClick(v: View) {
        val viewContext = v.context
        val activity = (if (viewContext is Activity) {
            viewContext
        } else {
            val baseContext = (viewContext as ContextWrapper).baseContext
            if (baseContext is Activity) baseContext else null
        }) ?: return

        visibility = View.GONE

        // Difficulty 666 is opened as 1006 in the editor
        if (jigsawImage.difficulty == Difficulty.DIFFICULTY_NO_SET)
        {
            // The bound image object itself is changed, so the new difficulty stays on it and also
            // goes into the JSON below.
            jigsawImage.difficulty = Difficulty.DIFFICULTY_400
        }


        val intent = Intent(activity, EditImageActivity::class.java)
        // The image travels as JSON text under the key param_jigsaw_image.
        intent.putExtra("param_jigsaw_image", JsonUtils.toJson(jigsawImage))
        activity.startActivity(intent)
        // The fade pair replaces the default transition for this launch.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Inflated without a parent, so layout params on the block's root are ignored and the
        // params built below apply.
        container = LayoutInflater.from(context)
            .inflate(R.layout.block_unfinished_tip, null, false) as ViewGroup
        thumbnailView = container.findViewById(R.id.img_unfinished_thumbnail)
        percentView = container.findViewById(R.id.txt_percent)

        val size = context.resources.getDimension(R.dimen.dp_30).toInt()

        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A negative right margin the size of dp_30 lets the block extend past this view's right
        // edge by that much.
        params.rightMargin = -size
        addView(container, params)

        // Hidden until bindImage makes it visible.
        visibility = View.GONE

        // The listener is on this whole view, not only on the container.
        setOnClickListener(this)
    }

    companion object
    {
        const val DEFAULT_STATE = 0

        // Slides the tip back out after a delay
        private fun slideTo(view: UnFinishImageTipView, offset: Float) {
            // With these values the tip stays fully in place for 5000 ms after the 300 ms
            // slide-in, takes 300 ms to move back to offset, and only then is the whole view set
            // to GONE.
            view.container.animate()
                .setStartDelay(5000L)
                .translationX(offset)
                .setDuration(300L)
                .withEndAction(Runnable { view.visibility = View.GONE })
        }
    }

}
