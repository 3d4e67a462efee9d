// Stand-in for Jni.VideoUitls (EpMedia's video helper, not served here; getVideoThumbnail is a member
// the app's own build of it added). Reads a video's duration and first frame with the platform
// (MediaMetadataRetriever / MediaExtractor) and, where the platform cannot, from the MP4 itself with jcodec.
package Jni;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.util.HashMap;

/**
 * Each reader is tried in turn, and the first usable answer wins. For the duration, that is the
 * retriever's millisecond metadata times 1000, then the longest track duration the extractor
 * reports, then the MP4 movie box's duration scaled by its timescale. For the thumbnail, it is the
 * retriever's frame, then jcodec's frame 0 converted to RGB. Each failure is logged and falls
 * through to the next reader, ending in 0 or null.
 */
public class VideoUitls {
    private static final String TAG = "VideoUitls";

    private VideoUitls() {
    }

    /** The video's duration in microseconds, 0 when it cannot be read. */
    public static long getDuration(String path) {
        if (path == null || path.length() == 0) return 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            setSource(mmr, path);
            String ms = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null && Long.parseLong(ms.trim()) > 0) {
                return Long.parseLong(ms.trim()) * 1000L;
            }
        } catch (Exception e) {
            Log.w(TAG, "retriever: " + e);
        } finally {
            release(mmr);
        }
        MediaExtractor ex = new MediaExtractor();
        try {
            ex.setDataSource(path);
            long us = 0;
            for (int i = 0; i < ex.getTrackCount(); i++) {
                MediaFormat f = ex.getTrackFormat(i);
                if (f.containsKey(MediaFormat.KEY_DURATION)) {
                    us = Math.max(us, f.getLong(MediaFormat.KEY_DURATION));
                }
            }
            if (us > 0) return us;
        } catch (Exception e) {
            Log.w(TAG, "extractor: " + e);
        } finally {
            ex.release();
        }
        File file = new File(path);
        if (!file.isFile()) return 0;
        SeekableByteChannel ch = null;
        try {
            ch = NIOUtils.readableChannel(file);
            MovieBox movie = MP4Demuxer.createMP4Demuxer(ch).getMovie();
            if (movie.getTimescale() > 0) {
                return movie.getDuration() * 1_000_000L / movie.getTimescale();
            }
        } catch (Throwable e) {
            Log.w(TAG, "mp4: " + e);
        } finally {
            NIOUtils.closeQuietly(ch);
        }
        return 0;
    }

    /** The video's first frame, or null when it cannot be read. */
    public static Bitmap getVideoThumbnail(String path) {
        if (path == null || path.length() == 0) return null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            setSource(mmr, path);
            Bitmap bmp = mmr.getFrameAtTime();
            if (bmp != null) return bmp;
        } catch (Exception e) {
            Log.w(TAG, "retriever: " + e);
        } finally {
            release(mmr);
        }
        File file = new File(path);
        if (!file.isFile()) return null;
        try {
            Picture pic = FrameGrab.getFrameFromFile(file, 0);
            return toBitmap(pic);
        } catch (Throwable e) {
            Log.w(TAG, "frame: " + e);
            return null;
        }
    }

    private static void setSource(MediaMetadataRetriever mmr, String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            mmr.setDataSource(path, new HashMap<String, String>());
        } else {
            mmr.setDataSource(path);
        }
    }

    private static void release(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (Exception ignored) {
        }
    }

    private static Bitmap toBitmap(Picture pic) {
        if (pic == null) return null;
        Picture rgb = pic;
        if (pic.getColor() != ColorSpace.RGB) {
            rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
            Transform t = ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB);
            t.transform(pic, rgb);
        }
        int w = pic.getCroppedWidth(), h = pic.getCroppedHeight();
        int stride = rgb.getWidth();
        byte[] data = rgb.getPlaneData(0);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = (y * stride + x) * 3;
                int r = data[o] + 128, g = data[o + 1] + 128, b = data[o + 2] + 128;
                pixels[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
