// Part of the stand-in for PLDroidPlayer (com.pili.pldroid.player, not served here): the playing logic
// shared by the PLVideoTextureView and PLVideoView stand-ins, on the platform's MediaPlayer drawing into
// a TextureView. Where the platform player cannot open a file whose duration Jni.VideoUitls can read,
// the view still reports it prepared, with that duration, but shows and plays nothing. Times are in
// milliseconds, as in the real player's API.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import Jni.VideoUitls;

public abstract class PLBaseVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private static final String TAG = "PLVideoView";

    /** Keeps the video's own size (shrunk to fit when larger than the view). */
    public static final int ASPECT_RATIO_ORIGIN = 0;
    /** Scales the video to fit inside the view, keeping its aspect ratio. */
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    /** Scales the video to cover the whole view, keeping its aspect ratio (edges are cut). */
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer player;
    private String videoPath;
    private AVOptions avOptions;
    private PLOnPreparedListener onPreparedListener;
    private PLOnCompletionListener onCompletionListener;
    private boolean prepared;
    private boolean wantPlaying;
    private boolean looping;
    private long pendingSeekMs = -1;
    private long prepareStart;
    private volatile long durationMs;
    private int videoWidth, videoHeight;
    private int aspectRatio = ASPECT_RATIO_FIT_PARENT;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable preparedWithoutPlayer;

    public PLBaseVideoView(Context context) {
        this(context, null);
    }

    public PLBaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                surface = new Surface(st);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                if (player != null) {
                    try {
                        player.setSurface(null);
                    } catch (Exception ignored) {
                    }
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
    }

    /**
     * The options are only stored and never handed to the MediaPlayer. Decoder and other choices
     * that the library applies therefore make no difference here.
     */
    public void setAVOptions(AVOptions options) {
        this.avOptions = options;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    /** Opens a local path or URL and prepares it; onPrepared follows on the main thread. */
    public void setVideoPath(String path) {
        releasePlayer();
        videoPath = path;
        durationMs = 0;
        videoWidth = videoHeight = 0;
        if (path == null || path.length() == 0) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        prepareStart = SystemClock.elapsedRealtime();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != player) return;
                prepared = true;
                try {
                    durationMs = Math.max(0, p.getDuration());
                } catch (Exception ignored) {
                }
                p.setLooping(looping);
                if (pendingSeekMs >= 0) {
                    p.seekTo((int) pendingSeekMs);
                    pendingSeekMs = -1;
                }
                onVideoPrepared();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStart));
                }
                if (wantPlaying) {
                    p.start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p != player || looping) return;
                wantPlaying = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                // Errors are only logged and no error callback reaches the app. Returning true
                // stops the platform player from calling onCompletion afterwards, so a video that
                // fails simply stops.
                Log.e(TAG, "play error " + what + "/" + extra + " " + videoPath);
                wantPlaying = false;
                return true;
            }
        });
        try {
            mp.setDataSource(path);
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + path + ": " + e);
            releasePlayer();
            reportPreparedWithoutPlayer(path);
        }
    }

    /** onPrepared, on the main thread, with the file's duration when it can be read; no picture or sound. */
    private void reportPreparedWithoutPlayer(final String path) {
        preparedWithoutPlayer = new Runnable() {
            @Override
            public void run() {
                preparedWithoutPlayer = null;
                durationMs = VideoUitls.getDuration(path) / 1000;
                // When no duration can be read either, nothing is reported at all, neither
                // onPrepared nor an error, and the view stays unprepared.
                if (durationMs <= 0) return;
                onVideoPrepared();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStart));
                }
            }
        };
        handler.post(preparedWithoutPlayer);
    }

    /** Hook for subclasses: the video has just been prepared. */
    protected void onVideoPrepared() {
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null && prepared) {
            player.setLooping(looping);
        }
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    public void start() {
        wantPlaying = true;
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    public void pause() {
        wantPlaying = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return player != null && prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Duration in ms; 0 until prepared. Safe to call from any thread. */
    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        try {
            return player != null && prepared ? player.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void seekTo(long ms) {
        if (player != null && prepared) {
            player.seekTo((int) ms);
        } else {
            pendingSeekMs = ms;
        }
    }

    /** Stops and releases the player; setVideoPath opens a new one. */
    public void stopPlayback() {
        wantPlaying = false;
        releasePlayer();
    }

    private void releasePlayer() {
        prepared = false;
        if (preparedWithoutPlayer != null) {
            handler.removeCallbacks(preparedWithoutPlayer);
            preparedWithoutPlayer = null;
        }
        pendingSeekMs = -1;
        if (player != null) {
            MediaPlayer p = player;
            player = null;
            try {
                p.reset();
            } catch (Exception ignored) {
            }
            p.release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlayback();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || w <= 0 || h <= 0) {
            return;
        }
        int tw, th;
        float viewRatio = (float) w / h, videoRatio = (float) videoWidth / videoHeight;
        if (aspectRatio == ASPECT_RATIO_PAVED_PARENT) {
            if (videoRatio > viewRatio) {
                th = h;
                tw = Math.round(h * videoRatio);
            } else {
                tw = w;
                th = Math.round(w / videoRatio);
            }
        } else {
            if (videoRatio > viewRatio) {
                tw = w;
                th = Math.round(w / videoRatio);
            } else {
                th = h;
                tw = Math.round(h * videoRatio);
            }
            if (aspectRatio == ASPECT_RATIO_ORIGIN && videoWidth <= tw && videoHeight <= th) {
                tw = videoWidth;
                th = videoHeight;
            }
        }
        textureView.measure(MeasureSpec.makeMeasureSpec(tw, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(th, MeasureSpec.EXACTLY));
    }
}
