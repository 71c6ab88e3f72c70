/*
 * Stream helpers: a byte copy, a read of a whole stream into a UTF-8 string, and two close
 * helpers. copy and readToString close the streams they are given, so callers cannot reuse those
 * streams afterwards.
 */
package app.json

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

object StreamUtils {
    /**
     * Copies in 1 KB chunks until read returns -1. Any exception ends the copy with false. Both
     * streams are closed on every path, and bytes already written stay in output.
     */
    fun copy(input: InputStream, output: OutputStream): Boolean {
        var read = -1
        try {
            val buffer = ByteArray(1024)
            read = input.read(buffer)
            while (read != -1) {
                output.write(buffer, 0, read)
                read = input.read(buffer)
            }
            return true
        } catch (e: Exception) {
            return false
        } finally {
            closeQuietly(input)
            closeQuietly(output)
        }
    }

    fun readToString(input: InputStream?): String? {
        try {
            var data: ByteArray? = null
            if (input != null) {
                // Chunks of 32 KB accumulate in memory, so the whole stream must fit in the heap.
                val dataOutput = ByteArrayOutputStream()
                try {
                    // The read buffer is kept as the result if reading fails
                    data = ByteArray(1024 * 32)
                    var read = input.read(data)
                    while (read != -1) {
                        dataOutput.write(data, 0, read)
                        read = input.read(data)
                    }
                    data = dataOutput.toByteArray()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    closeQuietly(input)
                    closeQuietly(dataOutput)
                }
            }
            // A null input leaves data null, so null is returned.
            return if (data == null) null else String(data, Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Only IOException is swallowed; other exceptions from close propagate.
     */
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }

    /**
     * Behaves like try-with-resources. With no pending throwable, a close failure propagates.
     * Otherwise the close failure is attached to the pending throwable as suppressed, so the
     * original stays the main error.
     */
    fun closeWithSuppressed(closeable: Closeable?, throwable: Throwable?) {
        if (closeable != null) {
            if (throwable == null) {
                closeable.close()
            } else {
                try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    throwable.addSuppressed(closeException)
                }
            }
        }
    }
}
