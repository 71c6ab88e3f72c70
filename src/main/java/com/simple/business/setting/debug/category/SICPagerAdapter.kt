/*
 * Supplies one SICItemFragment page per image category, with a synthetic all category first and
 * the database categories after it. The list is read once at construction, and each tab title is
 * the category id.
 */
package com.simple.business.setting.debug.category

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.simple.App
import com.simple.common.db.inner.ServerImageCategoryDAO
import com.simple.common.model.debug.ServerImageCategory

class SICPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {
    private val categoryList: ArrayList<ServerImageCategory> = ArrayList()

    init {
        categoryList.add(ServerImageCategory.createAllCategory())
        val categories = ServerImageCategoryDAO.getInstance(App.getInstance()!!).findAll()
        categoryList.addAll(categories)
    }

    override fun getItem(position: Int): Fragment {
        // A new fragment is built on each call, and FragmentStatePagerAdapter decides when to ask
        // again.
        return SICItemFragment.newInstance(categoryList[position])
    }

    override fun getCount(): Int {
        return categoryList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categoryList[position].id
    }
}
