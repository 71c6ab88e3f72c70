package app.json

/**
 * Start-up work for the JSON layer: builds the shared Gson of JsonUtils off the main thread, so
 * the first screen does not pay for it.
 */
object JsonHelper {

    fun rebuild() {
        JsonUtils.getGson()
    }
}
