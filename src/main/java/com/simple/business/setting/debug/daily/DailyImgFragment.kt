/*
 * Hosts a tabbed pager of month pages for daily images. DailyImgPagerAdapter supplies one
 * DailyImgItemFragment per month through the child fragment manager, and the TabLayout takes its
 * tabs and titles from that pager.
 */
package com.simple.business.setting.debug.daily

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.simple.R
import com.ts.base.ui.BaseFragment

class DailyImgFragment : BaseFragment() {

    private var rootView: ViewGroup? = null

    private var viewPager: ViewPager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_daily_img, null, false) as ViewGroup

        viewPager = rootView!!.findViewById(R.id.viewPager)
        // Keeps two pages on each side alive, so neighbouring months are not rebuilt on every
        // swipe.
        viewPager?.offscreenPageLimit = 2
        viewPager?.adapter = DailyImgPagerAdapter(childFragmentManager)

        rootView!!.findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(viewPager)
        return rootView!!
    }

    companion object
}
