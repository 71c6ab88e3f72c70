/*
 * Shows a card of six skin thumbnails that fades in over 150 ms and fades out before the dialog
 * really closes. All thumbnails share one SkinOrLibraryClickListener and one IntRef seeded from
 * AppSetting.currentSkin, so a tap changes the skin at once. A tap on the background closes the
 * dialog only after the fade-in has finished. dismiss() runs the fade-out, then the real
 * dismissal, then the caller's onDismiss callback.
 */
package app.dialogs

import com.simple.R
import android.app.Activity
import android.view.LayoutInflater
import androidx.cardview.widget.CardView
import com.simple.business.game.edit.widget.EditBackgroundView
import com.simple.common.AppSetting
import com.simple.common.model.jigsaw.Skin
import com.ts.base.dialog.AnimatedDialog
import kotlin.jvm.internal.Ref

/***
 *  皮肤选择弹窗
 */
class SkinPickerDialog(activity: Activity, onDismiss: Runnable) : AnimatedDialog(activity, false, R.style.SkinChangeDialogTheme) {

	/**
	 * Assigned only in show(), so calling dismiss() before show() throws because the property is
	 * lateinit.
	 */
	private lateinit var cardView: CardView

	private val onDismiss: Runnable

	private var fadingIn = true

	init {
		this.onDismiss = onDismiss
	}

	override fun show() {
		super.show()
		val contentLayout = LayoutInflater.from(context).inflate(R.layout.dialog_skin_change, null)

		cardView = contentLayout.findViewById<CardView>(R.id.cardview)
		// Background taps can close the dialog only after this 150 ms fade-in ends and endFadeIn
		// runs.
		cardView.animate().setDuration(150).alpha(1.0f).withEndAction { endFadeIn() }.start()

		val currentPosition = Ref.IntRef()
		currentPosition.element = AppSetting.currentSkin
		val views = arrayOf<EditBackgroundView>(
			contentLayout.findViewById(R.id.skin_1),
			contentLayout.findViewById(R.id.skin_2),
			contentLayout.findViewById(R.id.skin_3),
			contentLayout.findViewById(R.id.skin_4),
			contentLayout.findViewById(R.id.skin_5),
			contentLayout.findViewById(R.id.skin_6)
		)
		val listener = SkinOrLibraryClickListener(currentPosition, views, 0)

		for (i in 0 until 6) {
			views[i].loadBackground(i, Skin(i).thumbResId)
			views[i].setOnClickListener(listener)
			views[i].tag = i
		}
		// The stored skin picks which view is shown as selected, and it must lie in 0..5 or the
		// array access throws.
		val view3 = views[currentPosition.element]
		EditBackgroundView.show(view3)

		contentLayout.setOnClickListener { dismissIfAllowed() }
		setContentView(contentLayout)
	}

	private fun endFadeIn() {
		fadingIn = false
	}

	/**
	 * The real close is delayed: super.dismiss runs only in the fade-out's end action.
	 */
	override fun dismiss() {
		cardView.animate()
			.setDuration(150)
			.alpha(0.0f)
			.withEndAction { onDismissAnimationEnd() }
			.start()
	}

	private fun onDismissAnimationEnd() {
		super.dismiss()
		fadingIn = false
		onDismiss.run()
	}

	private fun dismissIfAllowed() {
		// Dismisses only once fadingIn is false, which means after the fade-in has finished.
		if (!fadingIn) {
			dismiss()
		}
	}
}
