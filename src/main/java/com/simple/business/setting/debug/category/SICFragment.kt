/*
 * Builds a tabbed pager of image categories. The layout's ViewPager gets an SICPagerAdapter on the
 * child fragment manager, so the page fragments are owned by this fragment, and the TabLayout
 * takes its tabs from the adapter's page titles.
 */
package com.simple.business.setting.debug.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.simple.R
import com.ts.base.ui.BaseFragment

class SICFragment : BaseFragment() {
    private var rootView: ViewGroup? = null
    private var viewPager: ViewPager? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = LayoutInflater.from(context)
            .inflate(R.layout.fragment_sic, null, false) as ViewGroup
        viewPager = rootView!!.findViewById(R.id.viewPager)
        // Keeps two pages on each side of the current one alive.
        viewPager?.offscreenPageLimit = 2
        viewPager?.adapter = SICPagerAdapter(childFragmentManager)
        val tabLayout = rootView!!.findViewById<TabLayout>(R.id.tabLayout)
        tabLayout?.setupWithViewPager(viewPager)
        return rootView
    }

    companion object
}
