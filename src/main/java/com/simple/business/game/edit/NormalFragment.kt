/*
 * Runs one normal jigsaw puzzle screen. It reads a JSON-encoded JigsawImage from the arguments,
 * prepares its pieces, and then binds the board view, the piece tray and the tool buttons.
 * EventBus events drive most of the later state changes: exit requests, the edge-only filter,
 * checks after a piece is placed, skin changes and hint count changes. Leaving the screen or
 * finishing the puzzle saves the image on an IO thread before the activity finishes. A finished
 * puzzle first animates its bars away, then opens the result screen. Registration with EventBus
 * starts in onCreate and ends in onDestroy, which also releases the current JigsawCache.
 */
package com.simple.business.game.edit

import com.simple.R
import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.annotation.RawRes
import androidx.core.view.marginTop
import cache.JigsawCache
import com.airbnb.lottie.LottieAnimationView
import com.simple.business.game.edit.widget.EditToolView
import com.simple.business.game.edit.widget.JigsawPreviewView
import com.simple.business.game.edit.widget.JigsawRecyclerView
import com.simple.business.game.edit.widget.NormalImageView
import com.simple.business.game.edit.widget.zoom.ZoomLayout
import com.simple.common.ActivityNavigation
import com.simple.common.AppSetting
import com.simple.common.model.event.EditClickExitEvent
import com.simple.common.model.event.EditEdgeChangedEvent
import com.simple.common.model.event.EditPieceCheckedEvent
import com.simple.common.model.event.HintChangedEvent
import com.simple.common.model.event.SkinChangedEvent
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.Skin
import com.simple.common.model.user.UserProxy
import com.simple.common.music.SoundManager
import com.simple.common.widget.scale.AnimationScaleImageView
import com.ts.base.ui.BaseFragment
import dialog.SettingDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.internal.operators.observable.b_2
import io.reactivex.rxjava3.schedulers.Schedulers
import listener.SimpleAnimatorListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import utils.JsonUtils
import utils.LoadingUtils
import utils.MainHandler
import utils.TaskRunner

class NormalFragment : BaseFragment() {

    companion object

