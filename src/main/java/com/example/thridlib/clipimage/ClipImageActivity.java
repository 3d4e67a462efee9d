/*
 * Crop screen built around ClipImageView. The Builder fills a launch intent. onCreate reads the
 * aspect ratio (default 1:1), the maximum width and both paths, then decodes the input upright and
 * hands it to the view; if the picture or the output path is missing, it ends cancelled. Confirm
 * takes the view's clip rectangle on the UI thread and does the crop, scale and JPEG write on a
 * worker thread. It then returns to the UI thread to set the result or show an error toast.
 */
package com.example.thridlib.clipimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.evvalio.lvying.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops a picture to a fixed aspect ratio: the user moves and zooms it under the frame and
 * confirms. The framed part, at most maxWidth px wide, is written as JPEG to the output path and
 * the activity ends with RESULT_OK and an intent carrying that path (extra {@link #EXTRA_OUTPUT});
 * cancelling ends with RESULT_CANCELED and no intent.
 * <p>Start it with {@code ClipImageActivity.prepare().aspectX(16).aspectY(9).maxWidth(960)
 * .inputPath(in).outputPath(out).startForResult(activity, requestCode)}.
 */
public class ClipImageActivity extends Activity {

    /**
     * The Builder and onCreate share these extra keys, and the result intent reuses EXTRA_OUTPUT
     * for the written path.
     */
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_MAX_WIDTH = "maxWidth";
    public static final String EXTRA_INPUT = "inputPath";
    public static final String EXTRA_OUTPUT = "outputPath";

    private ClipImageView clipImageView;
    private String outputPath;
    private int maxWidth;
    private Bitmap bitmap;
    private boolean saving;

    public static Builder prepare() {
        return new Builder();
    }

    public static class Builder {
        /**
         * startForResult sets the target class on this same intent, so every setter's extra
         * carries through to the launch.
         */
        private final Intent intent = new Intent();

        public Builder aspectX(int aspectX) {
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            return this;
        }

        public Builder aspectY(int aspectY) {
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            intent.putExtra(EXTRA_MAX_WIDTH, maxWidth);
            return this;
        }

        public Builder inputPath(String path) {
            intent.putExtra(EXTRA_INPUT, path);
            return this;
        }

        public Builder outputPath(String path) {
            intent.putExtra(EXTRA_OUTPUT, path);
            return this;
        }

        public void startForResult(Activity activity, int requestCode) {
            intent.setClass(activity, ClipImageActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clip_image);
        Intent intent = getIntent();
        outputPath = intent.getStringExtra(EXTRA_OUTPUT);
        // 0 means no width limit, because save only scales when maxWidth is above 0.
        maxWidth = intent.getIntExtra(EXTRA_MAX_WIDTH, 0);
        clipImageView = findViewById(R.id.clip_image_view);
        // Missing aspect extras default to 1, giving a square frame.
        clipImageView.setAspect(intent.getIntExtra(EXTRA_ASPECT_X, 1), intent.getIntExtra(EXTRA_ASPECT_Y, 1));

        findViewById(R.id.tv_clip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.tv_clip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        bitmap = decode(intent.getStringExtra(EXTRA_INPUT));
        // A missing output path also fails here, before any crop is attempted.
        if (bitmap == null || TextUtils.isEmpty(outputPath)) {
            Toast.makeText(this, R.string.clip_load_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        clipImageView.setImageBitmap(bitmap);
    }

    /** The picture, upright, decoded small enough for the screen (at most about 2048 px). */
    private static Bitmap decode(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= 1024 && o.outHeight / (sample * 2) >= 1024) sample *= 2;
        // Fresh options, so inJustDecodeBounds is off for the real decode.
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b == null) return null;
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotation tags turn the picture; any other value, or EXIF that cannot
            // be read, keeps it as decoded.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException ignored) {
            // no EXIF: as decoded
        }
        if (degrees == 0) return b;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        // Frees the unrotated bitmap only when createBitmap returned a new one.
        if (rotated != b) b.recycle();
        return rotated;
    }

    private void confirm() {
        // Blocks repeated taps from starting a second save thread while one is running.
        if (saving) return;
        saving = true;
        // Read on the UI thread, since touch changes the view's matrix and frame.
        final Rect r = clipImageView.getClipRect();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = save(r);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on both outcomes, so after a failed save the user can tap
                        // confirm again.
                        saving = false;
                        if (ok) {
                            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT, outputPath));
                            finish();
                        } else {
                            Toast.makeText(ClipImageActivity.this, R.string.clip_save_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, "clip-image").start();
    }

    private boolean save(Rect r) {
        // An empty clip rectangle counts as a failed save.
        if (r.width() <= 0 || r.height() <= 0) return false;
        Bitmap out = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        // Keeps the crop's aspect ratio, and the height never drops below 1: a 1920x1080 crop with
        // maxWidth 960 becomes 960x540.
        if (maxWidth > 0 && out.getWidth() > maxWidth) {
            Bitmap scaled = Bitmap.createScaledBitmap(out, maxWidth,
                    Math.max(1, Math.round(out.getHeight() * (float) maxWidth / out.getWidth())), true);
            // The crop may be the source bitmap itself, which the activity still holds, so only a
            // separate crop is recycled.
            if (scaled != out && out != bitmap) out.recycle();
            out = scaled;
        }
        File file = new File(outputPath);
        File dir = file.getParentFile();
        // Creates missing parent folders so the stream can open; if the file still cannot be
        // opened, the IOException below returns false.
        if (dir != null && !dir.exists()) dir.mkdirs();
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Quality 90; the method returns whether compress reported success.
            return out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return false;
        } finally {
            // Closed in finally, so the file handle is released even when compress fails.
            if (os != null) try {
                os.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the cancelled result explicitly before the default back handling finishes the
        // activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
