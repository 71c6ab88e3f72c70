/*
 * Launches the puzzle screens from any Activity. Each start method serializes the given
 * JigsawImage to JSON, puts that string in the Intent under PARAM_JIGSAW_IMAGE, starts the target
 * screen and applies a fade transition.
 */
package com.simple.common

import util.JsonUtils

import android.app.Activity
import android.content.Intent

import com.simple.business.game.difficulty.DifficultyActivity
import com.simple.business.game.edit.EditImageActivity
import com.simple.business.game.result.ResultActivity
import com.simple.common.model.jigsaw.JigsawImage

object ActivityNavigation {
    /**
     * Extra key for the image JSON; the receiving screen has to read a String under this key and
     * parse it back from JSON.
     */
    const val PARAM_JIGSAW_IMAGE = "param_jigsaw_image"

    const val PARAM_FROM = "from"

    const val PARAM_FROM_LIBRARY = 0

    fun startDifficultyActivity(activity: Activity, jigsawImage: JigsawImage) {
        val intent = Intent(activity, DifficultyActivity::class.java)
        intent.putExtra(PARAM_JIGSAW_IMAGE, JsonUtils.toJson(jigsawImage))
        activity.startActivity(intent)
        // Called right after startActivity so the fade pair replaces the default transition for
        // this launch.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun startEditActivity(activity: Activity, jigsawImage: JigsawImage) {
        val intent = Intent(activity, EditImageActivity::class.java)
        intent.putExtra(PARAM_JIGSAW_IMAGE, JsonUtils.toJson(jigsawImage))
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun startResultActivity(activity: Activity, jigsawImage: JigsawImage) {
        val intent = Intent(activity, ResultActivity::class.java)
        intent.putExtra(PARAM_JIGSAW_IMAGE, JsonUtils.toJson(jigsawImage))
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
