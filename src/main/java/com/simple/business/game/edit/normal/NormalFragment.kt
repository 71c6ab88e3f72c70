/*
 * Runs the normal puzzle-editing screen. It reads the puzzle from the fragment arguments, prepares
 * its image in the background, binds the board, tray, tools and banner, and then reacts to
 * EventBus events from the board and dialogs. View references, per-tool tap timestamps and the
 * exiting/completed flags live in fields that the companion helpers read and write through the
 * fragment reference. Once every piece is merged, exitPage(true) waits for the image view, plays
 * fireworks, saves and finishes the activity. onDestroy unregisters from EventBus and stops the
 * split tool's repeating shake.
 */
package com.simple.business.game.edit.normal

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import android.animation.AnimatorListenerAdapter
import com.airbnb.lottie.LottieAnimationView
import com.simple.App
import com.simple.business.game.edit.EditImageManager
import com.simple.business.game.edit.widget.EditPieceFlickerImageView
import com.simple.business.game.edit.widget.EditToolView
import com.simple.business.game.edit.widget.JigsawPreviewView
import com.simple.business.game.edit.widget.JigsawRecyclerView
import com.simple.business.game.edit.widget.NormalImageView
import com.simple.business.game.edit.widget.zoom.ZoomLayout
import com.simple.common.AppSetting
import com.simple.common.ads.AdsManager
import com.simple.common.analyze.FirebaseAnalyze
import com.simple.common.model.event.EditClickExitEvent
import com.simple.common.model.event.EditEdgeChangedEvent
import com.simple.common.model.event.EditImageMoveStartEvent
import com.simple.common.model.event.EditLoadingViewRemovedEvent
import com.simple.common.model.event.EditPieceCheckedEvent
import com.simple.common.model.event.HintChangedEvent
import com.simple.common.model.event.SkinChangedEvent
import com.simple.common.model.event.SplitGroupNumberChangedEvent
import com.simple.common.model.event.SplitGroupToolChangedEvent
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.Skin
import com.simple.common.model.user.UserProxy
import com.simple.common.music.SoundManager
import com.simple.common.widget.scale.AnimationScaleImageView
import com.ts.base.ui.BaseFragment
import app.dialogs.SkinPickerDialog
import app.dialogs.SplitGroupDialog
import effects.FireworksView
import app.guide.GuideManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.quests.QuestsManager
import record.ImageRecord
import stats.PlayStats
import app.actions.CountToast
import app.json.BackgroundTask
import app.json.JsonUtils
import app.json.MainThreadRunner

/**
 * The view fields stay null until bindViews assigns them. Many members dereference them with !!,
 * so they assume bindViews has already run.
 */
class NormalFragment : BaseFragment() {
    /**
     * Set in onCreateView and read by bindViews and handlePageExit. It is inflated with no parent,
     * so layout params come only from the layout itself.
     */
    internal var rootView: ViewGroup? = null

    private var recyclerView: JigsawRecyclerView? = null
    /**
     * Parsed from the arguments in onCreate. It stays null if parsing fails, and in that case the
     * activity is already finishing.
     */
    internal var jigsawImage: JigsawImage? = null
    internal var imageView: NormalImageView? = null
    private var lottieView: LottieAnimationView? = null
    private var edgeTool: EditToolView? = null
    private var hintTool: EditToolView? = null
    private var splitGroupTool: EditToolView? = null
    private var previewTool: EditToolView? = null
    private var skinTool: EditToolView? = null
    private var bannerContainer: ViewGroup? = null
    private var previewView: JigsawPreviewView? = null
    /**
     * Read by onEditClickExitEvent. When it is false, the activity is finished directly before the
     * save-and-exit path runs.
     */
    internal var canFinish: Boolean = false
    private var shakeAnimator: ObjectAnimator? = null
    /**
     * A single Runnable instance, so the MainThreadRunner.cancel call in onDestroy removes the
     * same pending post that onAnimationEnd queued.
     */
    private val shakeRunnable = Runnable { startShakeAnimation() }

    /**
     * These start at 0, so the first tap on each tool is always accepted, because the current time
     * minus 0 is far above any debounce window.
     */
    private var lastEdgeClickTime: Long = 0
    private var lastCollectClickTime: Long = 0
    private var lastSkinClickTime: Long = 0
    private var lastHintClickTime: Long = 0
    private var lastSplitClickTime: Long = 0
    /**
     * Set by the first exitPage call. Later calls, for example an exit tap arriving while the
     * completion exit is pending, do nothing.
     */
    private var exiting = false
    /**
     * Makes the all-edges-finished animation and the edge-tool reset in onEditPieceCheckedEvent
     * happen at most once per fragment.
     */
    private var completed = false

