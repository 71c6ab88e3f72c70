/*
 * Supplies four pages, each a new ServerImageItemFragment given its index through PARAMS_POSITION,
 * along with matching tab titles. Index 0 is the All tab, and indices 1 to 3 are the categories
 * that images are moved into.
 */
package com.simple.business.setting.debug.img

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ServerImagePagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {

    private val titles = arrayListOf("All", "图库", "Daily", "合集")

    override fun getItem(position: Int): Fragment {
        val fragment = ServerImageItemFragment()
        val bundle = Bundle()
        bundle.putInt("PARAMS_POSITION", position)
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

}
