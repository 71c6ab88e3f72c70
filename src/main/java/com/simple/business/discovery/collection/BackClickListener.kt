package com.simple.business.discovery.collection

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Closes the screen that hosts the fragment.
 */
class BackClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.activity?.finish()
    }
}