    /**
     * Flips the preview tool, then shows or hides the preview according to the new checked state.
     * The callback passed to update re-enters showPreview through previewFromMenu, so closing the
     * preview flips the tool back.
     */
    private fun showPreview() {
        previewTool!!.toggleWithSound(true)
        previewView!!.update(previewTool!!.isChecked, jigsawImage!!) { previewFromMenu(this) }
    }

    private fun startShakeAnimation() {
        // Cancels any previous animator before a new one replaces it, so only one shake runs on
        // the tool.
        shakeAnimator?.cancel()
        // The shake stops for good once the split group dialog has been opened
        if (AppSetting.kv.getBoolean("KEY_SPLIT_GROUP_SHAKE_GUID", false)) {
            return
        }
        // CycleInterpolator(4) maps the 1000 ms run to a sine of four cycles. The rotation
        // therefore swings between -10 and +10 degrees four times and ends back at 0.
        shakeAnimator = ObjectAnimator.ofFloat(splitGroupTool!!, View.ROTATION.name, 0.0f, 10.0f)
        shakeAnimator!!.duration = 1000L
        shakeAnimator!!.interpolator = CycleInterpolator(4.0f)
        shakeAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // Restarts the shake 2000 ms after each run ends, so one cycle is 1 s of shaking
                // plus 2 s of rest. The loop ends through the flag check above, or in onDestroy.
                MainThreadRunner.postDelayed(shakeRunnable, 2000L)
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        shakeAnimator!!.start()
    }

    /**
     * Shows the Lottie view only while the given animation plays, and hides it again in the end
     * listener. Any exception from loading or playing is printed instead of being thrown.
     */
    private fun playLottie(rawRes: Int) {
        try {
            val view = lottieView
            if (view != null) {
                view.cancelAnimation()
                view.visibility = View.VISIBLE
                view.setAnimation(rawRes)
                view.addAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.INVISIBLE
                    }
                })
                view.playAnimation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The flag is set before any work, so a second call made while the first is still waiting on
     * the image view is ignored.
     */
    private fun exitPage(animated: Boolean) {
        if (exiting) {
            return
        }
        exiting = true
        previewView!!.visibility = View.GONE
        // The activity is captured now, while the fragment is attached, because handlePageExit
        // runs later from the image view callback.
        val activity = requireActivity()
        imageView?.runWhenIdle { handlePageExit(animated, this, activity) }
    }

    internal fun toggleEdgeTool() = updateEdgeToolState(this)

    /**
     * Saving the flag makes the shake loop stop at its next restart check. The dialog's callback
     * then syncs the tool's badge and checked state through refreshSplitTool.
     */
    internal fun showSplitGroupDialog() {
        AppSetting.kv.putBoolean("KEY_SPLIT_GROUP_SHAKE_GUID", true)
        SoundManager.playSound("sound/click.mp3")
        val activity = requireActivity()
        SplitGroupDialog(activity, jigsawImage!!).show { refreshSplitTool(this) }
    }

    /**
     * Spends one hint. The chosen piece is taken out of the tray list and shown on the board, and
     * the quest progress is advanced.
     */
    internal fun useHint(index: Int) {
        SoundManager.playSound("sound/piece_hint.wav")
        FirebaseAnalyze.sendEvent("jigsaw_use_hint_finish")
        UserProxy.incrementHint(-1)
        recyclerView?.removeHintPiece(index)
        imageView?.showHintPiece(index)
        QuestsManager.advanceQuest1003()
    }

