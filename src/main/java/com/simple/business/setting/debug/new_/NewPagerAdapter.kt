/*
 * Supplies eight pages, an "All" tab followed by seven day tabs numbered 0 to 6. Each page is a
 * fresh NewItemFragment that learns its page index from the PARAMS_POSITION argument.
 */
package com.simple.business.setting.debug.new_

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class NewPagerAdapter(manager: FragmentManager?) : FragmentStatePagerAdapter(manager!!) {

  private val titles = ArrayList<String>()

  init {
    titles.add("All")
    for (i in 0..6) {
      titles.add("第${i}天")
    }
  }

  override fun getItem(position: Int): Fragment {
    val fragment = NewItemFragment()
    val bundle = Bundle()
    // The index goes into the arguments Bundle rather than a constructor, so a fragment the
    // framework recreates still has it.
    bundle.putInt("PARAMS_POSITION", position)
    fragment.arguments = bundle
    return fragment
  }

  override fun getCount(): Int {
    return titles.size
  }

  override fun getPageTitle(position: Int): CharSequence? {
    return titles[position]
  }

}
