/*
 * Shows all images of one category in a two-column grid; the category arrives as JSON in the
 * fragment's arguments. onCreate decodes the category and registers for event bus events.
 * onCreateView builds the views and adapter and starts reading the category's images from the
 * inner database. The event handlers pass saved or deleted images to the adapter so the matching
 * cells refresh. The category must be decoded before onCreateView, which reads its name and id.
 */
package com.simple.business.category

import json.JsonUtils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.simple.R
import com.simple.common.db.inner.InnerDatabase
import com.simple.common.model.event.JigsawImageDeletedFinishEvent
import com.simple.common.model.event.JigsawImageSaveFinishEvent
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.JigsawImageCategory
import com.ts.base.ui.BaseFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

class CategoryDetailsFragment : BaseFragment() {

    private var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: CategoryDetailsAdapter? = null
    private var category: JigsawImageCategory? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call in onDestroy, so both happen once per fragment instance.
        EventBus.getDefault().register(this)
        val bundle = arguments
        if (bundle != null) {
            // The category comes as a JSON string under the key params_extra; if it decodes to
            // null, the hosting activity is finished.
            val jsonString = bundle.getString("params_extra")
            category = JsonUtils.fromJson(jsonString!!, JigsawImageCategory::class.java)
            if (category == null) {
                activity?.finish()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without a parent, so the container's layout params are not
        // applied to the root.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_category_details, null, false) as ViewGroup
        val titleView = rootView!!.findViewById<View>(R.id.titleLL)
        setTitleBar(titleView)
        recyclerView = rootView!!.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
        adapter = CategoryDetailsAdapter()
        recyclerView?.adapter = adapter
        rootView!!.findViewById<TextView>(R.id.titleTV).text = category!!.name
        rootView!!.findViewById<View>(R.id.backIV).setOnClickListener {
            requireActivity().finish()
        }

        // Reads the category's images in the background and shows them on the main thread
        val source = io.reactivex.rxjava3.internal.operators.observable.b_2<Any>().d(S0.a_2.a())
        io.reactivex.rxjava3.internal.operators.observable.c_2(source) {
            // A failed database read is logged and replaced by an empty list, so the grid just
            // stays empty.
            val images: List<JigsawImage> = try {
                InnerDatabase.findAllImageByCategoryId(requireContext(), category!!.id)
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList()
            }
            images
        }.a(K0.b_2.b()).b { images ->
            adapter?.setImages(images)
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both handlers run on the main thread and only touch the adapter, which ignores a null image
     * or one whose id is not in its list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageDeletedFinishEvent(event: JigsawImageDeletedFinishEvent) {
        adapter?.updateImage(event.image)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJigsawImageSaveFinishEvent(event: JigsawImageSaveFinishEvent?) {
        adapter?.updateImage(event?.image)
    }

    companion object
}
