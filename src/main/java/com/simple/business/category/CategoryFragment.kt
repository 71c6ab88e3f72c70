/*
 * Shows all image categories in a two-column grid. The views are built in onCreateView and filled
 * later from lazyLoad. The categories are read from the inner database, and a new CategoryAdapter
 * is attached once they arrive. If the grid view does not exist by then, the safe call drops the
 * result.
 */
package com.simple.business.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.simple.R
import com.simple.common.db.inner.InnerDatabase
import com.simple.common.model.jigsaw.JigsawImageCategory
import com.ts.base.ui.BaseFragment

import io.reactivex.rxjava3.internal.operators.observable.c_2

class CategoryFragment : BaseFragment() {

    private var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    private var loaded = false

    // The categories are loaded only once, on the first call
    override fun lazyLoad() {
        if (loaded) {
            return
        }
        // The flag is set before the read starts, so a second call while loading also returns
        // early.
        loaded = true
        val source = io.reactivex.rxjava3.internal.operators.observable.b_2<Any>().d(S0.a_2.a())
        c_2(source) {
            // A failed read is logged and yields an empty list, so an empty grid is shown.
            val categories: List<JigsawImageCategory> = try {
                InnerDatabase.findAllImageCategory(requireContext())
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList()
            }
            categories
        }.a(K0.b_2.b()).b { categories ->
            recyclerView?.adapter = CategoryAdapter(ArrayList<JigsawImageCategory>().apply {
                addAll(categories)
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_category, null, false) as ViewGroup
        val titleView = rootView!!.findViewById<View>(R.id.titleLL)
        setTitleBar(titleView)
        recyclerView = rootView!!.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
        return rootView
    }

    companion object
}
