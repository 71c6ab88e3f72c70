/*
 * Shows one month of daily images in a two-column grid; the month is given by a start time passed
 * in the arguments. newInstance stores that time under PARAMS_TIME, and onCreate reads it before
 * onCreateView builds the DailyImgItemAdapter from it. The fragment also listens on the default
 * EventBus, so a DebugDataReloadEvent reloads the adapter's images from the database.
 */
package com.simple.business.setting.debug.daily

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.common.model.event.DebugDataReloadEvent
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DailyImgItemFragment : BaseFragment() {

    private var rootView: ViewGroup? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: DailyImgItemAdapter? = null

    private var time: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events arrive for the whole fragment
        // lifetime, even while the view is gone. The null-safe adapter call in the handler covers
        // the time before onCreateView.
        EventBus.getDefault().register(this)
        time = requireArguments().getLong("PARAMS_TIME")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_daily_img_item, null, false) as ViewGroup
        adapter = DailyImgItemAdapter(time)

        recyclerView = rootView!!.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = this@DailyImgItemFragment.adapter
        }

        return rootView!!
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {

        fun newInstance(time: Long): DailyImgItemFragment {
            val fragment = DailyImgItemFragment()
            val bundle = Bundle()
            bundle.putLong("PARAMS_TIME", time)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Delivered on the main thread because loadImages notifies the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDebugDataReloadEvent(event: DebugDataReloadEvent) {
        adapter?.loadImages()
    }
}
