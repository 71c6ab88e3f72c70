/*
 * Picks the title and body text for a local notification from string resources, based on its push
 * type. Morning and night pushes draw one of six matching title and content pairs at random. Every
 * other type gets the fixed local_push_un_finish strings.
 */
package com.simple.common.push

import com.simple.App
import com.simple.R
import java.util.Random

class LocalPush(val type: Int) {
    companion object {
        const val KEY_TITLE = "KEY_TITLE"
        const val KEY_CONTENT = "KEY_CONTENT"
        /**
         * Intent extra key that carries the push type from the alarm to the receiver and then into
         * the notification's launch intent.
         */
        const val KEY_TYPE = "PUSH_TYPE"

        const val TYPE_MORNING = 125001
        const val TYPE_NIGHT = 125002
        const val TYPE_UN_FINISH = 125003
    }

    fun getTitleAndContent(): Pair<String, String> {
        val title: String
        val content: String
        val context = App.getInstance()!!
        when (type) {
            TYPE_MORNING, TYPE_NIGHT -> {
                // nextInt(6) yields 0 to 5, and the one index is used for both arrays so the title
                // and content stay paired; for example, 2 picks title3 with content3.
                val index = Random().nextInt(6)
                val titleIds = intArrayOf(
                    R.string.local_push_title1,
                    R.string.local_push_title2,
                    R.string.local_push_title3,
                    R.string.local_push_title4,
                    R.string.local_push_title5,
                    R.string.local_push_title6
                )
                val contentIds = intArrayOf(
                    R.string.local_push_content1,
                    R.string.local_push_content2,
                    R.string.local_push_content3,
                    R.string.local_push_content4,
                    R.string.local_push_content5,
                    R.string.local_push_content6
                )
                title = context.getString(titleIds[index])
                content = context.getString(contentIds[index])
            }
            else -> {
                title = context.getString(R.string.local_push_un_finish_title)
                content = context.getString(R.string.local_push_un_finish_content)
            }
        }
        return Pair(title, content)
    }
}
