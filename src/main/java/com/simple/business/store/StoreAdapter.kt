/*
 * Backs the store screen's list with three fixed rows: a pack of diamonds bought with real money,
 * a remove-ads offer, and a pack of tools bought with diamonds. onCreateViewHolder gives the
 * remove-ads row its own layout, and the diamond and tool rows share one three-slot layout.
 * onBindViewHolder fills each row from StoreItem factories and gives each slot a Runnable that
 * leads to purchaseWithMoney or purchaseWithDiamond. Each purchase path first checks the item's
 * useDiamond flag, so an item sent down the wrong path does nothing. Balances and VIP state are
 * read from and written to UserProxy, which StoreFragment also reads to refresh this adapter.
 */
package com.simple.business.store

import app.actions.CountToast
import app.actions.PopupUtils
import android.app.Activity
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.simple.App
import com.simple.R
import com.simple.common.model.library.ToolAndCount
import com.simple.common.model.store.StoreItem
import com.simple.common.model.user.UserProxy
import com.simple.common.music.SoundManager
import com.simple.common.purchase.JigsawPurchase
import com.simple.common.widget.scale.AnimationScaleLinearLayout

class StoreAdapter(private val activity: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The three constants only need to differ from each other, because they are compared only with
     * one another.
     */
    private val diamondViewType = 1001
    private val removeAdsViewType = 1002
    private val toolViewType = 1003
    /**
     * The row's position is its index in this list, so the list fixes both the order and the
     * number of rows, which is three.
     */
    private val itemViewTypes = ArrayList<Int>()

    init {
        itemViewTypes.add(diamondViewType)
        itemViewTypes.add(removeAdsViewType)
        itemViewTypes.add(toolViewType)
    }

    override fun getItemCount(): Int {
        return itemViewTypes.size
    }

    override fun getItemViewType(position: Int): Int {
        return itemViewTypes[position]
    }

    /**
     * Every type except remove-ads falls to the else branch, so the tool row also gets a
     * DiamondViewHolder; the tool branch of onBindViewHolder depends on this cast.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == removeAdsViewType) {
            RemoveAdsViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_store_remove_ads, parent, false)
            )
        } else {
            DiamondViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_store_diamond, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        // Slots read indexes 0 to 2, so the diamond factory list must hold at least three items or
        // binding throws IndexOutOfBoundsException.
        if (type == diamondViewType) {
            val diamondViewHolder = holder as DiamondViewHolder
            diamondViewHolder.titleView.setText(R.string.title_diamond)
            diamondViewHolder.titleView.setTextColor(Color.parseColor("#6299B7"))
            diamondViewHolder.titleView.setBackgroundResource(R.drawable.bg_tv_store_title_diamond)
            val goodsList = StoreItem.createItemListForDiamond()
            diamondViewHolder.firstItemView.bind(
                goodsList[0],
                Runnable { purchaseWithMoney(goodsList[0]) }
            )
            diamondViewHolder.secondItemView.bind(
                goodsList[1],
                Runnable { purchaseWithMoney(goodsList[1]) }
            )
            diamondViewHolder.thirdItemView.bind(
                goodsList[2],
                Runnable { purchaseWithMoney(goodsList[2]) })
        } else if (type == removeAdsViewType) {
            val adsViewHolder = holder as RemoveAdsViewHolder
            // The offer item is built afresh on each bind; its price and id drive both the label
            // and the click.
            val goodsItem = StoreItem.createItemForRemoveAds()
            adsViewHolder.titleView.setText(R.string.title_remove_ad)
            // A struck-through reference price, parsed from HTML, is shown beside the live price.
            adsViewHolder.originalPriceView.text =
                Html.fromHtml("<strike>" + "$ 12.99" + "</strike> ")
            adsViewHolder.titleView.setBackgroundResource(R.drawable.bg_tv_store_title_remove_ads)
            adsViewHolder.titleView.setTextColor(Color.parseColor("#C47ECA"))
            adsViewHolder.buyButton.setScaleValue(0.97f)
            adsViewHolder.dismissButton.setScaleValue(0.97f)
            // For VIP users the whole offer, buy button included, is hidden and only the label
            // shows, so a VIP user cannot start this purchase again.
            if (UserProxy.isVip) {
                adsViewHolder.adContainer.visibility = View.GONE
                adsViewHolder.vipLabel.visibility = View.VISIBLE
            } else {
                adsViewHolder.adContainer.visibility = View.VISIBLE
                adsViewHolder.vipLabel.visibility = View.GONE
                // The price is cut to an integer for display, e.g. 120.0 shows as " 120".
                adsViewHolder.priceView.text = " " + goodsItem.price.toInt()
                adsViewHolder.buyButton.setOnClickListener {
                    SoundManager.playSound("sound/click.mp3")
                    purchaseWithDiamond(goodsItem)
                }
                adsViewHolder.dismissButton.setOnClickListener { }
            }
        } else if (type == toolViewType) {
            // The tool row reuses the diamond layout and only adds a larger top margin to set it
            // apart from the rows above.
            val toolViewHolder = holder as DiamondViewHolder

            val linearLayoutParams = toolViewHolder.container.layoutParams as ViewGroup.MarginLayoutParams
            // The margin comes from a dimension resource; the params object is assigned back to
            // the view so that the change is applied.
            linearLayoutParams.topMargin = App.instance!!.resources.getDimension(R.dimen.layout_margin_top_level2).toInt()
            toolViewHolder.container.layoutParams = linearLayoutParams

            toolViewHolder.titleView.setText(R.string.title_tool)
            toolViewHolder.titleView.setBackgroundResource(R.drawable.bg_tv_store_title_tool)
            toolViewHolder.titleView.setTextColor(Color.parseColor("#EAA560"))
            val goodsList = StoreItem.createItemListForTool()
            toolViewHolder.firstItemView.bind(
                goodsList[0],
                Runnable { purchaseWithDiamond(goodsList[0]) })
            toolViewHolder.secondItemView.bind(
                goodsList[1],
                Runnable { purchaseWithDiamond(goodsList[1]) }
            )
            toolViewHolder.thirdItemView.bind(
                goodsList[2],
                Runnable { purchaseWithDiamond(goodsList[2]) }
            )
        }
    }

    /**
     * Money-priced items are ignored. If the balance is below the price, a not-enough toast shows
     * and nothing changes. Otherwise the price, cut to an integer, is deducted before the goods
     * are granted, e.g. a balance of 50 and a price of 30 leaves 20.
     */
    private fun purchaseWithDiamond(goodsItem: StoreItem) {
        if (!goodsItem.useDiamond) {
            return
        }
        if (UserProxy.diamond < goodsItem.price) {
            CountToast.make(App.instance, R.string.reason_diamond_not_enough, 0).show()
            return
        }
        UserProxy.incrementDiamond(-goodsItem.price.toInt())
        var reward = 0
        // Each goods id picks its own grant and the message shown; reward set to 1 asks for the
        // shared hint popup below.
        when (goodsItem.goodsId) {
            "hint10" -> {
                UserProxy.incrementHint(goodsItem.count)
                reward = 1
            }
            "hint20" -> {
                UserProxy.incrementHint(goodsItem.count)
                reward = 1
            }
            "group10" -> {
                // Split groups show their own popup with a different tool id and leave reward at
                // 0, so the popup below is not shown twice.
                UserProxy.incrementSplitGroup(goodsItem.count)
                val rewards = ArrayList<ToolAndCount>()
                rewards.add(ToolAndCount(13002, goodsItem.count))
                PopupUtils.showRewardPopup(rewards)
            }
            "remove_ads" -> {
                // Buying remove-ads confirms with a toast and no reward popup.
                UserProxy.markVip()
                CountToast.make(App.instance, R.string.reason_purchase_success, 0).show()
                reward = 0
            }
        }
        if (reward == 1) {
            val rewards = ArrayList<ToolAndCount>()
            rewards.add(ToolAndCount(13001, goodsItem.count))
            PopupUtils.showRewardPopup(rewards)
        }
    }

    /**
     * Diamond-priced items are ignored. A purchasing toast shows at once, then the goods id goes
     * to JigsawPurchase.buyGoods together with the activity and a callback.
     */
    private fun purchaseWithMoney(goodsItem: StoreItem) {
        if (goodsItem.useDiamond) {
            return
        }
        CountToast.make(App.instance, R.string.reason_purchasing, 0).show()
        JigsawPurchase.buyGoods(activity, goodsItem.goodsId) {
            // Runs only for a paid purchase: credits the pack's diamonds.
            UserProxy.incrementDiamond(goodsItem.count)
            CountToast.make(App.instance, R.string.reason_purchase_success, 0).show()
            // Rebinds every row once the credit has been applied.
            notifyDataSetChanged()
        }
    }

    /**
     * Holds the views of a three-slot row; the tool branch changes the margin of its container.
     */
    private inner class DiamondViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: ViewGroup = itemView.findViewById(R.id.ll_container)
        val titleView: TextView = itemView.findViewById(R.id.tv_purchase_title_title)
        val firstItemView: StoreItemView = itemView.findViewById(R.id.first_item)
        val secondItemView: StoreItemView = itemView.findViewById(R.id.second_item)
        val thirdItemView: StoreItemView = itemView.findViewById(R.id.third_item)
    }

    /**
     * Holds the views of the remove-ads row; the VIP state decides whether adContainer or vipLabel
     * is visible.
     */
    private inner class RemoveAdsViewHolder(itemView: View):
        RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_purchase_title_title)
        val originalPriceView: TextView = itemView.findViewById(R.id.tv_purchase_ori_price)
        val priceView: TextView = itemView.findViewById(R.id.tv_purchase_price)
        val buyButton: AnimationScaleLinearLayout = itemView.findViewById(R.id.ll_purchase_buy)
        val dismissButton: AnimationScaleLinearLayout =
            itemView.findViewById(R.id.ll_purchase_dismiss)
        val adContainer: ViewGroup = itemView.findViewById(R.id.ll_ad_container)
        val vipLabel: TextView = itemView.findViewById(R.id.tv_vip_icon)
    }
}
