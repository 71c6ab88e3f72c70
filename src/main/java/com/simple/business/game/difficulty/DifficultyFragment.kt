/*
 * Lets the player pick a difficulty and a rotation mode for one jigsaw image before editing it.
 * The image arrives as JSON in the fragment arguments. A carousel of difficulty cards drives
 * selectedIndex, and each change refreshes the reward count, the mask preview and the progress
 * text. The rotate toggle writes enableRotate back into the image. The done button stores the
 * chosen difficulty, remembers the index, finishes the activity and opens EditImageActivity with
 * the updated image as JSON.
 */
package com.simple.business.game.difficulty

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.simple.R
import com.simple.business.game.edit.EditImageActivity
import com.simple.common.AppSetting
import com.simple.common.ads.AdsManager
import com.simple.common.analyze.FirebaseAnalyze
import com.simple.common.model.glide.GlideApp
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.music.SoundManager
import com.simple.common.widget.scale.AnimationScaleImageView
import com.ts.base.ui.BaseFragment
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import app.json.DeviceInfo
import app.json.JsonUtils

class DifficultyFragment : BaseFragment() {

    private lateinit var rootView: ViewGroup
    private lateinit var image: JigsawImage
    private lateinit var adapter: DifficultyAdapter
    private lateinit var scrollView: DiscreteScrollView
    /**
     * Starts at the last remembered index. setupViews replaces it when the image already has a
     * difficulty. It must stay a valid adapter position, because getItem throws otherwise.
     */
    private var selectedIndex = AppSetting.lastRecordDiffIndex

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = LayoutInflater.from(context).inflate(R.layout.difficulty_fragment, null, false) as ViewGroup
        try {
            // A missing argument or bad JSON ends up in the catch below, which finishes the
            // activity but still returns the root view.
            image = JsonUtils.fromJson(requireArguments().getString(PARAM_JIGSAW_IMAGE), JigsawImage::class.java)!!
            setupViews()
        } catch (e: Exception) {
            e.printStackTrace()
            requireActivity().finish()
        }
        return rootView
    }

    private fun setupViews() {
        if (image.isHaveDifficulty) {
            // Uses the same order as the adapter, so the found index is also the card's position.
            // If no type matches, the remembered index is kept.
            for ((index, diff) in Difficulty.getAllDifficulty().withIndex()) {
                if (diff.type == image.difficulty) {
                    selectedIndex = index
                    break
                }
            }
        }

        rootView.findViewById<View>(R.id.difficulty_status_bar).also { adjustTopMargin(it) }
        // Only on tablets are the mask's side margins and the bottom layout's margin set from
        // dimensions.
        if (DeviceInfo.isTablet(requireContext())) {
            val mask = rootView.findViewById<View>(R.id.diff_mask_frame)
            val pd = mask.layoutParams as ViewGroup.MarginLayoutParams
            val margin = resources.getDimension(R.dimen.start_center_flip).toInt()

            pd.rightMargin = margin
            pd.leftMargin = margin
            mask.layoutParams = pd

            val bottom = rootView.findViewById<View>(R.id.diff_bottom_layout)
            val params = bottom.layoutParams as RelativeLayout.LayoutParams
            params.bottomMargin = rootView.context.resources.getDimension(R.dimen.diff_margin_bottom).toInt()
            bottom.layoutParams = params
        }

        rootView.findViewById<AnimationScaleImageView>(R.id.back_img).setOnClickListener { requireActivity().finish() }

        val thumbImage = rootView.findViewById<ImageView>(R.id.thumb_image)
        val progressText = rootView.findViewById<TextView>(R.id.progress_text)

        GlideApp.with(this).load(image.thumbnail).into(thumbImage)

        val rewardText = rootView.findViewById<TextView>(R.id.reward_count_text)
        val rotateView = rootView.findViewById<DiffRotateView>(R.id.diff_rotate_view)
        val diffImage = rootView.findViewById<ImageView>(R.id.diff_image)
        scrollView = rootView.findViewById(R.id.diff_card_scroll_view)

        val transformer = ScaleTransformer.Builder()
                .apply {
                    setMaxScale(1f)
                    setMinScale(0.6f)
                    setPivotX(Pivot.X.CENTER)
                    setPivotY(Pivot.Y.CENTER)
                }
                .build()

        scrollView.setItemTransformer(transformer)
        scrollView.setSlideOnFling(true)
        // Called before the listener is registered, so the initial state neither writes to the
        // image nor calls updateInfo. updateInfo would fail here anyway, because adapter is not
        // yet initialized.
        rotateView.setRotated(image.enableRotate)
        rotateView.setOnRotateListener(object : DiffRotateView.RotateListener {
            override fun onRotationChanged(rotated: Boolean) {
                image.enableRotate = rotated
                updateInfo(rewardText, diffImage, progressText)
            }
        })

        // A tap only scrolls to the card; selectedIndex changes later through the item-changed
        // listener.
        adapter = DifficultyAdapter(View.OnClickListener {
            val position = (it.tag as Int)
            scrollView.scrollToPosition(position)
        })
        scrollView.setAdapter(adapter)
        scrollView.setItemViewCacheSize(20)
        scrollView.addOnItemChangedListener { _, adapterPosition ->
            onDifficultyChanged(rewardText, diffImage, progressText, adapterPosition)
        }

        // Shows the info for selectedIndex right away, without waiting for the scroll view to
        // report an item.
        updateInfo(rewardText, diffImage, progressText)
        scrollView.scrollToPosition(selectedIndex)
        rootView.findViewById<Button>(R.id.diff_done_button).setOnClickListener { startEditing() }
    }

    private fun updateInfo(rewardText: TextView, diffImage: ImageView, progressText: TextView) {
        val difficulty = adapter.getItem(selectedIndex)

        rewardText.text = difficulty.getRewardCount(image.rewardRate).toString()
        GlideApp.with(this).load(difficulty.maskResId).into(diffImage)
        // Progress is shown only on the card whose difficulty the image already has.
        if (difficulty.type == image.difficulty) {
            progressText.text = image.formatPercent
            progressText.visibility = View.VISIBLE
        } else {
            progressText.visibility = View.GONE
        }
    }

    private fun startEditing() {
        val selectedDiff = adapter.getItem(selectedIndex)
        FirebaseAnalyze.sendEvent("select_choose_" + selectedDiff.blockCount)
        // The difficulty is set on the image before serialization, so EditImageActivity receives
        // it together with any enableRotate change.
        image.setAndNotifyDifficulty(selectedDiff.type)
        AppSetting.lastRecordDiffIndex = selectedIndex
        requireActivity().finish()
        AdsManager.updateLastInterShowTime()
        requireActivity().apply {
            // If the image still reads DIFFICULTY_NO_SET at this point, it is sent as
            // DIFFICULTY_400 instead.
            if (image.difficulty == Difficulty.DIFFICULTY_NO_SET) {
                image.difficulty = Difficulty.DIFFICULTY_400
            }
            val intent = Intent(this, EditImageActivity::class.java)
            intent.putExtra(PARAM_JIGSAW_IMAGE, JsonUtils.toJson(image))
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        SoundManager.playSound("sound/click.mp3")
    }

    /**
     * Called by the carousel whenever the centered card changes.
     */
    private fun onDifficultyChanged(rewardText: TextView, diffImage: ImageView, progressText: TextView, position: Int) {
        selectedIndex = position
        updateInfo(rewardText, diffImage, progressText)
    }

    companion object {
        /**
         * The same key names both the activity's intent extra and this fragment's argument.
         */
        const val PARAM_JIGSAW_IMAGE = "param_jigsaw_image"

        fun newInstance(json: String): DifficultyFragment {
            return DifficultyFragment().apply {
                arguments = Bundle().apply {
                    putString(PARAM_JIGSAW_IMAGE, json)
                }
            }
        }
    }
}
