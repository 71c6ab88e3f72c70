/*
 * Shows one blind-box collection passed as JSON in the arguments, with its progress bar, a
 * claim-reward button and the user's diamond count. The adapter first shows the argument copy,
 * then loadCollection fetches a fresh copy through CollectionRepository, and bindCollection swaps
 * it in and reveals the content. Events on the main thread keep image cards and progress in step
 * with saves and deletions elsewhere. Progress values on the bar decide whether the reward can be
 * claimed.
 */
package com.simple.business.discovery.blind

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.CountToast
import app.actions.PopupUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.json.JsonUtils
import com.simple.App
import com.simple.R
import com.simple.business.discovery.collection.CollectionRepository
import com.simple.common.model.event.JigsawImageDeletedFinishEvent
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.event.MoneyChangedEvent
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.JigsawCollection
import com.simple.common.model.library.ToolAndCount
import com.simple.common.model.user.UserProxy
import com.simple.common.widget.LottieLoadingView
import com.simple.common.widget.UserMoneyView
import com.simple.business.me.JigsawCache
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.ThreadMode

class BlindBoxDetailsFragment : BaseFragment() {
    private var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    private var moneyView: UserMoneyView? = null
    private var progressBar: ProgressBar? = null
    private var progressText: TextView? = null
    private var adapter: BlindBoxDetailsAdapter? = null
    private var collection: JigsawCollection? = null
    private var loadingView: LottieLoadingView? = null
    private var claimButton: Button? = null
    private var rewardView: ViewGroup? = null

    // region [Life Cycles]
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        val bundle = arguments
        if (bundle != null) {
            val collectionJson = bundle.getString("params_extra")
            collection = JsonUtils.fromJson(collectionJson!!, JigsawCollection::class.java)
            // A missing collection or an unloaded JigsawCache ends the host activity. Only the
            // null case also stops onCreateView below.
            if (collection == null || !JigsawCache.isLoaded()) {
                activity?.finish()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without a collection onCreate has already finished the activity; no view is built.
        if (collection == null) return null
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_blind_box, null, false) as ViewGroup
        val top = rootView!!.findViewById<View>(R.id.top_area)
        // Applies the fragment's top-margin adjustment to the top area before the content is
        // filled.
        adjustTopMargin(top)
        rootView?.run {
            setBackgroundColor(Color.parseColor(this@BlindBoxDetailsFragment.collection!!.getBgColor()))
            adapter = BlindBoxDetailsAdapter()
            progressBar = findViewById(R.id.progressBar)
            progressText = findViewById(R.id.progressText)
            recyclerView = findViewById(R.id.recyclerview)
            this@BlindBoxDetailsFragment.collection?.run {
                val collectionImageView = findViewById<ImageView>(R.id.collectionImageView)
                val titleTextView = findViewById<TextView>(R.id.collectionName)
                GlideApp.with(requireContext())
                    .load(getTopImageUrl())
                    .into(collectionImageView)
                titleTextView.text = getTitle()
                setBackgroundColor(Color.parseColor(getBgColor()))
                findViewById<View>(R.id.back_button).setOnClickListener {
                    finishSafely()
                }
            }
            moneyView = findViewById(R.id.money_view)
            moneyView!!.setCoinCount(UserProxy.diamond)
            moneyView!!.setOnClickListener { activity!!.openDiamondPurchaseView() }
        }
        claimButton = rootView!!.findViewById(R.id.button_retry)
        rewardView = rootView!!.findViewById(R.id.layout_reward)
        val manager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = manager
        recyclerView?.adapter = adapter
        // Shows the argument copy at once so the grid is not empty while the fresh load runs.
        adapter?.setCollection(collection!!)
        loadingView = rootView!!.findViewById(R.id.loading_view)
        // Retry repeats the same load, which on success hides the loading view again.
        loadingView?.setRetryClickListener(View.OnClickListener { 
             loadCollection()
        })
        loadCollection()
        return rootView
    }

    /**
     * Takes the loaded collection as the fragment's state. collection and the adapter must change
     * together, because progress and click handling both read it.
     */
    private fun bindCollection(newCollection: JigsawCollection) {
        collection = newCollection
        adapter?.setCollection(newCollection)
        // The claim listener is wired only while the reward is still open. A finished reward hides
        // the whole reward area.
        if (newCollection.isRewardFinish) {
            rewardView?.visibility = View.GONE
        } else {
            claimButton?.setOnClickListener {
                onBlindBoxComplete()
            }
        }
        rootView!!.findViewById<ViewGroup>(R.id.contentLayout).let { layout ->
            updateProgress()
            // Content appears only after progress is filled, so the bar never shows stale values.
            layout?.visibility = View.VISIBLE
            loadingView?.visibility = View.GONE
        }
        
    }

    private fun updateProgress() {
        // Max is set before progress so the new value is not clamped to an older, smaller max. The
        // text shows the bar's own values, which ProgressBar keeps within its range; count 10 with
        // finishCount 4 gives "(4/10)".
        progressBar?.max = collection!!.count
        progressBar?.progress = collection!!.finishCount
        progressText?.text = "(" + progressBar?.progress + "/" + progressBar?.max + ")"
    }

    private fun onBlindBoxComplete() {
        try {
            // The check uses the bar, not the collection. For count 10 and progress 9 the hint
            // toast shows and nothing is granted.
            if (progressBar!!.progress != progressBar!!.max) {
                val context = App.instance!!
                CountToast.d(context, context.resources.getText(R.string.collection_hint),
                    Toast.LENGTH_SHORT).show()
                return
            }
            // Marks the reward done first, then hides the button area, shows the popup and adds 2
            // and 100 to the user, matching the popup's counts.
            CollectionRepository.markRewardFinished(collection!!)
            rewardView?.visibility = View.GONE
            val rewards: MutableList<ToolAndCount> = ArrayList()
            rewards.add(ToolAndCount(13001, 2))
            rewards.add(ToolAndCount(13003, 100))
            PopupUtils.showRewardPopup(rewards)
            UserProxy.incrementHint(2)
            UserProxy.incrementDiamond(100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration in onCreate.
        EventBus.getDefault().unregister(this)
    }

    private fun loadCollection() {
        CollectionRepository
            .loadCollection(
                collection!!.id,
                object : CollectionRepository.CollectionCallback {
                    // The parameter shadows the fragment's field; only this loaded copy is bound.
                    override fun onLoaded(collection: JigsawCollection?) {
                        if (collection != null) {
                            try {
                                bindCollection(collection)
                                return
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (loadingView != null) {
                            loadingView!!.showRetryLayout()
                        }
                        CountToast.d(
                            App.instance,
                            App.instance!!.resources.getText(R.string.network_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                },
                true
            )
    }
    // endregion

    // region [Event Handlers]
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageDeletedFinishEvent(event: JigsawImageDeletedFinishEvent) {
        // The adapter copies fresh data into its matching card; updateProgress then rereads count
        // and finishCount from the current collection.
        adapter?.updateImage(event.image)
        updateProgress()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageSaveFinishEvent(event: JigsawImageSaveFinishEvent) {
        adapter?.updateImage(event.image)
        updateProgress()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoneyChangedEvent(event: MoneyChangedEvent) {
        // Rereads the diamond count from UserProxy instead of the event; this relies on the view
        // being created.
        moneyView!!.setCoinCount(UserProxy.diamond)
    }
    // endregion
}
