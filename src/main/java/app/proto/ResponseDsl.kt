/*
 * Kotlin DSL wrapper around a ProtoMessage builder: each setter forwards one field to the wrapped
 * builder, and build produces the message. The ProtoDslMarker annotation stops nested DSL blocks
 * from implicitly calling this receiver's setters.
 */
package app.proto

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.ProtoDslMarker
import r1.Attachment
import r1.Extra
import r1.Frame
import r1.Meta
import r1.Note
import r1.Style
import r1.Theme

@ProtoDslMarker
class ResponseDsl(private val builder: ProtoMessage.ProtoMessageBuilder)  {

    /**
     * Setters called after build only affect later builds.
     */
    fun build(): ProtoMessage  = builder.build()

        fun setFrame(value: Frame) {
            builder.setFrame(value)
        }
        fun setExtra(value: Extra) {
            builder.setExtra(value)
        }
        fun setMeta(value: Meta) {
            builder.setMeta(value)
        }
        fun setNote(value: Note) {
            builder.setNote(value)
        }
        fun setAttachment(value: Attachment) {
            builder.setAttachment(value)
        }
        /**
         * Data and signature take raw ByteString values; the other setters take message objects.
         */
        fun setData(value: ByteString) {
            builder.setData(value)
        }
        fun setStyle(value: Style) {
            builder.setStyle(value)
        }
        fun setTheme(value: Theme) {
            builder.setTheme(value)
        }
        fun setSignature(value: ByteString) {
            builder.setSignature(value)
        }

        // The argument is not used; the builder clears the field.
        fun resetSlot(slot: Int) {
            builder.clearSlot()
        }

}
