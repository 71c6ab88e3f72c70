/*
 * DSL wrapper over a Chunk builder that appends ByteString chunks through addChunk and finishes
 * with build.
 */
package unnamed

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.ProtoDslMarker

@ProtoDslMarker
class ChunkDsl(private val builder: Chunk.ChunkBuilder)  {

    fun build(): Chunk  = builder.build()

        fun addChunk(value: ByteString) {
            builder.addChunk(value)
        }

}
