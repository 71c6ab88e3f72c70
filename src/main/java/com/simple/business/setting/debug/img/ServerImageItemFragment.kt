/*
 * Shows one tab's grid of server images and the buttons that act on the selection. The tab index
 * arrives as the PARAMS_POSITION argument in onCreate, chooses which images the adapter loads and
 * sets the buttons: tab 0 labels the first two buttons and shows the third, while other tabs hide
 * the first. Move and delete write through ServerImageDAO and then post a DebugDataReloadEvent.
 * Each registered instance, one per live page, reloads its adapter on the main thread, so a change
 * shows on every tab.
 */
package com.simple.business.setting.debug.img

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.simple.App
import com.simple.R
import com.simple.common.db.inner.ServerImageDAO
import com.simple.common.model.event.DebugDataReloadEvent
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import toast.CustomToast

class ServerImageItemFragment : BaseFragment() {

    private var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ServerImageItemAdapter? = null
    private var position: Int = 0

    companion object {
        @JvmStatic
        fun confirmDelete(fragment: ServerImageItemFragment) {
            val images = fragment.adapter!!.getSelectedImages()
            // With nothing selected, a toast asks the user to select images first and no dialog is
            // shown.
            if (images.size == 0) {
                CustomToast.show(App.getInstance(), "请先选择图片", Toast.LENGTH_SHORT)
                return
            }

            val dialog = MaterialDialog.Builder(fragment.requireActivity())
                .theme(Theme.LIGHT)
                .content("你确定要删除吗？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { _, _ ->
                    ServerImageDAO.getInstance(App.getInstance()!!).delete(images)
                    // Posting the event, rather than reloading only this adapter, also refreshes
                    // the other live pages that list the removed images.
                    EventBus.getDefault().post(DebugDataReloadEvent())
                }
                .title("删除")
                .autoDismiss(true)
                .build()
            dialog.show()
        }


        @JvmStatic
        fun onActionButtonClick(fragment: ServerImageItemFragment) {
            // On tab 0 this button moves images; on other tabs it deletes them.
            if (fragment.position == 0) {
                val selected = fragment.adapter!!.getSelectedImages()
                if (selected.size == 0) {
                    CustomToast.show(App.getInstance(), "请先选择图片", Toast.LENGTH_SHORT)
                    return
                }
                // The chosen index maps to category which + 1; for example, picking Daily (index
                // 1) moves the images to position 2, which matches the pager's title order.
                val items = arrayListOf("图库", "Daily", "合集")
                val dialog = MaterialDialog.Builder(fragment.requireActivity())
                    .theme(Theme.LIGHT)
                    .items(items)
                    .itemsCallback { _, _, which, _ ->
                        // the listed categories follow the "All" tab
                        ServerImageDAO.getInstance(App.getInstance()!!).move(selected, which + 1)
                        EventBus.getDefault().post(DebugDataReloadEvent())
                    }
                    .title("移动到")
                    .autoDismiss(true)
                    .build()
                dialog.show()
            } else {

                // Same empty check and confirmed delete as confirmDelete, reached from the middle
                // button on category tabs.
                val selected = fragment.adapter!!.getSelectedImages()
                if (selected.size == 0) {
                    CustomToast.show(App.getInstance(), "请先选择图片", Toast.LENGTH_SHORT)
                    return
                }

                val dialog = MaterialDialog.Builder(fragment.requireActivity())
                    .theme(Theme.LIGHT)
                    .content("你确定要删除吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        ServerImageDAO.getInstance(App.getInstance()!!).delete(selected)
                        EventBus.getDefault().post(DebugDataReloadEvent())
                    }
                    .title("删除")
                    .autoDismiss(true)
                    .build()
                dialog.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole lifetime rather than the view's, matching the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)

        val arguments = requireArguments()
        // Without the argument the fragment falls back to 0, the All tab.
        position = arguments.getInt("PARAMS_POSITION", 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_server_image_item, null, false) as ViewGroup

        // The adapter loads its rows in its constructor, so the list is filled before it is
        // attached.
        adapter = ServerImageItemAdapter(position)

        // 图片列表
        recyclerView = rootView!!.findViewById(R.id.recyclerView)
        // Two columns, scrolling vertically.
        recyclerView?.layoutManager = GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)


        recyclerView?.adapter = adapter

        val button0 = rootView!!.findViewById<Button>(R.id.button0)
        val button1 = rootView!!.findViewById<Button>(R.id.button1)
        val button2 = rootView!!.findViewById<Button>(R.id.button2)
        // Only tab 0 gets the button labels set here and the third button made visible; other tabs
        // keep the layout's labels apart from hiding the first button.
        if (position == 0) {
            button0.text = "新建"
            button1.text = "移动"
            button2.visibility = View.VISIBLE
        } else {
            button0.visibility = View.GONE
        }

        button0.setOnClickListener { }
        button1.setOnClickListener { onActionButtonClick(this) }
        button2.setOnClickListener { confirmDelete(this) }


        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because reload calls notifyDataSetChanged, which touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDebugDataReloadEvent(event: DebugDataReloadEvent) {
        // The null check covers events that arrive before onCreateView has built the adapter.
        adapter?.reload()
    }
}
