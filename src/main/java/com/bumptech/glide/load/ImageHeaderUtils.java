/*
 * Asks an ordered list of image header parsers for an image's orientation or type and returns the
 * first definite answer, where -1 or UNKNOWN means no parser knew. The source can be a stream, a
 * ByteBuffer or a rewindable file descriptor. Between parsers the source is moved back to its
 * start so each parser reads from the beginning: streams by mark and reset, buffers by
 * ByteBufferUtil.rewind, and descriptors by rewinding and opening a fresh buffered stream. The
 * stream and buffer methods loop inline, while the descriptor methods pass a per-parser callback
 * to findFirstOrientation or findImageType.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderUtils {
    /**
     * A null stream yields -1 without consulting any parser. Parsers are tried in list order: if
     * the first returns -1 and the second returns 6, the result is 6 and later parsers are never
     * called.
     */
    public static int getOrientationFromStream(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // The reset below needs mark support, so such streams are wrapped in a buffered stream
        // that borrows its buffer from arrayPool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Each parser may read up to 5 MB before the stream is reset for the next one.
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                int orientation = imageHeaderParser.getOrientation(inputStream, arrayPool);
                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                // Runs on every exit from a parser, both on return and on a thrown exception, so
                // the next parser or the caller sees the stream at the marked start; an exception
                // still ends the loop and propagates.
                inputStream.reset();
            }
        }
        return -1;
    }

    /**
     * These callbacks let the file descriptor methods reuse the shared first-answer loops while
     * doing their own per-parser setup and cleanup.
     */
    private interface IntParser {
        int parse(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface ImageTypeParser {
        ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * This loop does no repositioning itself; the callback must leave the source ready for the
     * next parser.
     */
    private static int findFirstOrientation(@NonNull List<ImageHeaderParser> list, IntParser intParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int orientation = intParser.parse(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Uses the same mark, try-each-parser and reset pattern as getOrientationFromStream, with
     * UNKNOWN as the no-answer value, including for a null stream.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getImageTypeFromStream(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Each parser may read up to 5 MB before the stream is reset for the next one.
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                ImageHeaderParser.ImageType type = imageHeaderParser.getType(inputStream);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                inputStream.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Works on the buffer directly, with no wrapping or pool; ByteBufferUtil.rewind runs after
     * each parser, whether it returned or threw.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getImageTypeFromBuffer(@NonNull List<ImageHeaderParser> list, @Nullable ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                ImageHeaderParser.ImageType type = imageHeaderParser.getType(byteBuffer);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                com.bumptech.glide.util.ByteBufferUtil.rewind(byteBuffer);
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * The first non-UNKNOWN result wins, and repositioning is left to the callback.
     */
    @NonNull
    private static ImageHeaderParser.ImageType findImageType(@NonNull List<ImageHeaderParser> list, ImageTypeParser imageTypeParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = imageTypeParser.parse(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Each parser gets its own buffered stream over the descriptor, which is released afterwards
     * so its buffer goes back to arrayPool. The descriptor is then rewound once more so the next
     * parser, or the caller after the last one, starts from the beginning.
     */
    @RequiresApi(21)
    public static int getOrientationFromFd(@NonNull List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder rewinder, @NonNull final ArrayPool arrayPool) throws IOException {
        return findFirstOrientation(list, new IntParser() {
            @Override
            public final int parse(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream recyclableBufferedInputStream = null;
                try {
                    // Rewinding before opening makes the parser read from the start of the file,
                    // whatever earlier reads left behind.
                    recyclableBufferedInputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    return imageHeaderParser.getOrientation(recyclableBufferedInputStream, arrayPool);
                } finally {
                    // The stream is still null when rewinding or building it threw before
                    // assignment, so there is nothing to release.
                    if (recyclableBufferedInputStream != null) {
                        recyclableBufferedInputStream.release();
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * Follows the same rewind, open, release and rewind sequence as getOrientationFromFd, asking
     * each parser for its type instead.
     */
    @NonNull
    @RequiresApi(21)
    public static ImageHeaderParser.ImageType getImageTypeFromFd(@NonNull List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder rewinder, @NonNull final ArrayPool arrayPool) throws IOException {
        return findImageType(list, new ImageTypeParser() {
            @Override
            public final ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream recyclableBufferedInputStream = null;
                try {
                    recyclableBufferedInputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    return imageHeaderParser.getType(recyclableBufferedInputStream);
                } finally {
                    if (recyclableBufferedInputStream != null) {
                        recyclableBufferedInputStream.release();
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }
}
