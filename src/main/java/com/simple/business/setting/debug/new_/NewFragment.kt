/*
 * Builds a tabbed pager of image lists: the view_new layout holds a ViewPager fed by
 * NewPagerAdapter and a TabLayout that takes its tabs and titles from that adapter.
 */
package com.simple.business.setting.debug.new_

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.simple.R
import com.ts.base.ui.BaseFragment

class NewFragment : BaseFragment() {
  private var rootView: ViewGroup? = null

  private var viewPager: ViewPager? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    rootView = LayoutInflater.from(context).inflate(R.layout.view_new, null, false) as ViewGroup

    viewPager = rootView?.findViewById(R.id.viewPager)
    // Keeps up to two pages on each side of the current one alive, so their fragments are not torn
    // down on short swipes.
    viewPager?.offscreenPageLimit = 2
    // Using the child fragment manager nests the page fragments inside this fragment.
    viewPager?.adapter = NewPagerAdapter(childFragmentManager)

    val tabLayout = rootView!!.findViewById<TabLayout?>(R.id.tabLayout)
    tabLayout?.setupWithViewPager(viewPager)
    return rootView
  }

  companion object {

  }
}