    /**
     * Registers with EventBus before parsing, so events are handled from creation onward. Missing
     * arguments, bad JSON or a null result all fall into the catch, which finishes the activity
     * and leaves jigsawImage null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        try {
            jigsawImage = JsonUtils.fromJson(requireArguments().getString("param_jigsaw_image"), JigsawImage::class.java)!!
        } catch (e: Exception) {
            e.printStackTrace()
            requireActivity().finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(context).inflate(2131558488, null, false)
        rootView = view as ViewGroup
        adjustTopMargin(view.findViewById<View>(2131362586))
        // Without a puzzle the activity is already finishing; the views are left unbound.
        val image = jigsawImage ?: return rootView
        val callback = EditLoadCallback(this, this)
        // Image preparation runs off the main thread. The callback then receives either onLoaded
        // with the same image or onLoadFailed.
        BackgroundTask.runInBackground(
            { EditImageManager.prepareImage(image) },
            { callback.onLoaded(image) },
            { callback.onLoadFailed() }
        )
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters here to pair with the register call in onCreate, so no events reach the
        // fragment after it is destroyed.
        EventBus.getDefault().unregister(this)
        // A GuideManager is created if none exists, so clear() can always be called.
        if (GuideManager.instance == null) {
            GuideManager.instance = GuideManager()
        }
        GuideManager.instance!!.clear()
        bannerContainer?.removeAllViews()
        // Cancelling ends the animator, whose end listener posts the restart; that post is removed
        // right after.
        shakeAnimator?.cancel()
        MainThreadRunner.cancel(shakeRunnable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditClickExitEvent(event: EditClickExitEvent) {
        try {
            if (!canFinish) {
                activity?.finish()
            }
            exitPage(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditEdgeChangedEvent(event: EditEdgeChangedEvent) {
        // The tray and the board receive the same flag, so both always filter by edge pieces
        // together.
        recyclerView?.setOnlyShowEdge(event.onlyShowEdge)
        imageView?.setOnlyShowEdge(event.onlyShowEdge)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditLoadingViewRemovedEvent(event: EditLoadingViewRemovedEvent) {
        try {
            AdsManager.showBanner("editBanner", bannerContainer!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditPieceCheckedEvent(event: EditPieceCheckedEvent) {
        val image = jigsawImage ?: return
        if (image.isMergeFinish(true)) {
            // The 300 ms delay comes before exitPage(true), which then waits on runWhenIdle before
            // the fireworks run.
            MainThreadRunner.postDelayed(Runnable { exitPage(this) }, 300L)
        } else {
            if (EditImageManager.isGroupSelected) {
                if (recyclerView!!.pieceCount == 0) {
                    if (edgeTool!!.isChecked && jigsawImage!!.isFinishedAllEdge(recyclerView!!.filterIndices)) {
                        edgeTool!!.toggleWithSound(false)
                        EventBus.getDefault().post(EditEdgeChangedEvent(edgeTool!!.isChecked))
                        return
                    }
                    if (EditImageManager.isGroupComplete(jigsawImage!!, EditImageManager.currentGroupNum)) {
                        // The group switch waits for the image view through runWhenIdle before
                        // splitIntoGroups chooses the next incomplete group.
                        imageView?.runWhenIdle { splitIntoGroups(this) }
                    }
                    return
                }
            }
            // Reached outside group mode, and also in group mode while the tray still holds
            // pieces.
            if (jigsawImage!!.isFinishedAllEdge() && !completed) {
                completed = true
                playLottie(2131820560)
                if (edgeTool!!.isChecked) {
                    // The edge filter is switched off 300 ms after the completion animation
                    // starts, and only if it was on.
                    MainThreadRunner.postDelayed(Runnable { updateEdgeToolState(this) }, 300L)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves progress with no callbacks. The !! throws if the puzzle failed to parse in
        // onCreate.
        super.onSaveInstanceState(outState)
        EditImageManager.saveImage(requireActivity(), jigsawImage!!, null, null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSkinChangedEvent(event: SkinChangedEvent) {
        val bottomColor = Skin(event.newType).bottomColor
        recyclerView!!.setBackgroundColor(bottomColor)
        bannerContainer!!.setBackgroundColor(bottomColor)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSplitGroupNumberChangedEvent(event: SplitGroupNumberChangedEvent) {
        imageView?.updateSplitPieces(event.pieceList)
        recyclerView?.updateSplitPieces(event.pieceList)
        imageView?.runWhenIdle { handleSplitGroupNumberChanged(this, event) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHintChangedEvent(event: HintChangedEvent) {
        hintTool?.badgeCount = UserProxy.hintCount
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSplitGroupToolChangedEvent(event: SplitGroupToolChangedEvent) {
        splitGroupTool?.badgeCount = UserProxy.splitGroupCount
    }

    companion object {
        /**
         * Each tool ignores taps that are too soon after its last accepted tap: skin 500 ms, collect
         * 1000 ms, edge 500 ms, split 1000 ms, hint 1000 ms. For example, an edge tap 400 ms after
         * the previous accepted one does nothing. The time is only updated when a tap is accepted.
         */
        private fun onToolClick(view: View, normalFragment: NormalFragment) {
            when (view.id) {
                2131361973 -> {
                    // This id is the one bindViews uses for skinTool. The picker's callback
                    // toggles the tool again through markSkinTool.
                    if (System.currentTimeMillis() - normalFragment.lastSkinClickTime < 500) return

                    normalFragment.lastSkinClickTime = System.currentTimeMillis()

                    normalFragment.skinTool!!.toggleWithSound(true)
                    SkinPickerDialog(normalFragment.requireActivity()) { markSkinTool(normalFragment) }.show()
                }
                2131362042 -> {
                    if (System.currentTimeMillis() - normalFragment.lastCollectClickTime < 1000) return

                    normalFragment.lastCollectClickTime = System.currentTimeMillis()

                    SoundManager.playSound("sound/click.mp3")
                    normalFragment.imageView?.animateSinglePieces()
                }
                2131362124 -> {
                    // This branch is the edgeTool id. A tap inside the window skips the toggle but
                    // still dismisses the bounds guide below. When every edge in the tray filter
                    // is finished, the tap only plays a click and the filter stays as it is.
                    if (System.currentTimeMillis() - normalFragment.lastEdgeClickTime >= 500) {
                        normalFragment.lastEdgeClickTime = System.currentTimeMillis()

                        if (normalFragment.jigsawImage!!.isFinishedAllEdge(normalFragment.recyclerView!!.filterIndices)) {
                            SoundManager.playSound("sound/click.mp3")
                        } else {
                            normalFragment.edgeTool!!.toggleWithSound(false)
                            if (normalFragment.edgeTool!!.isChecked) {
                                SoundManager.playSound("sound/edge_on.mp3")
                            } else {
                                SoundManager.playSound("sound/edge_off.mp3")
                            }

                            EventBus.getDefault().post(EditEdgeChangedEvent(normalFragment.edgeTool!!.isChecked))
                        }
                    }

                    if (GuideManager.instance == null) {
                        GuideManager.instance = GuideManager()
                    }
                    GuideManager.instance!!.dismissBoundsGuide()
                }
                // Split tool: the dialog opens if group mode is already on or split uses remain.
                // Otherwise a reward video is tried, and if showRewardVideo returns false a toast
                // is shown instead.
                2131362183 -> {
                    if (System.currentTimeMillis() - normalFragment.lastSplitClickTime < 1000) return

                    normalFragment.lastSplitClickTime = System.currentTimeMillis()

                    if (EditImageManager.isGroupSelected || UserProxy.splitGroupCount > 0) {
                        normalFragment.showSplitGroupDialog()
                        return
                    }

                    if (AdsManager.showRewardVideo(
                            normalFragment.requireActivity(),
                            "rewardVideo",
                            SplitRewardListener(normalFragment)
                        )
                    ) {
                        return
                    }

                    val app = App.instance!!
                    CountToast.show(app, app.getString(2131886465), Toast.LENGTH_SHORT)
                }
                // Hint tool: a negative index means no piece can be hinted, and nothing happens.
                // With no hints left, the reward listener gets the index so it can be used after
                // the video. The hint guide is dismissed even for debounced taps.
                2131362191 -> {
                    if (System.currentTimeMillis() - normalFragment.lastHintClickTime >= 1000) {
                        normalFragment.lastHintClickTime = System.currentTimeMillis()

                        val hintPieceIndex =
                            normalFragment.jigsawImage!!.findNextCanHintIndex(normalFragment.recyclerView!!.filterIndices)
                        if (hintPieceIndex >= 0) {
                            if (UserProxy.hintCount <= 0) {
                                if (!AdsManager.showRewardVideo(
                                        normalFragment.requireActivity(),
                                        "rewardVideo",
                                        HintRewardListener(
                                            normalFragment,
                                            hintPieceIndex
                                        )
                                    )
                                ) {
                                    val app = App.instance!!
                                    CountToast.show(app, app.getString(2131886465), Toast.LENGTH_SHORT)
                                }
                            } else {
                                normalFragment.useHint(hintPieceIndex)
                            }
                        }
                    }

                    if (GuideManager.instance == null) {
                        GuideManager.instance = GuideManager()
                    }
                    GuideManager.instance!!.dismissHintGuide()
                }
                // Preview taps have no debounce window, unlike the other tools.
                2131362404 -> normalFragment.showPreview()
            }
        }

