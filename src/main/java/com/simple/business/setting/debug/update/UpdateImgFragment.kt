/*
 * Hosts a tab strip over a pager whose pages are supplied by UpdateImgPagerAdapter, one tab per
 * month. Page fragments are created through childFragmentManager, so they belong to this fragment.
 */
package com.simple.business.setting.debug.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.simple.R
import com.ts.base.ui.BaseFragment

class UpdateImgFragment: BaseFragment() {
    private lateinit var rootView: ViewGroup
    private var viewPager: ViewPager? = null

    companion object {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_update_img, null, false)
        rootView = view as ViewGroup
        viewPager = rootView.findViewById(R.id.pager)
        // Keeps two pages on each side alive, so swiping to a nearby month does not rebuild its
        // list.
        viewPager?.offscreenPageLimit = 2
        viewPager?.adapter = UpdateImgPagerAdapter(childFragmentManager)
        // Tab labels come from the pager adapter's page titles.
        rootView.findViewById<TabLayout>(R.id.tab)?.setupWithViewPager(viewPager)
        return rootView
    }
}
