/*
 * Draws one store slot inside a RelativeLayout: the goods image, a description, a price button and
 * an optional bonus badge. onFinishInflate inflates the inner layout and caches its child views,
 * so bind works only after XML inflation has finished; before that its non-null assertions throw.
 * StoreAdapter calls bind on every rebind, and each call overwrites every field and the click
 * listener, so the slot keeps nothing from an earlier item.
 */
package com.simple.business.store

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.simple.R
import com.simple.common.model.store.StoreItem
import com.simple.common.widget.scale.AnimationScaleLinearLayout

/**
 * The constructor takes a non-null AttributeSet, so the view is meant to be created from XML.
 */
class StoreItemView(mContext: Context, attrs: AttributeSet) :
    RelativeLayout(mContext, attrs) {
    private var container: ViewGroup? = null

    private var goodsImage: ImageView? = null
    private var bonusImage: ImageView? = null
    private var diamondIcon: ImageView? = null
    private var descriptionText: TextView? = null
    private var priceText: TextView? = null
    private var buttonLayout: AnimationScaleLinearLayout? = null

    fun bind(storeItem: StoreItem, runnable: Runnable?) {
        goodsImage!!.setImageResource(storeItem.goodsResId)
        // priceResId is used as a format string whose argument is the count wrapped in a font tag,
        // and the result is parsed as HTML.
        descriptionText!!.text = Html.fromHtml(
            context.getString(
                storeItem.priceResId,
                "<font color='#110619'>" + storeItem.count + "</font>"
            )
        )
        var priceString = if (storeItem.useDiamond) {
            " ${storeItem.price.toInt()}"
        } else {
            "$ ${storeItem.price}"
        }
        priceText!!.text = priceString
        // Diamond items show the price cut to an integer next to a diamond icon, e.g. 120.0 gives
        // " 120". Money items show "$ " followed by the full price, e.g. "$ 0.99".
        if (storeItem.useDiamond) {
            priceText!!.text = " ${storeItem.price.toInt()}"
            buttonLayout!!.setBackgroundResource(R.drawable.bg_store_diamond_purchase_btn)
            diamondIcon!!.visibility = VISIBLE
        } else {
            priceText!!.text = "$ ${storeItem.price}"
            buttonLayout!!.setBackgroundResource(R.drawable.bg_store_money_purchase_btn)
            diamondIcon!!.visibility = GONE
        }

        // The bonus badge is hidden when isBuy is true.
        if (storeItem.isBuy) {
            bonusImage!!.visibility = GONE
        } else {
            bonusImage!!.setImageResource(storeItem.bonusResId)
            bonusImage!!.visibility = VISIBLE
        }
        if (buttonLayout != null) {
            buttonLayout!!.setScaleValue(0.97f)
        }
        // With a null runnable a click does nothing.
        buttonLayout!!.setOnClickListener { runnable?.run() }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is inflated without a parent and then added with full width and wrapped
        // height.
        container =
            LayoutInflater.from(context).inflate(R.layout.layout_store_item, null, false) as ViewGroup

        goodsImage = container!!.findViewById(R.id.iv_diamond)
        descriptionText = container!!.findViewById(R.id.tv_description)
        buttonLayout = container!!.findViewById(R.id.ll_purchase_btn)
        bonusImage = container!!.findViewById(R.id.iv_bonus)
        diamondIcon = container!!.findViewById(R.id.iv_diamond_icon)
        priceText = container!!.findViewById(R.id.tv_price)

        addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