        /**
         * Requires rootView and jigsawImage to be set. It assigns the view fields, binds the board
         * to the tray and zoom layout, and attaches one shared click listener to every tool.
         */
        internal fun bindViews(normalFragment: NormalFragment) {
            normalFragment.rootView!!.findViewById<AnimationScaleImageView>(2131361972).setOnClickListener { EventBus.getDefault().post(EditClickExitEvent()) }

            normalFragment.recyclerView = normalFragment.rootView!!.findViewById<JigsawRecyclerView>(2131362423)
            normalFragment.imageView = normalFragment.rootView!!.findViewById<NormalImageView>(2131362125)
            normalFragment.previewView = normalFragment.rootView!!.findViewById<JigsawPreviewView>(2131362406)
            normalFragment.lottieView = normalFragment.rootView!!.findViewById<LottieAnimationView>(2131362234)

            val zoomLayout = normalFragment.rootView!!.findViewById<ZoomLayout>(2131362638)
            // The board is bound with the tray before the tray's floating piece view is bound,
            // because both calls take the image view.
            normalFragment.imageView!!.bindImage(normalFragment.jigsawImage!!, zoomLayout, normalFragment.recyclerView!!)
            if (normalFragment.recyclerView != null) {
                normalFragment.recyclerView!!.bindFloatingView(
                    normalFragment.jigsawImage!!,
                    normalFragment.rootView!!.findViewById<EditPieceFlickerImageView>(2131362592),
                    normalFragment.imageView!!,
                    zoomLayout
                )
            }

            normalFragment.bannerContainer = normalFragment.rootView!!.findViewById<ViewGroup>(2131361976)

            val collectTool =
                normalFragment.rootView!!.findViewById<EditToolView>(2131362042)
            normalFragment.edgeTool = normalFragment.rootView!!.findViewById<EditToolView>(2131362124)
            normalFragment.hintTool = normalFragment.rootView!!.findViewById<EditToolView>(2131362191)
            normalFragment.skinTool = normalFragment.rootView!!.findViewById<EditToolView>(2131361973)

            normalFragment.hintTool!!.badgeCount = UserProxy.hintCount
            normalFragment.previewTool =
                normalFragment.rootView!!.findViewById<EditToolView>(2131362404)

            val listener = View.OnClickListener { view -> onToolClick(view, normalFragment) }

            normalFragment.splitGroupTool =
                normalFragment.rootView!!.findViewById<EditToolView>(2131362183)
            // The split tool is shown, given a badge and set shaking only when the difficulty
            // enables split groups. Otherwise it is removed from the layout and never gets the
            // listener.
            if (Difficulty(normalFragment.jigsawImage!!.difficulty).enableSplitGroup()) {
                normalFragment.splitGroupTool!!.badgeCount = UserProxy.splitGroupCount
                normalFragment.splitGroupTool!!.setOnClickListener(listener)

                normalFragment.startShakeAnimation()
            } else {
                normalFragment.splitGroupTool!!.visibility = View.GONE
            }

            collectTool.setOnClickListener(listener)
            normalFragment.edgeTool!!.setOnClickListener(listener)
            normalFragment.hintTool!!.setOnClickListener(listener)
            normalFragment.previewTool!!.setOnClickListener(listener)
            normalFragment.skinTool!!.setOnClickListener(listener)

            // Posted last, so onSkinChangedEvent finds the tray and banner fields already
            // assigned.
            EventBus.getDefault().post(SkinChangedEvent(AppSetting.currentSkin, true))
        }

