/*
 * Shows the server image categories in a two-column grid and saves their order through
 * ServerImageCategoryDAO. The adapter is set as the listener of an ItemTouchCallBack attached to
 * the RecyclerView, so drag gestures reach it. The update button opens CategorySortDialog to
 * assign positions directly. onPause writes each category's current list index as its pos. The
 * adapter is created in onCreateView and used with !! afterwards, so onPause relies on the view
 * having been created first.
 */
package com.simple.business.setting.debug.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.simple.App
import com.simple.R
import com.simple.business.setting.debug.ItemTouchCallBack
import com.simple.common.db.inner.ServerImageCategoryDAO
import com.ts.base.ui.BaseFragment
import toast.CustomToast

class SICategoryFragment : BaseFragment() {

    private var rootView: ViewGroup? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: SICategoryAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_si_category, null, false) as ViewGroup
        adapter = SICategoryAdapter(requireActivity())

        recyclerView = rootView!!.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = GridLayoutManager(context, 2)
        val touchCallBack = object : ItemTouchCallBack() {
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
            }
        }
        // Routes the touch callback's events to the adapter, which holds the list that the update
        // button and onPause read back.
        touchCallBack.listener = adapter!!
        val itemTouchHelper = ItemTouchHelper(touchCallBack)
        recyclerView!!.adapter = adapter
        itemTouchHelper.attachToRecyclerView(recyclerView)
        adapter?.let {
            it.setCategories(ServerImageCategoryDAO.getInstance(requireContext()).findAll())
        }
        rootView!!.findViewById<View>(R.id.btnUpdate).setOnClickListener {
            CategorySortDialog(requireActivity(), adapter!!.itemCount, CategorySortCallback { orders ->
                val list = adapter!!.getCategories()
                // orders is indexed like the adapter list: the category at index i gets orders[i]
                // as its pos and is saved at once. For example, orders [2, 0, 1] gives the first
                // category pos 2.
                for (i in list.indices) {
                    list[i].pos = orders.get(i)
                    ServerImageCategoryDAO.getInstance(App.getInstance()!!).doCreateOrUpdate(list[i])
                }
                adapter!!.setCategories(list)
            }).show()
        }
        return rootView!!
    }

    override fun onPause() {
        super.onPause()

        val list = adapter!!.getCategories()
        // With no categories, nothing is saved and no toast is shown.
        if (list.size == 0) return

        // Each pos becomes the category's current list index, so the on-screen order is stored as
        // 0, 1, 2, ... every time the fragment pauses.
        for (i in list.indices) {
            val category = list[i]
            category.pos = i
            ServerImageCategoryDAO.getInstance(App.getInstance()!!).doCreateOrUpdate(category)
        }
        CustomToast.show(App.getInstance()!!, "分类顺序，保存完毕", Toast.LENGTH_SHORT)
    }

    companion object
}
