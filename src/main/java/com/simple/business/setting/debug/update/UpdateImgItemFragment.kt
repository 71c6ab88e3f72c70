/*
 * Shows one month as a vertical list of days, reading the month's start timestamp from its
 * arguments. It is registered on the default EventBus from onCreate until onDestroy. Each
 * DebugDataReloadEvent rebuilds the day list on the main thread, which rebinds every row and so
 * reloads each day's images.
 */
package com.simple.business.setting.debug.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.common.model.event.DebugDataReloadEvent
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UpdateImgItemFragment: BaseFragment() {
    private var time = 0L
    private var adapter: UpdateImgItemAdapter? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var rootView: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Without the argument the time falls back to 0.
        this.time = requireArguments().getLong(PARAMS_TIME, 0L)
    }

    companion object {
        const val PARAMS_TIME = "PARAMS_TIME"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_update_img_item, null, false)
        rootView = view as ViewGroup
        // A new day adapter is created every time the view is built, and later events go to the
        // latest one.
        adapter = UpdateImgItemAdapter(time)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView?.adapter = adapter
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDebugDataReloadEvent(event: DebugDataReloadEvent) {
        // The adapter is null until the first onCreateView, so events that arrive before then are
        // ignored.
        adapter?.populateDays()
    }
}