        /**
         * Unlike the plain exit, one saveImage callback posts EditImageMoveStartEvent instead of
         * finishing, and the other finishes the activity.
         */
        private fun saveAndFinish(
            normalFragment: NormalFragment,
            fragmentActivity: FragmentActivity
        ) {
            EditImageManager.saveImage(
                fragmentActivity,
                normalFragment.jigsawImage!!,
                { notifyImageMoveStart(normalFragment) },
                { fragmentActivity.finish() }
            )
        }

        /**
         * In the animated path, the finish is recorded in stats and quests. A fireworks overlay
         * then fills the layout, and its callback saves and finishes. Meanwhile the view adjusted
         * in onCreateView slides up 300 px and another slides down 300 px, both fading out over
         * 700 ms. In the plain path, both saveImage callbacks finish the activity.
         */
        private fun handlePageExit(
            animated: Boolean,
            normalFragment: NormalFragment,
            fragmentActivity: FragmentActivity
        ) {
            if (animated) {
                SoundManager.playSound("sound/fireworks.mp3")
                ImageRecord.onFinished(normalFragment.jigsawImage!!)
                QuestsManager.advanceQuest1001()
                PlayStats.onPuzzleFinished()
                val root = normalFragment.rootView
                if (root != null) {
                    val activity: Activity = normalFragment.requireActivity()
                    val jigsawImage = normalFragment.jigsawImage!!
                    val imageView = normalFragment.imageView!!
                    val layout = activity.findViewById<RelativeLayout>(2131362428)
                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    layout!!.addView(
                        FireworksView(activity, jigsawImage, imageView, { saveAndFinish(normalFragment, fragmentActivity) }, layout),
                        params
                    )
                    layout.visibility = View.VISIBLE
                    root.findViewById<View>(2131362586).animate().translationY(-300.0f).alpha(0.0f).setDuration(700L).start()
                    root.findViewById<View>(2131361998).animate().translationY(300.0f).alpha(0.0f).setDuration(700L).start()
                    normalFragment.playLottie(2131820561)
                }
            } else {
                EditImageManager.saveImage(
                    fragmentActivity,
                    normalFragment.jigsawImage!!,
                    { fragmentActivity.finish() },
                    { fragmentActivity.finish() }
                )
            }
        }

