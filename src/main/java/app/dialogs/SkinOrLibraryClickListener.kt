/*
 * Handles three click roles chosen by kind, casting the untyped first and second arguments to what
 * each role needs. Kind 0 applies the tapped skin: it stores the skin in AppSetting, updates the
 * shared position holder, toggles each background view and posts a SkinChangedEvent. Kind 1 opens
 * a three-column category picker sheet for the library, at most once per second. Any other kind
 * forwards to SignDialog.handleFreeSign.
 */
package app.dialogs

import com.simple.R
import android.view.View
import app.overlay.ShownTimeStore
import app.sign.SignDialog
import com.simple.business.game.edit.widget.EditBackgroundView
import com.simple.business.library.LibraryFragment
import com.simple.business.library.widget.SwitchCategoryAdapter
import com.simple.common.AppSetting
import com.simple.common.model.event.SkinChangedEvent
import com.simple.common.model.http.LibraryResponse
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.simple.common.model.library.SignItem
import org.greenrobot.eventbus.EventBus
import kotlin.jvm.internal.Ref

class SkinOrLibraryClickListener(private val first: Any, private val second: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // The IntRef is the same object the skin dialog created, so the write below is
                // visible to that dialog.
                val currentPosition = first as Ref.IntRef
                val bgViewArray = second as Array<EditBackgroundView>
                // Each skin view's tag holds its own index, which SkinPickerDialog sets to 0
                // through 5, so tapping the third view yields skin 2.
                val skin = view.tag as Int
                AppSetting.currentSkin = skin
                currentPosition.element = skin
                for (i in bgViewArray.indices) {
                    val skinView = bgViewArray[i]
                    val element = currentPosition.element
                    // Only the view whose index matches the new skin gets true for both flags, and
                    // every other view gets false.
                    skinView.setBackgroundVisible(i == element, i == element)
                }
                EventBus.getDefault().post(SkinChangedEvent(currentPosition.element))
            }
            1 -> {
                val fragment = first as LibraryFragment
                val response = second as LibraryResponse
                val activity = fragment.activity
                if (activity != null) {
                    val categoryList = response.categoryList
                    val pager = LibraryFragment.getViewPager(fragment)
                    // The non-null assertion throws if getViewPager returns null.
                    val currentItem = pager!!.currentItem
                    // Throttle: if the last show was at 5000 ms, a tap at 5800 ms is ignored and a
                    // tap at 6000 ms opens the sheet. The new time is stored before building the
                    // sheet, so a quick second tap is dropped.
                    if (System.currentTimeMillis() - ShownTimeStore.getLastShownTime() >= 1000L) {
                        ShownTimeStore.setLastShownTime(System.currentTimeMillis())
                        val dialog = BottomSheetDialog(activity, R.style.BottomSheetTheme)
                        val sheetView = LayoutInflater.from(activity).inflate(R.layout.dialog_list_select, null, false)
                        val recycler = sheetView.findViewById<RecyclerView>(R.id.rv_list)
                        // Three columns.
                        recycler.layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
                        recycler.adapter = SwitchCategoryAdapter(categoryList, dialog, currentItem)
                        val dialogWindow = dialog.window!!
                        dialogWindow.attributes.windowAnimations = R.style.BottomSheetAnim
                        dialog.setContentView(sheetView)
                        dialog.show()
                    }
                }
            }
            else -> SignDialog.handleFreeSign(first as SignItem?, second as SignDialog)
        }
    }
}
