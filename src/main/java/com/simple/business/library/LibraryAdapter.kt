/*
 * Backs the library RecyclerView. Position 0 is a single banner row and every later position is a
 * JigsawImage thumbnail. setData replaces both the banner items and the image list. The items list
 * holds a VIEW_TYPE_BANNER marker at index 0 followed by the images, so adapter positions index it
 * directly. Binding the banner row builds a new JigsawBannerAdapter, sets up the indicator and an
 * 8-second loop, and keeps the Banner so that startBanner, stopBanner and destroyBanner can drive
 * it from outside. Thumbnail clicks open either an unlock dialog or the difficulty screen.
 */
package com.simple.business.library

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.common.ActivityNavigation
import com.simple.common.dialog.UnlockImageDialog
import com.simple.common.model.banner.BannerItem
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.widget.image.ThumbnailView
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import unlock.UnlockListener

internal class LibraryAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var banner: Banner<BannerItem, JigsawBannerAdapter>? = null

    private val items = ArrayList<Any>()
    private val bannerItems = ArrayList<BannerItem>()

    /**
     * A null image is ignored. Otherwise the first stored image with the same id takes the new
     * state in place through copyFrom, and the whole list is redrawn even when no id matched.
     */
    fun updateImage(image: JigsawImage?) {
        if (image == null) {
            return
        }

        for (item in items) {
            if (item !is JigsawImage) {
                continue
            }
            val temp = item
            if (temp.getId() == image.getId()) {
                temp.copyFrom(image)
                break
            }

        }
        notifyDataSetChanged()
    }

    fun setData(bannerInfos: List<BannerItem>, images: List<JigsawImage>) {
        this.bannerItems.clear()
        this.items.clear()
        this.bannerItems.addAll(bannerInfos)
        // The banner row takes the first position
        this.items.add(VIEW_TYPE_BANNER)
        this.items.addAll(images)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        // Any type other than the two constants also gets a thumbnail holder.
        when (viewType) {
            VIEW_TYPE_ITEM -> {
                holder = ThumbnailHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_jigsaw, parent, false)
                )
                return holder
            }

            VIEW_TYPE_BANNER -> {
                holder = BannerHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false)
                )
                return holder
            }

            else -> {
                holder = ThumbnailHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_jigsaw, parent, false)
                )
                return holder
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_ITEM -> {
                val thumbnailHolder = holder as ThumbnailHolder
                // The image object itself goes into the tag so onClick can act on it without a
                // position lookup.
                val image = items.get(position) as JigsawImage
                thumbnailHolder.thumbnail.setTouchAnimation(true)
                thumbnailHolder.thumbnail.loadThumbImage(image)
                thumbnailHolder.thumbnail.setTag(image)
                thumbnailHolder.thumbnail.setOnClickListener(this)
            }

            VIEW_TYPE_BANNER -> {
                // A fresh banner adapter is built each time the row binds, so banner items passed
                // to setData show up once the row is rebound.
                val adapter = JigsawBannerAdapter(bannerItems)
                val bannerHolder = holder as BannerHolder
                val context = holder.itemView.context

                // ViewPager2 keeps one page on each side of the current one alive.
                bannerHolder.banner.getViewPager2().setOffscreenPageLimit(1)
                bannerHolder.banner.setAdapter(adapter)
                bannerHolder.banner.setIndicator(CircleIndicator(context))
                bannerHolder.banner.setIndicatorNormalColor(Color.parseColor("#80FFFFFF"))
                bannerHolder.banner.setIndicatorSelectedColor(Color.WHITE)
                bannerHolder.banner.setIndicatorWidth(
                    context.resources.getDimension(R.dimen.th14).toInt(),
                    context.resources.getDimension(R.dimen.th14).toInt()
                )
                // Pages advance every 8000 ms, and the indicator sits th21 above the banner's
                // bottom edge.
                bannerHolder.banner.setLoopTime(8000)
                bannerHolder.banner.setIndicatorMargins(
                    IndicatorConfig.Margins(
                        0, 0,
                        0, context.resources.getDimension(R.dimen.th21).toInt()
                    )
                )
                // The Banner is kept only from this point, so the start, stop and destroy helpers
                // do nothing until the banner row has been bound.
                banner = bannerHolder.banner
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is always the banner row, matching the marker that setData puts first.
        if (position == 0) {
            return VIEW_TYPE_BANNER
        }
        return VIEW_TYPE_ITEM
    }

    override fun onClick(v: View) {
        val image = v.tag as JigsawImage
        // The Activity is found as in JigsawBannerAdapter, either the context itself or its base
        // context, and the next line requires it to be non-null.
        val activity = if (v.context is Activity) v.context as Activity else (v.context as ContextWrapper).baseContext as? Activity
        activity!!

        // Locked images go to the unlock dialog with an UnlockListener that receives this adapter,
        // the activity and the image; unlocked ones open the difficulty screen directly.
        if (image.isNeedUnlock()) {
            UnlockImageDialog(activity, image, UnlockListener(this, activity, image)).show()
        } else {
            ActivityNavigation.startDifficultyActivity(activity, image)
        }
    }

    fun destroyBanner() {
        banner?.destroy()
    }

    fun startBanner() {
        banner?.start()
    }

    fun stopBanner() {
        banner?.stop()
    }

    private class ThumbnailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail = itemView.findViewById<ThumbnailView>(R.id.image)
    }

    private class BannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val banner = itemView.findViewById<Banner<BannerItem, JigsawBannerAdapter>>(R.id.banner)
    }

    companion object {

        /**
         * These two values are used only to tell the row kinds apart, and VIEW_TYPE_BANNER also
         * serves as the list marker at index 0.
         */
        private val VIEW_TYPE_ITEM = 9001
        private val VIEW_TYPE_BANNER = 9002
    }
}
