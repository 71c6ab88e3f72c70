/*
 * Shows one pager page: a two-column grid of NewItemAdapter rows that can be dragged to reorder,
 * plus two buttons whose meaning depends on the page. Page 0 moves the selected images to a day
 * and searches by source name. Day pages delete the selection and save the current order as
 * sortPos. The fragment listens on EventBus from onCreate to onDestroy and reloads the adapter on
 * each DebugDataReloadEvent, which also clears the selection.
 */
package com.simple.business.setting.debug.new_

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.simple.App
import com.simple.R
import com.simple.business.setting.debug.ItemTouchCallBack
import com.simple.business.setting.debug.category.ImagesButtonCallback
import com.simple.common.db.inner.ServerImageDAO
import com.simple.common.model.event.DebugDataReloadEvent
import com.ts.base.ui.BaseFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tools.MoveImagesCallback
import tools.SearchDialog
import ui.CustomToast

class NewItemFragment : BaseFragment() {

  /**
   * Pager index from PARAMS_POSITION, handed to NewItemAdapter as its page; 0 is the "All" tab.
   */
  private var position = 0

  private var rootView: ViewGroup? = null

  private var recyclerView: RecyclerView? = null

  private var adapter: NewItemAdapter? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registration happens before any view or adapter exists, which is why the event handler uses
    // adapter?.
    EventBus.getDefault().register(this)
    val arguments = requireArguments()
    position = arguments.getInt("PARAMS_POSITION", 0)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    rootView = LayoutInflater.from(context).inflate(R.layout.view_new_item, null, false) as ViewGroup
    adapter = NewItemAdapter(position)
    recyclerView = rootView?.findViewById(R.id.recyclerView)
    recyclerView?.layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
    val callback = ItemTouchCallBack()
    // Drags handled by the ItemTouchHelper reach the adapter's onMove through this listener.
    callback.setListener(adapter)
    val touchHelper = ItemTouchHelper(callback)
    recyclerView?.adapter = adapter
    touchHelper.attachToRecyclerView(recyclerView)
    val leftBtn = rootView!!.findViewById<Button>(R.id.leftBtn)
    val rightBtn = rootView!!.findViewById<Button>(R.id.rightBtn)
    // Page 0 labels the buttons move and search; every other page labels them delete and save
    // order.
    if (position == 0) {
      leftBtn.text = "移动"
      rightBtn.text = "搜索"
    } else {
      leftBtn.text = "删除"
      rightBtn.text = "保存排序"
    }
    leftBtn.setOnClickListener { showMoveOrDeleteDialog() }
    rightBtn.setOnClickListener { onBottomButtonClick() }
    return rootView
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }

  private fun showMoveOrDeleteDialog() {
    val selectedItems = adapter!!.selectedItems
    // With nothing selected, only a toast is shown.
    if (selectedItems.size == 0) {
      CustomToast.show("请先选择图片")
    } else if (position == 0) {
      val items = ArrayList<String>()
      // Seven target days, 0 through 6, the same days as pager tabs 1 to 7.
      for (i in 0..6) {
        items.add("第${i}天")
      }
      val dialog = MaterialDialog.Builder(requireActivity())
      dialog.theme(Theme.LIGHT)
      dialog.items(items)
      // selectedItems is a fresh list, so clicks made while the dialog is open don't change what
      // it acts on.
      dialog.itemsCallback(MoveImagesCallback(selectedItems))
      dialog.title("移动到")
      dialog.autoDismiss(true)
      dialog.build().show()
    } else {
      val dialog = MaterialDialog.Builder(requireActivity())
      dialog.theme(Theme.LIGHT)
      dialog.content("你确定要删除吗？")
      dialog.positiveText("确定")
      dialog.negativeText("取消")
      dialog.onPositive(ImagesButtonCallback(selectedItems, 2))
      dialog.title("删除")
      dialog.autoDismiss(true)
      dialog.build().show()
    }
  }

  private fun onBottomButtonClick() {
    if (position == 0) {
      // Scrolls to the first image whose source matches the query
      SearchDialog(requireActivity()) { query ->
        val index = adapter?.items?.indexOfFirst { it.src?.contains(query.toString()) == true } ?: -1
        if (index >= 0) {
          recyclerView?.scrollToPosition(index)
        }
      }.show()
    } else {
      val images = adapter!!.items
      // Writes each image's current index as sortPos, so the order left by dragging is stored as 0
      // to n-1 and reload later sorts by it.
      for (i in images.indices) {
        val image = images[i]
        image.sortPos = i
        ServerImageDAO.getInstance(App.getInstance()!!).doCreateOrUpdate(image)
      }
      // The count covers every image on the page, not only the ones that moved.
      val updateCount = "更新了" + images.size + "条记录"
      CustomToast.show(updateCount)
    }
  }

  /**
   * Runs on the main thread because reload calls notifyDataSetChanged.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onDebugDataReloadEvent(event: DebugDataReloadEvent) {
    adapter?.reload()
  }

  companion object {

  }

}