    private var rootView: ViewGroup? = null
    private var lottieView: LottieAnimationView? = null
    private var backgroundView: ImageView? = null
    private var imageView: NormalImageView? = null
    private var recyclerView: JigsawRecyclerView? = null
    private var bottomLayout: ViewGroup? = null
    private var edgeToolView: EditToolView? = null
    private var hintToolView: EditToolView? = null
    private var dialogToolView: EditToolView? = null
    private var previewToolView: EditToolView? = null
    private var previewView: JigsawPreviewView? = null
    /**
     * Turns true only after the pieces are prepared and initView has bound the views. Until then,
     * an exit request finishes the activity at once without saving.
     */
    private var previewReady = false
    private var jigsawImage: JigsawImage? = null
    /**
     * Click debounce timestamps: the edge and dialog buttons wait 500 ms, while the reset and hint
     * buttons wait 1000 ms.
     */
    private var lastEdgeClickTime = 0L
    private var lastResetClickTime = 0L
    private var lastDialogClickTime = 0L
    private var lastHintClickTime = 0L
    /**
     * Set by showCompletion, so a later exit or completion event is ignored while a save or the
     * closing animation is running.
     */
    private var exitStarted = false  //只执行一次
    private var edgesCompleteHandled = false  //边缘全部完成只处理一次

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, which runs even when argument parsing fails below.
        EventBus.getDefault().register(this)
        try {
            val image = requireArguments().getString("param_jigsaw_image")
            // A null parse result throws here through !!, so it is handled the same way as bad
            // JSON: the host activity is finished and jigsawImage stays null.
            jigsawImage = JsonUtils.fromJson(image, JigsawImage::class.java)!!
        } catch (e: Exception) {
            e.printStackTrace()
            requireActivity().finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_jigsaw_normal, null, false) as ViewGroup
        adjustStatusBar(rootView!!.findViewById<View>(R.id.toolbarRL))
        // Without a puzzle the activity is already finishing; the views are left unbound.
        val image = jigsawImage ?: return rootView
        val difficulty = Difficulty(image.difficulty)
        // Views are bound in the second block, after initPieces, instead of right away.
        // previewReady flips only once they exist, and that is the flag onEditClickExitEvent
        // checks. The third block finishes the activity.
        TaskRunner.execute(
            { image.initPieces(difficulty) },
            {
                initView()
                previewReady = true
            },
            { activity?.finish() }
        )
        return rootView
    }

    private fun initView() {
        rootView!!.findViewById<AnimationScaleImageView>(R.id.backIV).setOnClickListener {
            EventBus.getDefault().post(EditClickExitEvent())
        }
        recyclerView = rootView!!.findViewById(R.id.recyclerView)
        imageView = rootView!!.findViewById(R.id.editImageView)
        previewView = rootView!!.findViewById(R.id.previewView)
        backgroundView = rootView!!.findViewById(R.id.bgIV)
        lottieView = rootView!!.findViewById(R.id.lottieView)
        val zoomLayout: ZoomLayout = rootView!!.findViewById(R.id.zoomLayout)
        // The board view and the tray are bound to the same JigsawImage and to each other, so a
        // piece moved in one is reflected through that shared model.
        imageView!!.bind(jigsawImage!!, zoomLayout, recyclerView!!)
        recyclerView?.bind(jigsawImage!!, imageView!!)
        bottomLayout = rootView!!.findViewById(R.id.bottomLayout)
        val resetToolView = rootView!!.findViewById<EditToolView>(R.id.resetTool)
        edgeToolView = rootView!!.findViewById(R.id.edgeTool)
        hintToolView = rootView!!.findViewById(R.id.hintTool)
        dialogToolView = rootView!!.findViewById(R.id.bgTool)
        // The initial count comes from UserProxy; after that, onHintChangedEvent keeps it in sync.
        hintToolView!!.setCount(UserProxy.getHintCount())
        previewToolView = rootView!!.findViewById(R.id.previewTool)
        val clickListener = View.OnClickListener { view ->
            when (view.id) {
                R.id.bgTool -> {
                    // A click within 500 ms of the last accepted one is dropped, and only accepted
                    // clicks update the timestamp. For example, clicks at 0, 300 and 600 ms: the
                    // one at 300 is ignored, and the one at 600 is accepted.
                    if (System.currentTimeMillis() - lastDialogClickTime < 500) return@OnClickListener
                    lastDialogClickTime = System.currentTimeMillis()
                    dialogToolView!!.toggle(true, false)
                    //弹窗关闭后恢复按钮状态
                    SettingDialog(requireActivity()) { dialogToolView!!.toggle(true, false) }.show()
                }
                R.id.resetTool -> {
                    if (System.currentTimeMillis() - lastResetClickTime < 1000) return@OnClickListener
                    lastResetClickTime = System.currentTimeMillis()
                    SoundManager.playSound("sound/click.mp3")
                    imageView?.reset()
                }
                R.id.edgeTool -> {
                    if (System.currentTimeMillis() - lastEdgeClickTime < 500) return@OnClickListener
                    lastEdgeClickTime = System.currentTimeMillis()
                    // Once every edge piece is finished, the button only plays a click sound and
                    // its state stays as it is.
                    if (jigsawImage!!.isFinishedAllEdge()) {
                        SoundManager.playSound("sound/click.mp3")
                        return@OnClickListener
                    }
                    edgeToolView!!.toggle(true, true)
                }
                R.id.hintTool -> {
                    if (System.currentTimeMillis() - lastHintClickTime < 1000) return@OnClickListener
                    lastHintClickTime = System.currentTimeMillis()
                    if (UserProxy.getHintCount() <= 0) return@OnClickListener
                    // The sound plays before the search for a hintable piece. When no index is
                    // found, the user hears it but keeps the hint, because the count is
                    // decremented only after a valid index.
                    SoundManager.playSound("sound/piece_hint.wav")
                    val index = jigsawImage!!.findNextCanHintIndex()
                    if (index < 0) return@OnClickListener
                    UserProxy.incrementHint(-1)
                    recyclerView?.showHint(index)
                    imageView?.showHint(index)
                }
                R.id.previewTool -> showPreview()
            }
        }
        resetToolView.setOnClickListener(clickListener)
        edgeToolView!!.setOnClickListener(clickListener)
        hintToolView!!.setOnClickListener(clickListener)
        previewToolView!!.setOnClickListener(clickListener)
        dialogToolView!!.setOnClickListener(clickListener)
        // The current skin is applied by calling the handler directly rather than posting an
        // event. With delayLoadBg true, the background loads through Glide.
        onSkinChangedEvent(SkinChangedEvent(AppSetting.getCurrentSkin(), true))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Releases whatever puzzle cache is current and clears the shared reference, so no later
        // screen reuses it.
        val cache = JigsawCache.current
        if (cache != null) {
            JigsawCache.release(cache)
        }
        JigsawCache.current = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditClickExitEvent(event: EditClickExitEvent) {
        try {
            // Before the views are bound there is nothing to save from, so the activity just
            // closes.
            if (!previewReady || imageView == null) {
                activity?.finish()
                return
            }
            // false selects the plain exit path: save, then finish, with no animation or result
            // screen.
            showCompletion(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditEdgeChangedEvent(event: EditEdgeChangedEvent) {
        recyclerView?.setOnlyShowEdge(event.onlyShowEdge)
        imageView?.setOnlyShowEdge(event.onlyShowEdge)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditPieceCheckedEvent(event: EditPieceCheckedEvent) {
        val image = jigsawImage ?: return
        // A finished merge is checked first. If the last placement also completes the edges, it
        // goes straight to completion without the edge animation.
        if (image.isMergeFinish(true)) { //全部完成
            showCompletion(true)
        } else if (image.isFinishedAllEdge()) {
            if (!edgesCompleteHandled) {  //只处理一次，避免重复显示lottie和关闭边缘
                edgesCompleteHandled = true
                playLottie(R.raw.congratulate_framework)
                if (edgeToolView!!.isChecked()) {
                    // Waits 300 ms before switching the edge-only filter off, so the edge
                    // animation starts first.
                    MainHandler.postDelayed({ edgeToolView!!.toggle(false, true) }, 300)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val activity = requireActivity()
        val image = jigsawImage!!
        LoadingUtils.show(activity)
        // Saves on every state save, for example when the app goes to the background. The observer
        // is given null callbacks, so the screen stays open afterwards.
        b_2<Unit>()
            .subscribeOn(Schedulers.io())
            .map { image.save() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SaveJigsawObserver(image, null, null))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSkinChangedEvent(event: SkinChangedEvent) {
        // Skin maps the event's type to a background resource and a bottom color, and both are
        // applied below.
        val skin = Skin(event.newType)
        val bgView = backgroundView!!
        // The delayed path loads asynchronously through Glide, while the direct path sets the
        // drawable synchronously.
        if (event.delayLoadBg) {
            val activity = requireActivity()
            GlideApp.with(activity).load(skin.bgResId).into(bgView)
        } else {
            bgView.setImageResource(skin.bgResId)
        }
        val color = skin.bottomColor
        recyclerView!!.setBackgroundColor(color)
        bottomLayout!!.setBackgroundColor(color)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHintChangedEvent(event: HintChangedEvent) {
        hintToolView?.setCount(UserProxy.getHintCount())
    }

    private fun showCompletion(isCompleted: Boolean) {
        // Completion and exit can both reach here, and whichever comes first wins.
        if (exitStarted) return
        exitStarted = true

        val activity = requireActivity()
        if (isCompleted) {
            SoundManager.playSound("sound/fireworks.mp3")
            //保存后进入结果页
            val finish = Runnable {
                val image = jigsawImage!!
                LoadingUtils.show(activity)
                b_2<Unit>()
                    .subscribeOn(Schedulers.io())
                    .map { image.save() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SaveJigsawObserver(image, {
                        activity.finish()
                        // The first callback leads to the result screen, and the second only
                        // finishes the activity.
                        ActivityNavigation.startResultActivity(requireActivity(), jigsawImage!!)
                    }, { activity.finish() }))
            }
            val rootView = rootView ?: return
            val topLayout = rootView.findViewById<View>(R.id.toolbarRL)
            // Slides the toolbar fully off the top. For example, a height of 120 px plus a top
            // margin of 24 px moves it to -144 px.
            topLayout.animate().translationY(-(topLayout.height * 1.0f + topLayout.marginTop))
                    .setStartDelay(900) //延迟
                    .setDuration(300)
                    .setInterpolator(LinearInterpolator())
                    .start()
            val bottomLayout = rootView.findViewById<View>(R.id.bottomRL)
            // Moves the bottom bar down by exactly its own height, which takes it off screen.
            bottomLayout.animate().translationY(bottomLayout.height * 1.0f)
                    .setStartDelay(900) //延迟
                    .setDuration(650)
                    .setInterpolator(LinearInterpolator())
                    .withEndAction(finish)
                    .start()
            // The full-screen animation starts at once, while both bars wait 900 ms before moving.
            playLottie(R.raw.congratulate_fullscreen)
        } else {
            val image = jigsawImage!!
            LoadingUtils.show(activity)
            // Both callbacks finish the activity, so the exit path closes the screen once the save
            // ends, whatever the outcome.
            b_2<Unit>()
                .subscribeOn(Schedulers.io())
                .map { image.save() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SaveJigsawObserver(image, { activity.finish() }, { activity.finish() }))
        }
    }

    private fun showPreview() {
        previewToolView!!.toggle(true, false)
        // The view is given showPreview itself as its callback. When the view invokes it, the
        // button flips again and show runs with the new checked state.
        requireNotNull(previewView).show(previewToolView!!.isChecked(), jigsawImage!!) { showPreview() }
    }

    private fun playLottie(@RawRes id: Int) {
        try {
            val lottieView = lottieView ?: return
            // Cancels any running animation before switching the source, so the edge and
            // full-screen animations never play over each other.
            lottieView.cancelAnimation()
            lottieView.setVisibility(View.VISIBLE)
            lottieView.setAnimation(id)
            //播放完隐藏
            lottieView.addAnimatorListener(HideOnAnimationEndListener(lottieView))
            lottieView.playAnimation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * INVISIBLE hides the animation view but keeps its layout space, so the screen layout does not
     * shift when it hides.
     */
    private class HideOnAnimationEndListener(val lottie: LottieAnimationView): SimpleAnimatorListener() {

        override fun onAnimationEnd(animation: Animator) {
            lottie.setVisibility(View.INVISIBLE)
        }
    }
}
