package com.evvalio.lvying.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evvalio.lvying.app.LvyingApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作：临时文件、解压、复制、删除、保存到相册
 */
public class FileUtils {

    private static final AtomicInteger SEQ = new AtomicInteger();

    /** dir 下文件名以 suffix 结尾的文件；目录不存在时返回空列表 */
    public static List<File> getFilesOnDirFilter(String dir, String suffix) {
        List<File> result = new ArrayList<>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) return result;
        for (File f : files) {
            if (f.isFile() && (suffix == null || f.getName().endsWith(suffix))) result.add(f);
        }
        return result;
    }

    /** 把 zip 解压到 outDir；成功返回 true */
    public static boolean upZipFileDir(File zip, String outDir) {
        if (zip == null || !zip.isFile() || outDir == null) return false;
        File out = new File(outDir);
        if (!out.isDirectory() && !out.mkdirs()) return false;
        byte[] buf = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            String root = out.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(out, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) return false; // 防止 ../ 越界
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory()) parent.mkdirs();
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(target))) {
                    int n;
                    while ((n = zis.read(buf)) > 0) os.write(buf, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            LogUtils2.e("unzip " + zip + ": " + e);
            return false;
        }
    }

    private static File tempDir() {
        File dir = LvyingApp.lvyingApp.getExternalFilesDir("temp");
        if (dir == null) dir = new File(LvyingApp.lvyingApp.getCacheDir(), "temp");
        if (!dir.isDirectory()) dir.mkdirs();
        return dir;
    }

    private static File newTempFile(String prefix, String suffix) {
        return new File(tempDir(), prefix + System.currentTimeMillis() + "_" + SEQ.incrementAndGet() + suffix);
    }

    /** 新的唯一 .jpg 路径（文件尚未创建，所在目录已存在） */
    public static File getTempImageFile() {
        return newTempFile("IMG_", ".jpg");
    }

    /** 新的唯一 .mp4 路径（文件尚未创建，所在目录已存在） */
    public static File getTempVideoFile() {
        return newTempFile("VID_", ".mp4");
    }

    public static boolean deleteDir(String path) {
        return !TextUtils.isEmpty(path) && deleteDir(new File(path));
    }

    /** 递归删除；不存在时返回 true */
    public static boolean deleteDir(File dir) {
        if (dir == null) return false;
        if (!dir.exists()) return true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                if (c.isDirectory()) deleteDir(c);
                else c.delete();
            }
        }
        return dir.delete();
    }

    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || file.delete());
    }

    /** 把流写入文件（自动建父目录），写完关闭流 */
    public static boolean writeFileFromIS(String filePath, InputStream is, boolean append) {
        if (TextUtils.isEmpty(filePath) || is == null) return false;
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        try (InputStream in = is; OutputStream os = new BufferedOutputStream(new FileOutputStream(file, append))) {
            copy(in, os);
            return true;
        } catch (IOException e) {
            LogUtils2.e("write " + filePath + ": " + e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream os) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
    }

    /** 在同一目录下把文件改名为 newName */
    public static boolean rename(String filePath, String newName) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(newName)) return false;
        File file = new File(filePath);
        if (!file.exists()) return false;
        File dest = new File(file.getParentFile(), newName);
        if (dest.equals(file)) return true;
        if (dest.exists()) dest.delete();
        return file.renameTo(dest);
    }

    /** 把视频复制到系统相册（DCIM/lvying）并通知媒体库，结果以 Toast 提示 */
    public static void saveVideoToDCIM(Context context, final String path) {
        final Context app = context.getApplicationContext();
        new Thread(() -> ToastUtils.show(copyToDCIM(app, path) ? "已保存到相册" : "保存失败")).start();
    }

    static boolean copyToDCIM(Context context, String path) {
        File src = TextUtils.isEmpty(path) ? null : new File(path);
        if (src == null || !src.isFile()) return false;
        String name = "lvying_" + System.currentTimeMillis() + ".mp4";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/lvying");
            try {
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (InputStream in = new FileInputStream(src); OutputStream os = resolver.openOutputStream(uri)) {
                        if (os != null) {
                            copy(in, os);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils2.e("save to DCIM: " + e);
            }
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "lvying");
        File dest = new File(dir, name);
        try {
            if (!writeFileFromIS(dest.getAbsolutePath(), new FileInputStream(src), false)) return false;
        } catch (IOException e) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, new String[]{"video/mp4"}, null);
        return true;
    }

    /** 文件 Uri / content Uri / 纯路径 → 文件路径；取不到 _data 时复制到临时文件；失败返回 null */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (context == null || uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) return null;
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                String p = idx >= 0 ? c.getString(idx) : null;
                if (p != null && new File(p).canRead()) return p;
            }
        } catch (Exception e) {
            LogUtils2.e("query " + uri + ": " + e);
        }
        try {
            InputStream in = resolver.openInputStream(uri);
            File tmp = getTempImageFile();
            return writeFileFromIS(tmp.getAbsolutePath(), in, false) ? tmp.getAbsolutePath() : null;
        } catch (Exception e) {
            LogUtils2.e("open " + uri + ": " + e);
            return null;
        }
    }
}
