/*
 * Shows one category's images in a two-column grid and lets the user add selected images to other
 * categories or drop them from this one. onCreate reads the category from the arguments written by
 * newInstance and collects every category id from ServerImageCategoryDAO. onCreateView builds the
 * SICItemAdapter and the buttons. The dialogs in the companion change each selected image's
 * category list, save the image through ServerImageDAO and post a DebugDataReloadEvent. Every
 * registered fragment, including this one, answers that event by reloading its adapter.
 * Registration with EventBus runs from onCreate to onDestroy.
 */
package com.simple.business.setting.debug.category

import org.greenrobot.eventbus.Subscribe
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.simple.App
import com.simple.R
import com.simple.common.db.inner.ServerImageCategoryDAO
import com.simple.common.db.inner.ServerImageDAO
import com.simple.common.model.debug.ServerImage
import com.simple.common.model.debug.ServerImageCategory
import com.simple.common.model.event.DebugDataReloadEvent
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import json.JsonUtils
import org.greenrobot.eventbus.ThreadMode
import toast.CustomToast

class SICItemFragment : BaseFragment() {

    private var rootView: ViewGroup? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: SICItemAdapter? = null
    private var category: ServerImageCategory? = null
    /**
     * Holds all category ids known when the fragment was created. These are the choices in the
     * move dialog.
     */
    private var categoryIds: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events can arrive before onCreateView
        // has created the adapter.
        EventBus.getDefault().register(this)
        category =
            JsonUtils.fromJson(
                arguments?.getString("PARAMS_CATEGORY"),
                ServerImageCategory::class.java
            )
        // Queried once, so categories added later are not offered until the fragment is recreated.
        val categories = ServerImageCategoryDAO.getInstance(App.getInstance()!!).findAll()
        for (item in categories) {
            categoryIds.add(item.id)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.fragment_sic_item, null, false) as ViewGroup
        rootView = view
        // 初始化数据
        adapter = SICItemAdapter(category!!)
        recyclerView = rootView!!.findViewById(R.id.recyclerView)
        if (recyclerView != null) {
            val layoutManager: RecyclerView.LayoutManager =
                GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
            recyclerView!!.layoutManager = layoutManager
        }
        recyclerView?.adapter = adapter
        // 按钮
        val moveButton = view.findViewById<Button>(R.id.moveButton)
        val deleteButton = view.findViewById<Button>(R.id.deleteButton)
        // On the all tab the delete button is hidden, so onDeleteConfirmed only runs for a
        // concrete category.
        if (category!!.isAll()) {
            moveButton.text = "移动"
            deleteButton.visibility = View.GONE
        }
        moveButton.setOnClickListener {
            showMoveDialog(this)
        }
        deleteButton.setOnClickListener {
            showDeleteDialog(this)
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDebugSICReloadEvent(event: DebugDataReloadEvent) {
        // The adapter is still null if the event arrives between onCreate and onCreateView.
        if (adapter != null) {
            adapter!!.reloadData()
        }
    }

    companion object {
        private fun showDeleteDialog(fragment: SICItemFragment) {
            val adapter = fragment.adapter!!
            // The selection is captured now. The confirm callback works on this list even if the
            // adapter reloads while the dialog is open.
            val selectedImages = adapter.getSelectedImages()
            if (selectedImages.size == 0) {
                CustomToast.show("请先选择图片")
                return
            }
            val builder = MaterialDialog.Builder(
                fragment.requireActivity()
            )
            builder
                .theme(Theme.LIGHT)
                .content("你确定要删除吗？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { dialog: MaterialDialog, _: DialogAction ->
                    SICItemFragment.onDeleteConfirmed(
                        selectedImages,
                        fragment,
                        dialog
                    )
                }
                .title("删除")
                .autoDismiss(true)
            val dialog = builder.build()
            dialog.show()
        }

        private fun onDeleteConfirmed(
            selectedImages: java.util.ArrayList<ServerImage>,
            fragment: SICItemFragment,
            dialog: MaterialDialog
        ) {
            for (image in selectedImages) {
                val category = image.category
                // Only this tab's id is removed from each image, and its other categories stay. An
                // image with no category list is saved unchanged.
                category?.remove(fragment.category!!.id)
                ServerImageDAO.getInstance(App.getInstance()!!).doCreateOrUpdate(image)
            }
            // Posted once after all saves, so every open tab reloads and clears its selection a
            // single time.
            EventBus.getDefault().post(DebugDataReloadEvent())
            CustomToast.show("牛逼！影响 " + selectedImages.size + " 条记录")
        }

        private fun showMoveDialog(fragment: SICItemFragment) {
            val adapter = fragment.adapter!!
            val selectedImages = adapter.getSelectedImages()
            if (selectedImages.size == 0) {
                CustomToast.show("请先选择图片")
                return
            }
            val filteredCategoryIds: ArrayList<String>
            if (fragment.category!!.isAll()) {
                // On the all tab every category is offered. On other tabs the current one is left
                // out: for example, ids [a, b, c] on tab b give [a, c].
                filteredCategoryIds = fragment.categoryIds
            } else {
                filteredCategoryIds = ArrayList()
                for (id in fragment.categoryIds) {
                    if (id == fragment.category!!.id) {
                        continue
                    }
                    filteredCategoryIds.add(id)
                }
            }
            val builder = MaterialDialog.Builder(
                fragment.requireActivity()
            )
            builder
                .theme(Theme.LIGHT)
                .items(filteredCategoryIds)
                .itemsCallback { _, _, _, text ->
                    for (image in selectedImages) {
                        // The chosen id is only added and nothing is removed, so the image also
                        // stays in its current categories.
                        image.category!!.add(text.toString())
                        ServerImageDAO.getInstance(App.getInstance()!!).doCreateOrUpdate(image)
                    }
                    EventBus.getDefault().post(DebugDataReloadEvent())
                    CustomToast.show("牛逼！影响 " + selectedImages.size + " 条记录")
                }
                .title(
                    if (fragment.category!!.isAll()) {
                        "移动到"
                    } else {
                        "复制到"
                    }
                )
                .autoDismiss(true)
            val dialog = builder.build()
            dialog.show()
        }

        /**
         * Passes the category as JSON under PARAMS_CATEGORY, which onCreate parses back.
         */
        fun newInstance(category: ServerImageCategory): SICItemFragment {
            val fragment = SICItemFragment()
            val bundle = Bundle()
            bundle.putString(
                "PARAMS_CATEGORY",
                JsonUtils.toJson(category)
            )
            fragment.arguments = bundle
            return fragment
        }
    }
}
