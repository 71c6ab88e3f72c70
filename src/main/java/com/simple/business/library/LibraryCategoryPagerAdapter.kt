/*
 * Builds one LibraryCategoryDetailsFragment per category for a ViewPager. It passes the category
 * as JSON under params_extra and uses the category's name as the page title.
 */
package com.simple.business.library

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.json.JsonUtils
import com.simple.common.model.jigsaw.JigsawCategory

class LibraryCategoryPagerAdapter(manager: FragmentManager?, list: List<JigsawCategory>) :
    FragmentStatePagerAdapter(manager!!) {
    private val categories: List<JigsawCategory>

    init {
        categories = list
    }

    /**
     * Creates a new fragment on every call; the state-saving base class decides when getItem runs.
     */
    override fun getItem(position: Int): Fragment {
        val category = categories[position]
        val fragment: Fragment = LibraryCategoryDetailsFragment()
        val bundle = Bundle()
        bundle.putString("params_extra", JsonUtils.toJson(category))
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].name
    }
}
