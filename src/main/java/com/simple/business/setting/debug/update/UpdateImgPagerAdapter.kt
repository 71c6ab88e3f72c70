/*
 * Supplies six month pages, titled by month number, each an UpdateImgItemFragment given the first
 * instant of that month in a fixed year and the device's time zone. FragmentStatePagerAdapter
 * creates these fragments on demand and keeps only the saved state of pages that move out of
 * range.
 */
package com.simple.business.setting.debug.update

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.util.Calendar

class UpdateImgPagerAdapter(manager: FragmentManager): FragmentStatePagerAdapter(manager) {
    private val titles = ArrayList<String>()

    init {
        // The size of titles sets getCount, so there are always exactly six pages.
        repeat(6) {
            titles.add("${it + 1} 月")
        }
    }

    override fun getItem(position: Int): Fragment {
        // Calendar.MONTH is zero-based, so position 0 is January; with all smaller fields cleared,
        // position 2 gives midnight on March 1st.
        val cal = Calendar.getInstance().apply {
            set(Calendar.YEAR, 2024)
            set(Calendar.MONTH, position)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val fragment = UpdateImgItemFragment()
        fragment.arguments = Bundle().apply {
            putLong(UpdateImgItemFragment.PARAMS_TIME, cal.timeInMillis)
        }
        return fragment
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
