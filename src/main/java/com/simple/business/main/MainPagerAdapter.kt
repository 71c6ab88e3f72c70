/*
 * Supplies the main pager with three pages in tab order, Library, Discovery and Me, creating a new
 * fragment each time the state-saving adapter asks for one.
 */
package com.simple.business.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.simple.business.discovery.DiscoveryFragment
import com.simple.business.library.LibraryFragment
import com.simple.business.me.MeFragment

class MainPagerAdapter(fragmentManager: FragmentManager?) : FragmentStatePagerAdapter(fragmentManager!!) {

    override fun getCount(): Int {
        return 3
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return LibraryFragment()

            1 -> return DiscoveryFragment()

            2 -> return MeFragment()

        }
        // Any position outside 0..2 falls back to the Me page.
        return MeFragment()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }
}
