/*
 * Server time read from a loosely typed map, under the key "t".
 */
package com.simple.common.model.http

class ServerTimestamp {
    private var data: Map<String, Any>? = null

    /**
     * Any failure, including null data, a missing key or a non-numeric value, is printed and turns
     * into 0.
     */
    fun getTime(): Long {
        try {
            return data!!["t"].toString().toLong()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return 0
    }
}
