package util

/**
 * Reads a comma-joined id list as written by ServerImageDAO: "a,b,c" gives [a, b, c], and an empty
 * or null string gives an empty list.
 */
object ListUtils {

    @JvmStatic
    fun fromString(str: String?): ArrayList<String> {
        val list = ArrayList<String>()
        if (!str.isNullOrEmpty()) {
            list.addAll(str.split(","))
        }
        return list
    }
}
