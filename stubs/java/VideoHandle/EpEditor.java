// Stand-in for VideoHandle.EpEditor (EpMedia, an FFmpeg-based video editor, not served here).
// Every call returns at once and works on its own thread, then reports exactly once through the
// listener (onSuccess or onFailure), from that thread, after onProgress updates.
// exec/merge remux the inputs with the platform MediaExtractor/MediaMuxer (time clip, concatenation,
// rotation as the output's orientation; no re-encoding, so crop, texts and output size are not applied).
// When the platform cannot read the inputs, jcodec decodes the frames inside each clip's window and
// encodes them again, one clip after the other, into an H.264 MP4 the size of the first clip (other
// sizes are scaled to it); that output has no sound, and rotation, crop, texts and output size are not
// applied either. music puts the music's audio track (cut to the video's length) under the video's
// picture, replacing the video's own sound (no mixing); when the platform cannot mux the music (a WAV's
// PCM, which its MP4 muxer does not take), jcodec writes the video's packets and the WAV's PCM as the
// sound track; music that neither can mux (e.g. MP3 here) fails. pic2video encodes the numbered
// pictures into an H.264 MP4 with jcodec, with the same encoder loop as the re-encoded clips (a frame
// equal to the previous one lengthens that frame instead of being encoded again).
package VideoHandle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.wav.WavHeader;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.BicubicResampler;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EpEditor {
    private static final String TAG = "EpEditor";

    private EpEditor() {
    }

    /** Where and how to write the output. */
    public static class OutputOption {
        public String outPath;
        /** Frames per second (0 = as the input). */
        public int frameRate = 0;
        /** Bit rate in Mbit/s (0 = as the input). */
        public int bitRate = 0;
        /** Output container, "mp4" unless set. */
        public String outFormat = "";
        private int width = 0;
        private int height = 0;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }

        /** Output width, rounded down to an even number. */
        public void setWidth(int width) {
            this.width = width - width % 2;
        }

        /** Output height, rounded down to an even number. */
        public void setHeight(int height) {
            this.height = height - height % 2;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** Applies one video's clip and rotation and writes OutputOption.outPath. */
    public static void exec(final EpVideo video, final OutputOption option, final OnEditorListener listener) {
        run(listener, new Job() {
            @Override
            public boolean run(OnEditorListener l) throws Exception {
                if (video == null || option == null) return false;
                return writeVideos(Collections.singletonList(video), option.outPath, l);
            }
        });
    }

    /** Joins the videos, in list order, into OutputOption.outPath. */
    public static void merge(final List<EpVideo> videos, final OutputOption option, final OnEditorListener listener) {
        run(listener, new Job() {
            @Override
            public boolean run(OnEditorListener l) throws Exception {
                if (videos == null || videos.isEmpty() || option == null) return false;
                return writeVideos(new ArrayList<>(videos), option.outPath, l);
            }
        });
    }

    /**
     * Lays the audio file under the video: the output has the video's picture and the music's sound
     * (cut to the video's length). With audioVolume 0 the video keeps its own sound.
     */
    public static void music(final String videoIn, final String audioIn, final String out, final float videoVolume,
                             final float audioVolume, final OnEditorListener listener) {
        run(listener, new Job() {
            @Override
            public boolean run(OnEditorListener l) throws Exception {
                if (videoIn == null || !new File(videoIn).isFile() || out == null) return false;
                File outFile = new File(out);
                prepareOutput(outFile);
                if (audioVolume > 0 && audioIn != null && new File(audioIn).isFile()) {
                    try {
                        muxMusic(videoIn, audioIn, out);
                    } catch (Throwable e) {
                        // The platform cannot read the files or mux the music (its MP4 muxer takes
                        // no PCM): jcodec's muxer lays a WAV's PCM under the video.
                        Log.w(TAG, "music not muxed (" + e + "), muxing a WAV's PCM with jcodec");
                        prepareOutput(outFile);
                        muxWavMusic(videoIn, audioIn, outFile);
                    }
                } else {
                    copy(new File(videoIn), outFile);
                }
                progress(l, 1f);
                return outFile.isFile() && outFile.length() > 0;
            }
        });
    }

    /**
     * Encodes the pictures named by pattern (a printf pattern with one %d, numbered from 0 or 1 without
     * gaps, e.g. "dir/pic%d.jpg") into an H.264 MP4 of width x height at fps frames per second.
     */
    public static void pic2video(final String pattern, final String out, final int width, final int height,
                                 final float fps, final OnEditorListener listener) {
        run(listener, new Job() {
            @Override
            public boolean run(OnEditorListener l) throws Exception {
                return picturesToVideo(pattern, out, width, height, fps, l);
            }
        });
    }

    // ------------------------------------------------------------------------------------------------

    private interface Job {
        boolean run(OnEditorListener listener) throws Exception;
    }

    private static void run(final OnEditorListener listener, final Job job) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    ok = job.run(listener);
                } catch (Throwable e) {
                    Log.e(TAG, "edit failed", e);
                    ok = false;
                }
                if (listener == null) return;
                if (ok) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        }, "EpEditor");
        t.start();
    }

    private static void progress(OnEditorListener l, float p) {
        if (l == null) return;
        try {
            l.onProgress(p);
        } catch (RuntimeException e) {
            Log.e(TAG, "onProgress threw", e);
        }
    }

    private static boolean writeVideos(List<EpVideo> videos, String outPath, OnEditorListener l) throws IOException {
        if (outPath == null || outPath.length() == 0) return false;
        for (EpVideo v : videos) {
            if (v == null || v.getVideoPath() == null || !new File(v.getVideoPath()).isFile()) {
                Log.e(TAG, "missing input " + (v == null ? null : v.getVideoPath()));
                return false;
            }
        }
        File out = new File(outPath);
        prepareOutput(out);
        try {
            remux(videos, outPath, l);
        } catch (Throwable e) {
            // The platform cannot read the inputs (or there is no platform codec support): the
            // clips' frames are decoded and encoded again with jcodec.
            Log.w(TAG, "remux not possible (" + e + "), re-encoding with jcodec");
            ClipFrames frames = new ClipFrames(videos, l);
            try {
                if (!encodeH264(out, 1000, frames)) return false;
            } finally {
                frames.close();
            }
        }
        progress(l, 1f);
        return out.isFile() && out.length() > 0;
    }

    private static void prepareOutput(File out) {
        if (out.exists()) {
            out.delete();
        }
        File dir = out.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.getCanonicalPath().equals(to.getCanonicalPath())) return;
        InputStream in = new FileInputStream(from);
        try {
            OutputStream os = new FileOutputStream(to);
            try {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
    }

    /** Copies the first video and audio track of each input into one MP4, one input after the other. */
    private static void remux(List<EpVideo> videos, String outPath, OnEditorListener l) throws IOException {
        MediaMuxer muxer = null;
        boolean started = false;
        int outVideo = -1, outAudio = -1;
        long offsetUs = 0;
        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            for (int n = 0; n < videos.size(); n++) {
                EpVideo video = videos.get(n);
                MediaExtractor ex = new MediaExtractor();
                try {
                    ex.setDataSource(video.getVideoPath());
                    int inVideo = -1, inAudio = -1;
                    MediaFormat videoFormat = null, audioFormat = null;
                    for (int i = 0; i < ex.getTrackCount(); i++) {
                        MediaFormat f = ex.getTrackFormat(i);
                        String mime = f.getString(MediaFormat.KEY_MIME);
                        if (mime == null) continue;
                        if (mime.startsWith("video/") && inVideo < 0) {
                            inVideo = i;
                            videoFormat = f;
                        } else if (mime.startsWith("audio/") && inAudio < 0) {
                            inAudio = i;
                            audioFormat = f;
                        }
                    }
                    if (inVideo < 0 && inAudio < 0) {
                        throw new IOException("no tracks in " + video.getVideoPath());
                    }
                    if (muxer == null) {
                        muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        int degrees = video.getRotation();
                        if (degrees == 0 && videoFormat != null && videoFormat.containsKey("rotation-degrees")) {
                            degrees = videoFormat.getInteger("rotation-degrees");
                        }
                        if (degrees % 90 == 0 && degrees != 0) {
                            muxer.setOrientationHint(degrees);
                        }
                        if (videoFormat != null) outVideo = muxer.addTrack(videoFormat);
                        if (audioFormat != null) outAudio = muxer.addTrack(audioFormat);
                        muxer.start();
                        started = true;
                    }
                    if (inVideo >= 0 && outVideo >= 0) ex.selectTrack(inVideo);
                    if (inAudio >= 0 && outAudio >= 0) ex.selectTrack(inAudio);

                    long startUs = video.isClip() ? (long) (video.getClipStart() * 1_000_000L) : 0;
                    long endUs = video.isClip() && video.getClipDuration() > 0
                            ? startUs + (long) (video.getClipDuration() * 1_000_000L) : Long.MAX_VALUE;
                    if (startUs > 0) {
                        ex.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    }
                    long base = -1, last = 0;
                    while (true) {
                        info.offset = 0;
                        info.size = ex.readSampleData(buffer, 0);
                        if (info.size < 0) break;
                        long t = ex.getSampleTime();
                        if (t > endUs) break;
                        if (base < 0) base = t;
                        if (t < base) { // a sample from before the clip's first key frame
                            ex.advance();
                            continue;
                        }
                        int track = ex.getSampleTrackIndex();
                        int outTrack = track == inVideo ? outVideo : track == inAudio ? outAudio : -1;
                        if (outTrack >= 0) {
                            info.presentationTimeUs = offsetUs + Math.max(0, t - base);
                            info.flags = (ex.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                            muxer.writeSampleData(outTrack, buffer, info);
                            last = Math.max(last, info.presentationTimeUs);
                        }
                        ex.advance();
                    }
                    // The next input starts one frame (about 1/30 s) after this one's last sample.
                    offsetUs = last + 33_333;
                } finally {
                    ex.release();
                }
                progress(l, (n + 1f) / videos.size() * 0.99f);
            }
        } finally {
            if (muxer != null) {
                try {
                    if (started) muxer.stop();
                } finally {
                    muxer.release();
                }
            }
        }
    }

    private static int firstTrack(MediaExtractor ex, String kind) {
        for (int i = 0; i < ex.getTrackCount(); i++) {
            String mime = ex.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(kind)) return i;
        }
        return -1;
    }

    private static void muxMusic(String videoIn, String audioIn, String out) throws IOException {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            video.setDataSource(videoIn);
            audio.setDataSource(audioIn);
            int vt = firstTrack(video, "video/"), at = firstTrack(audio, "audio/");
            if (vt < 0 || at < 0) throw new IOException("no video or no audio track");
            MediaFormat vf = video.getTrackFormat(vt);
            long durationUs = vf.containsKey(MediaFormat.KEY_DURATION) ? vf.getLong(MediaFormat.KEY_DURATION) : Long.MAX_VALUE;
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (vf.containsKey("rotation-degrees")) {
                muxer.setOrientationHint(vf.getInteger("rotation-degrees"));
            }
            int outV = muxer.addTrack(vf);
            int outA = muxer.addTrack(audio.getTrackFormat(at));
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long lastVideo = copyTrack(video, vt, muxer, outV, buffer, info, Long.MAX_VALUE);
            copyTrack(audio, at, muxer, outA, buffer, info, durationUs == Long.MAX_VALUE ? lastVideo : durationUs);
        } finally {
            video.release();
            audio.release();
            if (muxer != null) {
                try {
                    if (started) muxer.stop();
                } finally {
                    muxer.release();
                }
            }
        }
    }

    /**
     * Writes the video's picture (its packets as they are) and the WAV's PCM sound, cut to the
     * video's length, into one MP4 with jcodec.
     */
    private static void muxWavMusic(String videoIn, String audioIn, File out) throws IOException {
        WavHeader wav = WavHeader.read(new File(audioIn));
        if (wav == null || wav.fmt.audioFormat != 1) {
            throw new IOException("not a PCM WAV: " + audioIn);
        }
        AudioFormat format = wav.getFormat();
        SeekableByteChannel in = NIOUtils.readableChannel(new File(videoIn));
        SeekableByteChannel ch = NIOUtils.writableChannel(out);
        try {
            DemuxerTrack video = MP4Demuxer.createMP4Demuxer(in).getVideoTrack();
            if (video == null) {
                throw new IOException("no video track in " + videoIn);
            }
            DemuxerTrackMeta meta = video.getMeta();
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(ch);
            MuxerTrack picture = muxer.addVideoTrack(meta.getCodec(), meta.getVideoCodecMeta());
            Packet p;
            while ((p = video.nextFrame()) != null) {
                picture.addFrame(p);
            }
            ByteBuffer pcm = NIOUtils.fetchFromFile(new File(audioIn));
            long bytes = Math.min(wav.dataSize, format.framesToBytes((int) Math.round(meta.getTotalDuration() * format.getSampleRate())));
            pcm.position(wav.dataOffset);
            pcm.limit((int) Math.min(pcm.limit(), wav.dataOffset + bytes));
            muxer.addPCMAudioTrack(format).addSamples(pcm);
            muxer.finish();
        } finally {
            NIOUtils.closeQuietly(in);
            NIOUtils.closeQuietly(ch);
        }
    }

    /** Copies one track's samples up to endUs; returns the last sample time written. */
    private static long copyTrack(MediaExtractor ex, int track, MediaMuxer muxer, int outTrack, ByteBuffer buffer,
                                  MediaCodec.BufferInfo info, long endUs) {
        ex.selectTrack(track);
        long last = 0;
        while (true) {
            info.offset = 0;
            info.size = ex.readSampleData(buffer, 0);
            if (info.size < 0) break;
            long t = ex.getSampleTime();
            if (t > endUs) break;
            info.presentationTimeUs = t;
            info.flags = (ex.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(outTrack, buffer, info);
            last = t;
            ex.advance();
        }
        return last;
    }

    private static boolean picturesToVideo(String pattern, String out, int width, int height, float fps,
                                           final OnEditorListener l) throws IOException {
        if (pattern == null || out == null || width <= 0 || height <= 0 || fps <= 0) return false;
        final List<File> frames = new ArrayList<>();
        int first = new File(String.format(Locale.US, pattern, 0)).isFile() ? 0 : 1;
        for (int i = first; ; i++) {
            File f = new File(String.format(Locale.US, pattern, i));
            if (!f.isFile()) break;
            frames.add(f);
        }
        if (frames.isEmpty()) {
            Log.e(TAG, "no pictures match " + pattern);
            return false;
        }
        final int w = width - width % 2, h = height - height % 2;
        // a frame lasts 1/fps s: one unit of the timescale (or 1000 for a fractional rate)
        int timescale = fps == Math.round(fps) ? Math.round(fps) : Math.round(fps * 1000);
        final double frameSec = 1 / (double) fps;
        final Picture rgb = Picture.create(w, h, ColorSpace.RGB);
        // one picture for every frame: the encoder loop keeps its own copy of the previous one
        final Picture yuv = Picture.create(w, h, ColorSpace.YUV420J);
        final Transform toYuv = ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J);
        final int[] pixels = new int[w * h];
        File outFile = new File(out);
        boolean ok = encodeH264(outFile, timescale, new Frames() {
            int i;

            @Override
            public PictureWithMetadata next() throws IOException {
                if (i == frames.size()) return null;
                progress(l, (float) i / frames.size() * 0.99f);
                Bitmap bmp = BitmapFactory.decodeFile(frames.get(i).getAbsolutePath());
                if (bmp == null) {
                    throw new IOException("cannot decode " + frames.get(i));
                }
                if (bmp.getWidth() != w || bmp.getHeight() != h) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
                    if (scaled != bmp) bmp.recycle();
                    bmp = scaled;
                }
                bmp.getPixels(pixels, 0, w, 0, 0, w, h);
                bmp.recycle();
                byte[] data = rgb.getPlaneData(0);
                for (int p = 0, o = 0; p < pixels.length; p++, o += 3) {
                    int c = pixels[p];
                    data[o] = (byte) (((c >> 16) & 0xff) - 128);
                    data[o + 1] = (byte) (((c >> 8) & 0xff) - 128);
                    data[o + 2] = (byte) ((c & 0xff) - 128);
                }
                toYuv.transform(rgb, yuv);
                return PictureWithMetadata.createPictureWithMetadata(yuv, i++ * frameSec, frameSec);
            }
        });
        progress(l, 1f);
        return ok;
    }

    /** Pictures to encode, one after the other. */
    private interface Frames {
        /** The next picture (YUV420J, all of one size) and its duration in seconds; null after the last. */
        PictureWithMetadata next() throws IOException;
    }

    /**
     * Encodes the frames into an H.264 MP4 of their size with jcodec, counting time in 1/timescale s.
     * A frame equal to the one before is not encoded again: the previous frame just lasts longer.
     * Returns false when there is no frame.
     */
    private static boolean encodeH264(File outFile, int timescale, Frames frames) throws IOException {
        prepareOutput(outFile);
        SeekableByteChannel ch = NIOUtils.writableChannel(outFile);
        try {
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(ch);
            MuxerTrack track = null;
            H264Encoder encoder = H264Encoder.createH264Encoder();
            // no motion search (several times faster in pure Java; the frames of a zoom barely move)
            encoder.setMotionSearchRange(0);
            ByteBuffer buffer = null;
            Picture previous = null;
            // The encoded frame waits here until its duration is known.
            ByteBuffer pending = null;
            boolean pendingKey = false;
            long pts = 0, pendingPts = 0, pendingDuration = 0;
            int written = 0;
            PictureWithMetadata frame;
            while ((frame = frames.next()) != null) {
                Picture pic = frame.getPicture();
                long duration = Math.round(frame.getDuration() * timescale);
                if (pending != null && samePicture(pic, previous)) {
                    pendingDuration += duration;
                    pts += duration;
                    continue;
                }
                if (pending != null) {
                    track.addFrame(Packet.createPacket(pending, pendingPts, timescale, pendingDuration, written++,
                            pendingKey ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                } else {
                    track = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
                            new Size(pic.getWidth(), pic.getHeight()), ColorSpace.YUV420J));
                    // a key frame about every second
                    encoder.setKeyInterval((int) Math.max(1, Math.round(1 / frame.getDuration())));
                    buffer = ByteBuffer.allocate(pic.getWidth() * pic.getHeight() * 3);
                    previous = pic.createCompatible();
                }
                buffer.clear();
                VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(pic, buffer);
                ByteBuffer data = encoded.getData();
                pending = ByteBuffer.allocate(data.remaining());
                pending.put(data.duplicate());
                pending.flip();
                pendingKey = encoded.isKeyFrame();
                pendingPts = pts;
                pendingDuration = duration;
                pts += duration;
                previous.copyFrom(pic);
            }
            if (pending == null) {
                return false;
            }
            track.addFrame(Packet.createPacket(pending, pendingPts, timescale, pendingDuration, written,
                    pendingKey ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            muxer.finish();
        } finally {
            NIOUtils.closeQuietly(ch);
        }
        return outFile.isFile() && outFile.length() > 0;
    }

    private static boolean samePicture(Picture a, Picture b) {
        for (int p = 0; p < a.getColor().nComp; p++) {
            if (!Arrays.equals(a.getPlaneData(p), b.getPlaneData(p))) return false;
        }
        return true;
    }

    /**
     * The frames inside each video's clip window, decoded with jcodec, one video after the other, as
     * YUV420J pictures of the first one's size (a picture of another size is scaled to it).
     */
    private static class ClipFrames implements Frames {
        private final List<EpVideo> videos;
        private final OnEditorListener listener;
        private int n = -1;
        private SeekableByteChannel ch;
        private FrameGrab grab;
        private double start, end;
        private int width, height;

        ClipFrames(List<EpVideo> videos, OnEditorListener listener) {
            this.videos = videos;
            this.listener = listener;
        }

        @Override
        public PictureWithMetadata next() throws IOException {
            while (true) {
                if (grab == null && !open()) return null;
                PictureWithMetadata f = grab.getNativeFrameWithMetadata();
                if (f == null || f.getTimestamp() >= end) {
                    close();
                    continue;
                }
                double from = Math.max(f.getTimestamp(), start), to = Math.min(f.getTimestamp() + f.getDuration(), end);
                if (to > from) {
                    return PictureWithMetadata.createPictureWithMetadata(fit(f.getPicture()), from, to - from);
                }
            }
        }

        /** Opens the next video at its window's start; false after the last. */
        private boolean open() throws IOException {
            if (++n == videos.size()) return false;
            progress(listener, (float) n / videos.size() * 0.99f);
            EpVideo video = videos.get(n);
            start = video.isClip() ? video.getClipStart() : 0;
            end = video.isClip() && video.getClipDuration() > 0 ? start + video.getClipDuration() : Double.MAX_VALUE;
            ch = NIOUtils.readableChannel(new File(video.getVideoPath()));
            try {
                grab = FrameGrab.createFrameGrab(ch);
                if (start > 0) grab.seekToSecondPrecise(start);
            } catch (JCodecException e) {
                throw new IOException(e);
            }
            return true;
        }

        void close() {
            NIOUtils.closeQuietly(ch);
            ch = null;
            grab = null;
        }

        private Picture fit(Picture decoded) {
            Picture pic = decoded.cropped();
            if (pic.getColor() != ColorSpace.YUV420J) {
                Picture yuv = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.YUV420J);
                ColorUtil.getTransform(pic.getColor(), ColorSpace.YUV420J).transform(pic, yuv);
                pic = yuv;
            }
            if (width == 0) {
                width = pic.getWidth() - pic.getWidth() % 2;
                height = pic.getHeight() - pic.getHeight() % 2;
            }
            if (pic.getWidth() != width || pic.getHeight() != height) {
                Picture scaled = Picture.create(width, height, ColorSpace.YUV420J);
                new BicubicResampler(new Size(pic.getWidth(), pic.getHeight()), new Size(width, height)).resample(pic, scaled);
                pic = scaled;
            }
            return pic;
        }
    }
}
