/*
 * Hosts the quest list and the user's diamond balance and keeps both current through EventBus
 * events. The fragment registers in onCreate and unregisters in onDestroy, so events can arrive
 * while no view exists; the handlers use safe calls, so they do nothing before the view is built.
 */
package com.simple.business.library.quests

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.business.library.widget.QuestsMonthView
import com.simple.common.dialog.WatchVideoGetDiamondDialog
import com.simple.common.model.event.MoneyChangedEvent
import com.simple.common.model.event.QuestsChangedEvent
import com.simple.common.model.event.QuestsMonthRewardedEvent
import com.simple.common.model.user.UserProxy
import com.simple.common.widget.UserMoneyView
import com.ts.base.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuestsFragment : BaseFragment() {

    private var adapter: QuestsAdapter? = null
    private var moneyView: UserMoneyView? = null
    private var rootView: ViewGroup? = null

    private var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_quests, null, false) as ViewGroup

        val header = rootView!!.findViewById<View>(R.id.header)
        adjustTopMargin(header)

        rootView!!.findViewById<View>(R.id.back).setOnClickListener { activity?.finish() }
        moneyView = rootView!!.findViewById(R.id.money_view)
        moneyView!!.setCoinCount(UserProxy.diamond)
        // Tapping the balance offers the diamond video dialog.
        moneyView!!.setOnClickListener { WatchVideoGetDiamondDialog.tryToShow(requireActivity()) }
        recyclerView = rootView!!.findViewById(R.id.recycler_view)
        recyclerView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter builds its first row list in its constructor, so no refresh is needed here.
        adapter = QuestsAdapter(requireActivity())
        recyclerView!!.adapter = adapter

        return rootView
    }

    /**
     * The list is rebuilt before notifying, because notifyDataSetChanged alone would redraw the
     * old rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDailyQuestsChangedEvent(event: QuestsChangedEvent) {
        adapter?.refreshItems()
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()

        // QuestsMonthView keeps its animators in a shared map; each one is cancelled and the map
        // emptied, so none keeps running after this fragment is destroyed.
        val iterator = QuestsMonthView.getAnimators().entries.iterator()
        while (iterator.hasNext()) {
            iterator.next().value.cancel()
        }
        QuestsMonthView.getAnimators().clear()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoneyChangedEvent(event: MoneyChangedEvent) {
        moneyView?.setCoinCount(UserProxy.diamond)
    }

    /**
     * Only the rows are redrawn and the list is not rebuilt; the month row reads QuestsManager's
     * progress again when it is bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuestsMonthRewardedEvent(event: QuestsMonthRewardedEvent) {
        adapter?.notifyDataSetChanged()
    }
}
