/*
 * Hosts the store screen, with the user's diamond balance in a header above a list of StoreAdapter
 * rows. The fragment registers with the default EventBus in onCreate and unregisters in onDestroy,
 * so its two subscribers run on the main thread for the fragment's whole lifetime. That lifetime
 * includes the time before onCreateView, so the subscribers use safe calls on views that may still
 * be null.
 */
package com.simple.business.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.common.model.event.MoneyChangedEvent
import com.simple.common.model.event.VIPStateChangedEvent
import com.simple.common.model.user.UserProxy
import com.simple.common.widget.UserMoneyView
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StoreFragment : BaseFragment() {

    companion object {
    }

    private var rootView: ViewGroup? = null
    private var moneyView: UserMoneyView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: StoreAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The view is inflated without a parent, so layout params declared on its XML root are not
        // applied.
        rootView =
            LayoutInflater.from(context).inflate(R.layout.fragment_store, null, false) as ViewGroup

        val titleLayout = rootView!!.findViewById<View>(R.id.ll_layout_title)
        adjustTopMargin(titleLayout)

        // The back button finishes the host activity rather than popping this fragment.
        rootView!!.findViewById<View>(R.id.ll_title_back).setOnClickListener { view ->
            activity!!.finish()
        }

        moneyView = rootView!!.findViewById(R.id.cv_user_money)
        // Only the first balance is set here; later values arrive through onMoneyChangedEvent.
        moneyView!!.setCoinCount(UserProxy.diamond)
        moneyView!!.setOnClickListener { view: View ->
        }

        recyclerView = rootView!!.findViewById(R.id.rv_fragment_store)
        recyclerView!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter needs the activity because the money purchase flow is started with it.
        adapter = StoreAdapter(requireActivity())
        recyclerView!!.adapter = adapter


        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Refreshes the shown balance and rebinds the rows after any money change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoneyChangedEvent(event: MoneyChangedEvent) {
        moneyView?.setCoinCount(UserProxy.diamond)
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVIPStateChangedEvent(event: VIPStateChangedEvent) {
        adapter?.notifyDataSetChanged()
    }
}
