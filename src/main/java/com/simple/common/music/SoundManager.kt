/*
 * Plays short game sound effects from app assets through one lazily built SoundPool. playSound
 * checks the sound setting, builds and loads the pool on first use through preloadSound, then
 * plays the sample mapped to the given asset path at half volume on both channels. release frees
 * the pool, so the next play rebuilds it. Callers pass one of the path constants as the name.
 */
package com.simple.common.music

import android.media.AudioAttributes
import android.media.SoundPool
import com.simple.App
import com.simple.common.AppSetting

object SoundManager {

    const val SOUND_PIECE_RIGHT     = "sound/piece_move_right.wav"  // 拼准音效
    const val SOUND_CLICK           = "sound/click.mp3"             // 点击音效
    const val SOUND_EDGE_OFF        = "sound/edge_off.mp3"          // 边缘避让音效
    const val SOUND_EDGE_ON         = "sound/edge_on.mp3"           // 边缘吸附音效
    const val SOUND_PIECE_HINT      = "sound/piece_hint.wav"        // 拼块提示音效
    const val SOUND_FIREWORKS       = "sound/fireworks.mp3"         // 烟花音效

    /**
     * Maps an asset path to its SoundPool sample id; release does not clear it, but a reload
     * overwrites the entries.
     */
    private val mSoundMap = HashMap<String, Int>()
    private var mSoundPool: SoundPool? = null

    fun playSound(name: String) {
        if (!AppSetting.isOpenSound()) {
            return
        }
        try {
            preloadSound()
            // An unknown name makes the !! throw, and the exception is caught and printed.
            // SoundPool loads samples asynchronously, so the very first play may be silent.
            mSoundPool!!.play(mSoundMap[name]!!, 0.5f, 0.5f, 0, 0, 1f)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun preloadSound() {

        // The early return lets every playSound call this cheaply once the pool exists.
        if (mSoundPool != null) {
            return
        }

        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME) // 设置音频应用场景
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()

        mSoundPool = SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(10).build()

        try {
            for (soundName in
                listOf(
                    SOUND_PIECE_RIGHT,
                    SOUND_CLICK,
                    SOUND_EDGE_OFF,
                    SOUND_EDGE_ON,
                    SOUND_PIECE_HINT,
                    SOUND_FIREWORKS
                )) {
                // use closes the asset descriptor after loading; if one asset fails, the loop
                // stops and later sounds stay unmapped.
                mSoundMap[soundName] = App.getInstance()!!.assets.openFd(soundName).use { mSoundPool!!.load(it, 1) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun release() {
        try {
            mSoundPool?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Clearing the field makes the next preloadSound build a new pool.
        mSoundPool = null
    }

}
