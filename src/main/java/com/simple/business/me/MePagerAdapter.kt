/*
 * Supplies the three pages of a pager. The first two are MeItemFragment instances configured
 * through PARAMS_TYPE 1 and 2, and the third is a MeFavoriteListFragment; titles come from string
 * resources via the App instance.
 */
package com.simple.business.me

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.simple.App

/**
 * The !! throws if a null FragmentManager is passed.
 */
internal class MePagerAdapter(fragmentManager: FragmentManager?) : FragmentStatePagerAdapter(fragmentManager!!) {

    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) {
            // A title is null whenever App.getInstance() returns null.
            App.getInstance()?.getString(2131886350)
        } else if (position == 1) {
            App.getInstance()?.getString(2131886349)
        } else {
            App.getInstance()?.getString(2131886348)
        }
    }

    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            MeItemFragment().apply {
                arguments = Bundle().apply {
                    putInt("PARAMS_TYPE", 1)
                }
            }
        } else if (position == 1) {
            MeItemFragment().apply {
                arguments = Bundle().apply {
                    putInt("PARAMS_TYPE", 2)
                }
            }
        } else {
            MeFavoriteListFragment()
        }
    }
}
