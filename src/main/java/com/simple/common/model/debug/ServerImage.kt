/*
 * Describes an image record with its source, thumbnail, publish time, day and categories, plus
 * position constants. createByFileName builds a record for a file name, with a fresh id and
 * default placement.
 */
package com.simple.common.model.debug

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class ServerImage(
    var id: String = "",
    var position: Int = 0,
    var src: String = "",
    var thumb: String = "",
    var publishTime: Long = 0,
    var day: Int = -1,
    var category: ArrayList<String>? = null,
    var sortPos: Int = 0,
    var video: Boolean = false,
) {
    companion object {
        const val POSITION_DEFAULT = 0
        const val POSITION_LIB = 1
        const val POSITION_DAILY = 2
        const val POSITION_COLLECT = 3

        fun createByFileName(fileName: String): ServerImage {
            val image = ServerImage()
            // The id starts as the current time in milliseconds and is replaced by its MD5 digest
            // written as lowercase hex.
            var id: String = System.currentTimeMillis().toString()
            try {
                val md = MessageDigest.getInstance("MD5")
                md.update(id.toByteArray())
                val md5Code = md.digest()
                val sb = StringBuilder()
                for (i in md5Code.indices) {
                    // Masking with 0xFF turns the signed byte into 0..255. Single-digit results
                    // get a leading zero, so each byte gives two characters and the id has 32 in
                    // all.
                    val temp = Integer.toHexString(md5Code[i].toInt() and 0xFF)
                    if (temp.length == 1) {
                        sb.append("0")
                    }
                    sb.append(temp)
                }
                id = sb.toString()
            } catch (e: NoSuchAlgorithmException) {
                // If MD5 is not available, the id falls back to the string hash of the time text.
                id = id.hashCode().toString()
            }
            image.id = id
            image.position = POSITION_DEFAULT
            image.src = fileName
            // The thumbnail name is the file name with a prefix.
            image.thumb = "tm_$fileName"

            image.publishTime = 0
            image.day = -1
            image.category = ArrayList()
            return image
        }
    }
}
