/*
 * Hosts the debug server-image browser: it inflates a layout holding a ViewPager and a TabLayout,
 * feeds the pager a ServerImagePagerAdapter, and links the tabs to the pager so that each tab
 * shows one of the adapter's page titles.
 */
package com.simple.business.setting.debug.img

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.simple.R
import com.ts.base.ui.BaseFragment

class ServerImageFragment : BaseFragment() {
    private var rootView: ViewGroup? = null
    private var viewPager: ViewPager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_server_image, null, false) as ViewGroup
        viewPager = rootView?.findViewById(R.id.viewPager)
        // Keeps up to two pages on each side attached, so from tab 1 or tab 2 all four pages stay
        // alive without being recreated.
        viewPager?.offscreenPageLimit = 2
        // The child fragment manager is needed because the pages are fragments nested inside this
        // one.
        viewPager?.adapter = ServerImagePagerAdapter(childFragmentManager)

        val tabLayout: TabLayout? = rootView!!.findViewById(R.id.tabs)
        tabLayout?.setupWithViewPager(viewPager)

        return rootView
    }

}
