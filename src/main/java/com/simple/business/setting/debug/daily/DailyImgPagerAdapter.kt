/*
 * Supplies six month pages, each a DailyImgItemFragment given the start of its month, with tab
 * titles numbered from 1.
 */
package com.simple.business.setting.debug.daily

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.util.Calendar

class DailyImgPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {

    private val titles = ArrayList<String>()

    init {
        var i = 0
        // i is incremented before use, so titles run from "1 月" to "6 月" and the page count is
        // six.
        while (i < 6) {
            i++
            titles.add(i.toString() + " 月")
        }
    }

    override fun getItem(position: Int): Fragment {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = 2024
        // Calendar months are zero-based, so position 0 (titled "1 月") is the first month. The
        // remaining fields are set to midnight on day 1.
        calendar[Calendar.MONTH] = position
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.MILLISECOND] = 0
        return DailyImgItemFragment.newInstance(calendar.timeInMillis)
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
