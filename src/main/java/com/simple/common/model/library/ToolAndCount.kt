/*
 * Pairs a tool-type code with an amount and binds it to views. fillReward puts the tool icon, in
 * its normal or large variant, to the left of a TextView showing "x<count>", and scales the icon
 * up on large screens. fillRewardForSign sets the sign-in icon and a space-padded count. The
 * reward lists from Quests and SignItem are made of these entries.
 */
package com.simple.common.model.library

import android.content.res.Configuration
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.simple.App
import com.simple.R

/**
 * 道具和数量模型类，用于展示道具基本信息和获取数量
 */
class ToolAndCount(
    var toolType: Int, // 参考 Tool 中的 type 字段
    var count: Int


) {

    fun fillReward(textView: TextView, useLargerResource: Boolean) {
        // Without an App instance it returns before touching the view, leaving the old icon and
        // text in place.
        val context = App.getInstance() ?: return
        val drawable = when (toolType) {
            Tool.TYPE_HINT -> if (useLargerResource) {
                ResourcesCompat.getDrawable(context.resources, R.mipmap.ic_prop_pro_lg, null)
            } else {
                ResourcesCompat.getDrawable(context.resources, R.mipmap.ic_prop_pro, null)
            }

            Tool.TYPE_SPLIT_GROUP -> if (useLargerResource) {
                ResourcesCompat.getDrawable(context.resources, R.mipmap.ic_prop_match_lg, null)
            } else {
                ResourcesCompat.getDrawable(context.resources, R.mipmap.ic_prop_match, null)
            }

            Tool.TYPE_DIAMOND -> if (useLargerResource) {
                ResourcesCompat.getDrawable(context.resources, R.mipmap.ic_currency_rock_lg, null)
            } else {
                ResourcesCompat.getDrawable(context.resources, R.mipmap.ic_currency_rock, null)
            }

            else -> null
        }

        //  修改尺寸
        val screenLayoutSize = textView.context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        // The large and xlarge size classes get 1.35x, so a 40 px minimum width becomes 54 px.
        val scale = if (screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            1.35f
        } else {

            1f
        }

        // setCompoundDrawables draws with the bounds set here, so without this call the icon would
        // have empty bounds. A null drawable for an unknown type clears the icon, but the count
        // still shows.
        drawable?.setBounds(0, 0, (drawable.minimumWidth * scale).toInt(), (drawable.minimumHeight * scale).toInt())

        textView.setCompoundDrawables(drawable, null, null, null)
        textView.text = "x${count}"
    }

    /**
     * An unknown type leaves the ImageView's current image unchanged.
     */
    fun fillRewardForSign(iconIv: ImageView, countTv: TextView) {
        when (toolType) {
            Tool.TYPE_HINT -> {
                iconIv.setImageResource(R.mipmap.ic_prop_pro_bg)
            }

            Tool.TYPE_SPLIT_GROUP -> {
                iconIv.setImageResource(R.mipmap.ic_prop_match_bg)
            }

            Tool.TYPE_DIAMOND -> {
                iconIv.setImageResource(R.mipmap.ic_currency_rock_bg)
            }
        }

        countTv.text = " x${count} "
    }

}
