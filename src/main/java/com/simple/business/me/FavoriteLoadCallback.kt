/*
 * Refills a MeFavoriteListFragment's adapter with cached favorites when JigsawCache finishes
 * loading; a failed load changes nothing.
 */
package com.simple.business.me

class FavoriteLoadCallback internal constructor(private val fragment: MeFavoriteListFragment) : JigsawCache.LoadCallback {

    override fun onLoadComplete(success: Boolean) {
        if (success) {
            MeFavoriteListFragment.getAdapter(fragment)?.replaceData(JigsawCache.favorites)
        }
    }
}