        /**
         * A positive group number scrolls the board to that group after 300 ms. Zero or less
         * leaves group mode on the tool: it is unchecked and its badge is shown again.
         */
        private fun handleSplitGroupNumberChanged(normalFragment: NormalFragment, event: SplitGroupNumberChangedEvent) {
            if (event.number > 0) {
                MainThreadRunner.postDelayed(Runnable {
                    updateImageSplitNumber(normalFragment, event)
                }, 300L)
            } else {
                normalFragment.splitGroupTool!!.setBadgeHidden(false)
                normalFragment.splitGroupTool!!.isChecked = false
            }
        }

        /**
         * Flips the edge tool and broadcasts the new state, so onEditEdgeChangedEvent updates the
         * tray and board together.
         */
        private fun updateEdgeToolState(normalFragment: NormalFragment) {
            normalFragment.edgeTool!!.toggleWithSound(false)

            EventBus.getDefault().post(EditEdgeChangedEvent(normalFragment.edgeTool!!.isChecked))
        }

        /**
         * Wrapper that starts the animated exit, used by the delayed Runnable in
         * onEditPieceCheckedEvent.
         */
        private fun exitPage(normalFragment: NormalFragment) {
            normalFragment.exitPage(true)
        }

        /**
         * The badge is hidden only when group mode is on and no split uses remain. The checked
         * state always mirrors whether a group is selected.
         */
        private fun refreshSplitTool(normalFragment: NormalFragment) {
            if (EditImageManager.isGroupSelected && UserProxy.splitGroupCount <= 0) {
                normalFragment.splitGroupTool!!.setBadgeHidden(true)
            }
            normalFragment.splitGroupTool!!.isChecked = EditImageManager.isGroupSelected
        }

        private fun updateImageSplitNumber(normalFragment: NormalFragment, event: SplitGroupNumberChangedEvent) {
            normalFragment.imageView?.scrollToGroup(event.number)
        }

        private fun previewFromMenu(normalFragment: NormalFragment) {
            normalFragment.showPreview()
        }

        private fun markSkinTool(normalFragment: NormalFragment) {
            normalFragment.skinTool!!.toggleWithSound(true)
        }

        /**
         * Example: if the difficulty allows 4 groups and groups 1 and 2 are complete,
         * changeGroupNum is called with 3. If every group is complete, no group change is made.
         */
        private fun splitIntoGroups(normalFragment: NormalFragment) {
            val jigsawImage =
                normalFragment.jigsawImage!!
            val splitGroupCount = Difficulty(jigsawImage.difficulty).splitGroupCount
            // Switch to the first group that is not complete yet
            for (groupNum in 1..splitGroupCount) {
                if (EditImageManager.isGroupComplete(jigsawImage, groupNum)) {
                    continue
                }

                EditImageManager.changeGroupNum(jigsawImage, groupNum)

                break
            }
        }

        /**
         * Carries the finished puzzle in EditImageMoveStartEvent, posted by one of saveImage's
         * callbacks on the animated exit.
         */
        private fun notifyImageMoveStart(normalFragment: NormalFragment) {
            EventBus.getDefault().post(EditImageMoveStartEvent(normalFragment.jigsawImage!!))
        }
    }
}
