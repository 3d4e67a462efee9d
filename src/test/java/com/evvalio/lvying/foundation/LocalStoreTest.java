package com.evvalio.lvying.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.evvalio.lvying.bean.Token;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.db.TinyDb;
import com.evvalio.lvying.db.dao.CreationDao;
import com.evvalio.lvying.model.CreationModel;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.utils.BitmapUtils;
import com.evvalio.lvying.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The local store the models rest on: the logged-in user (UsrModel → UserDao/TinyDb → DatabaseHelper)
 * the creation drafts (CreationModel → CreationDao/BaseDao) and the template files DownloadModel unpacks.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savedLoginUserIsReadBackAsCurrentUserUntilLogout() {
        UserInfo user = new UserInfo();
        user.id = 42;
        user.name = "小旅";
        user.phone = "13800000000";
        Token token = new Token();
        token.token = "tok-42";
        token.refreshToken = "ref-42";
        new UsrModel(app).saveLoginUser(user, token);

        // A model built later (another screen) sees the same user.
        UsrModel later = new UsrModel(app);
        assertTrue(later.isLogin());
        assertEquals(42, later.getCurrentUserId());
        UserInfo current = later.getCurrentUserInfo();
        assertEquals("小旅", current.name);
        assertEquals("13800000000", current.phone);
        assertEquals("tok-42", current.token);
        assertEquals("tok-42", new TinyDb(app).getString("token"));

        // An edit overwrites the stored row and keeps the session.
        later.saveEditUser(1, "新名字", "1990-01-01", "p.jpg", "浙江", "杭州");
        current = new UsrModel(app).getCurrentUserInfo();
        assertEquals("新名字", current.name);
        assertEquals("杭州", current.city);
        assertEquals("tok-42", current.token);

        later.clearLoginUser();
        UsrModel afterLogout = new UsrModel(app);
        assertFalse(afterLogout.isLogin());
        assertNull(afterLogout.getCurrentUserInfo());
        assertEquals("", new TinyDb(app).getString("token"));
    }

    @Test
    public void draftSavedAgainIsUpdatedInPlace() {
        CreationModel model = new CreationModel(app);
        AddCreationRequest draft = new AddCreationRequest();
        draft.title = "西湖";
        model.saveCreationToDb(draft);
        long localId = draft.localId;
        assertNotEquals(0, localId);

        // The edit screen reloads the draft by localId, changes it and stores it back with add.
        model.save(localId, "断桥残雪", "", "/sdcard/a.zip", false);

        AddCreationRequest stored = model.queryCreationByLocalId(localId);
        assertEquals("西湖", stored.title);
        assertEquals("断桥残雪", stored.description);
        assertEquals("0", stored.display);
        assertEquals(1, new CreationDao(app).queryListByCreateTimeDesc().size());
    }

    @Test
    public void downloadedTemplateZipUnpacksAndItsThumbnailsCanBeWritten() throws Exception {
        // The calls DownloadModel and VideoUtils make for "12.zip": unpack beside the zip, list the
        // clips, then write each clip's thumbnail where getExternalFilesDir has made a folder.
        File download = app.getExternalFilesDir("DOWNLOAD");
        File zip = new File(download, "12.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"1.mp4", "2.mp4", "simple.xml"}) {
                zos.putNextEntry(new ZipEntry(name));
                zos.write(name.getBytes());
                zos.closeEntry();
            }
        }
        String unZipPath = zip.getAbsolutePath().replace(".zip", "/");
        assertTrue(FileUtils.upZipFileDir(zip, unZipPath));
        List<File> clips = FileUtils.getFilesOnDirFilter(unZipPath, ".mp4");
        assertEquals(2, clips.size());
        assertEquals(0, FileUtils.getFilesOnDirFilter(unZipPath + "missing", ".mp4").size());

        String album = app.getExternalFilesDir("DOWNLOAD/12/1.jpg").toString();
        assertTrue(new File(album).isDirectory());
        BitmapUtils.write(Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888), album);
        assertTrue(new File(album).isFile());
        assertTrue(new File(album).length() > 0);

        // A zip whose entry climbs out of the target folder is refused.
        File evil = new File(download, "evil.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil))) {
            zos.putNextEntry(new ZipEntry("../escaped.mp4"));
            zos.closeEntry();
        }
        assertFalse(FileUtils.upZipFileDir(evil, new File(download, "evil").getAbsolutePath()));
        assertFalse(new File(download, "escaped.mp4").exists());
    }
}
