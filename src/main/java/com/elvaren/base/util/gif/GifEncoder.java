/*
 * Reads frames from a video with MediaMetadataRetriever and writes the GIF stream byte by byte.
 * encode writes the header and palette once, sized from the first frame that decodes, then one
 * control extension and image per frame, then the trailer. Each frame's pixels become palette
 * indices, which lzw compresses through emit and flush and writeSubBlocks splits into blocks.
 * writeShort writes every 16-bit field little-endian.
 */
package com.elvaren.base.util.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes an animated GIF (GIF89a, looping) from a stretch of a video: one frame every frameDelay,
 * each scaled down by the given factor and drawn in a fixed 256-colour palette (3 bits red,
 * 3 green, 2 blue), LZW-compressed. Progress goes to the listener as (frame, frames); the last
 * call is (DONE, frames).
 */
public class GifEncoder {

    /**
     * Passed as the current value in the final progress call, so the listener can tell completion
     * apart from a frame number.
     */
    public static final int DONE = 9999;

    public interface ProgressListener {
        void onProgress(int current, int total);
    }

    private final int sampleSize;
    private ProgressListener listener;

    public GifEncoder(int sampleSize) {
        // A factor below 1 is raised to 1, which keeps frames at full size and avoids dividing by
        // zero.
        this.sampleSize = Math.max(1, sampleSize);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * startMs and endMs: the stretch of the video, in milliseconds. Returns false when the video
     * cannot be read or the file cannot be written.
     */
    public boolean encode(Context context, Uri video, long startMs, long endMs, long frameDelayMs, String outFile, String dir) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An unreadable video ends the call before any directory or file is made.
            retriever.setDataSource(context, video);
        } catch (RuntimeException e) {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
            return false;
        }
        new File(dir).mkdirs();
        long stepMs = Math.max(1, frameDelayMs);
        // Example: 0 to 3000 ms every 100 ms gives 30 frames, at 0, 100, ..., 2900 ms; a stretch
        // shorter than one step still gives one frame.
        int total = (int) Math.max(1, (endMs - startMs) / stepMs);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile))) {
            boolean headerWritten = false;
            for (int i = 0; i < total; i++) {
                // getFrameAtTime takes microseconds, hence the factor of 1000.
                Bitmap frame = retriever.getFrameAtTime((startMs + i * stepMs) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                // A frame that cannot be decoded is skipped without a progress call.
                if (frame == null)
                    continue;
                // Example: factor 4 turns 1920x1080 into 480x270; Math.max keeps tiny frames at
                // least one pixel each way.
                Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, frame.getWidth() / sampleSize),
                        Math.max(1, frame.getHeight() / sampleSize), true);
                // The logical screen takes the size of the first decoded frame.
                if (!headerWritten) {
                    writeHeader(out, scaled.getWidth(), scaled.getHeight());
                    headerWritten = true;
                }
                // GIF delays count hundredths of a second, so 100 ms becomes 10.
                writeFrame(out, scaled, (int) (frameDelayMs / 10));
                if (listener != null)
                    listener.onProgress(i + 1, total);
            }
            // With no decoded frame there is no header, so the call reports failure.
            if (!headerWritten)
                return false;
            // 0x3B is the trailer that ends a GIF.
            out.write(0x3B);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        if (listener != null)
            listener.onProgress(DONE, total);
        return true;
    }

    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        // 0xF7 packs: table present, colour resolution 7, unsorted, and table size 2^(7+1) = 256.
        out.write(0xF7);  // global colour table of 256 entries, 8 bits per colour
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            // Index bits 7-5 are red, 4-2 green and 1-0 blue, each spread over 0-255; for example,
            // 241 gives 255, 145, 85.
            out.write(((i >> 5) & 7) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        // loop for ever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // A 3-byte sub-block holding id 1 and loop count 0 (endless), then the terminator.
        out.write(new byte[]{3, 1, 0, 0, 0});
    }

    private static void writeFrame(OutputStream out, Bitmap frame, int delayCs) throws IOException {
        int width = frame.getWidth(), height = frame.getHeight();
        // Graphic control extension with 4 data bytes and packed flags 0, meaning no transparency
        // and no disposal method.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(out, delayCs);
        out.write(new byte[]{0, 0});
        // Image descriptor placed at 0,0 with no local colour table, so the global palette
        // applies.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] indices = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Keeps the top 3 bits of red and green and the top 2 of blue; for example, 0xFFFF8040
            // gives 7, 4, 1, which is index 241.
            indices[i] = (byte) ((((c >> 21) & 7) << 5) | (((c >> 13) & 7) << 2) | ((c >> 6) & 3));
        }
        // LZW minimum code size 8, matching the 256-entry palette.
        out.write(8);
        writeSubBlocks(out, lzw(indices));
    }

    /** GIF's LZW: codes from 9 bits up to 12, a clear code when the table is full. */
    static byte[] lzw(byte[] indices) {
        // Codes 0-255 are single indices, 256 resets the table and 257 ends the data, so new
        // strings get codes from 258.
        final int clear = 256, end = 257;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Maps a string's code times 256 plus the next index to the extended string's code, with
        // -1 meaning absent; codes stay below 4096, so every key fits.
        int[] table = new int[4096 * 256];
        java.util.Arrays.fill(table, -1);
        int next = 258, codeSize = 9;
        int bitBuffer = 0, bitCount = 0;
        // Holds the pending bits and their count, shared by emit and flush.
        int[] state = {bitBuffer, bitCount};
        emit(bytes, state, clear, codeSize);
        if (indices.length == 0) {
            emit(bytes, state, end, codeSize);
            flush(bytes, state);
            return bytes.toByteArray();
        }
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xFF;
            int key = prefix * 256 + k;
            // A known string grows by one index before anything is written.
            if (table[key] != -1) {
                prefix = table[key];
                continue;
            }
            emit(bytes, state, prefix, codeSize);
            if (next < 4096) {
                table[key] = next++;
                // The width grows once next passes its range (at 513, 9 bits become 10), up to 12.
                if (next > (1 << codeSize) && codeSize < 12)
                    codeSize++;
            } else {
                // Once all 4096 codes are used, a clear code resets the table and the width to 9
                // bits.
                emit(bytes, state, clear, codeSize);
                java.util.Arrays.fill(table, -1);
                next = 258;
                codeSize = 9;
            }
            prefix = k;
        }
        emit(bytes, state, prefix, codeSize);
        emit(bytes, state, end, codeSize);
        flush(bytes, state);
        return bytes.toByteArray();
    }

    private static void emit(ByteArrayOutputStream bytes, int[] state, int code, int codeSize) {
        // Codes are packed least significant bit first; fewer than 8 bits stay pending, so at most
        // 19 bits are held.
        state[0] |= code << state[1];
        state[1] += codeSize;
        while (state[1] >= 8) {
            bytes.write(state[0] & 0xFF);
            state[0] >>>= 8;
            state[1] -= 8;
        }
    }

    private static void flush(ByteArrayOutputStream bytes, int[] state) {
        // The remaining bits go out padded with zero high bits.
        if (state[1] > 0)
            bytes.write(state[0] & 0xFF);
        state[0] = 0;
        state[1] = 0;
    }

    private static void writeSubBlocks(OutputStream out, byte[] data) throws IOException {
        // Example: 600 bytes go out as blocks of 255, 255 and 90, then the 0 terminator.
        for (int offset = 0; offset < data.length; offset += 255) {
            int length = Math.min(255, data.length - offset);
            out.write(length);
            out.write(data, offset, length);
        }
        out.write(0);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        // Little-endian: 480 is written as 0xE0, 0x01.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
