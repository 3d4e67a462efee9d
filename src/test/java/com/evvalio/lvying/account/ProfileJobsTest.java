/*
 * Robolectric tests of the profile flows. They cover binding and changing a phone, and setting and
 * changing the password. They also edit the nickname, sex and city and check them in the mine tab.
 * The avatar goes through the gallery, the crop and the camera, followed by the country picker.
 * Helpers at the end start the camera request and find a country row in the popup list. Other
 * helpers log in through WeChat, send a code and submit a phone, and write a single-colour PNG to
 * the cache dir. The other account tests call wechatLogin and picture. Each case calls
 * Backend.start() first, and closeAll destroys its screens afterwards.
 */
package com.evvalio.lvying.account;

import static com.evvalio.lvying.account.Acc.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.net.Urls;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.utils.StringUtils;
import com.evvalio.lvying.view.AlertPasswordActivity;
import com.evvalio.lvying.view.BindPhoneActivity;
import com.evvalio.lvying.view.EditPswActivity;
import com.evvalio.lvying.view.InfomationActivity;
import com.evvalio.lvying.view.NameEditActivity;
import com.evvalio.lvying.view.PersonInfoEditActivity;
import com.evvalio.lvying.view.SetPasswordActivity;
import com.evvalio.lvying.view.WxLoginActivity;
import com.example.thridlib.clipimage.ClipImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;

/** Jobs 5, 6 and 9: passwords and phone binding, the profile, the avatar and the country picker. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** A new WeChat account binds a phone, sets a password, changes it twice and changes the phone. */
    @Test
    public void passwordsAndPhone() {
        // An account created only through WeChat has no phone, so the profile shows it as unbound.
        wechatLogin("wx-" + System.nanoTime());
        PersonInfoEditActivity p = open(PersonInfoEditActivity.class);
        assertEquals("未绑定", text(p, R.id.tv_phone));

        click(p, R.id.layout_phone);
        BindPhoneActivity bind = open(BindPhoneActivity.class, started(BindPhoneActivity.class));
        assertEquals("绑定手机号", text(bind, R.id.tv_text));
        String phone = Backend.newPhone();
        // After a first phone is bound, the app starts SetPasswordActivity, which is consumed just
        // below.
        sendCodeAndSubmit(bind, phone);
        assertEquals("绑定手机成功", toast());
        SetPasswordActivity set = open(SetPasswordActivity.class, started(SetPasswordActivity.class));
        type(set, R.id.et_new_psw, "pw1111");
        click(set, R.id.btn_register);
        await(set::isFinishing);

        click(p, R.id.layout_psw);
        AlertPasswordActivity alert = open(AlertPasswordActivity.class, started(AlertPasswordActivity.class));
        type(alert, R.id.et_old_psw, "pw1111");
        type(alert, R.id.et_new_psw, "pw2222");
        click(alert, R.id.btn_register);
        await(alert::isFinishing);
        // The stored password is compared with StringUtils.md5 of the new one, the form in which
        // the user info keeps it.
        assertEquals(StringUtils.md5("pw2222"), users().getCurrentUserInfo().password);

        // EditPswActivity makes the same kind of change on another screen, here from pw2222 to
        // pw3333.
        EditPswActivity edit = open(EditPswActivity.class);
        type(edit, R.id.et_old_psw, "pw2222");
        type(edit, R.id.et_new_psw, "pw3333");
        click(edit, R.id.btn_sure);
        awaitToast("密码修改成功");

        p = open(PersonInfoEditActivity.class);
        assertEquals(phone, text(p, R.id.tv_phone));
        click(p, R.id.layout_phone);
        Intent change = started(BindPhoneActivity.class);
        // With a phone already bound, the profile starts the bind screen with isNewBind false. The
        // default of true makes a missing extra fail.
        assertFalse(change.getBooleanExtra("isNewBind", true));
        String phone2 = Backend.newPhone();
        sendCodeAndSubmit(open(BindPhoneActivity.class, change), phone2);
        assertEquals("更改手机成功", toast());
        assertEquals(phone2, users().getCurrentUserInfo().phone);

        // Logging in with the changed phone and the last password shows that both reached the
        // server.
        login(phone2, "pw3333");
        assertEquals(phone2, users().getCurrentUserInfo().phone);
    }

    /** Nickname and sex from the profile screen, city from the old screen; the mine tab shows them. */
    @Test
    public void profileSeenInMineTab() {
        newUser("pw1111");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_owner);
        // Tapping the head on the owner tab opens the profile editor.
        click(main, R.id.iv_head);
        PersonInfoEditActivity p = open(PersonInfoEditActivity.class, started(PersonInfoEditActivity.class));

        click(p, R.id.layout_name);
        NameEditActivity name = open(NameEditActivity.class, started(NameEditActivity.class));
        // The name screen opens with the current nickname already filled in.
        assertEquals(users().getCurrentUserInfo().name, text(name, R.id.et_name));
        type(name, R.id.et_name, "小旅行家");
        click(name, R.id.btn_ok);
        assertTrue(name.isFinishing());
        await(() -> "小旅行家".equals(users().getCurrentUserInfo().name));
        assertEquals("小旅行家", text(p, R.id.tv_name));

        click(p, R.id.layout_sex);
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the sex dialog is stored as sex 2 and shown as 女.
        sex.getListView().performItemClick(null, 1, 1);
        await(() -> users().getCurrentUserInfo().sex == 2);
        assertEquals("女", text(p, R.id.tv_sex));

        // InfomationActivity shows the same name and sex taken from the stored user.
        InfomationActivity info = open(InfomationActivity.class);
        assertEquals("小旅行家", text(info, R.id.et_name));
        assertEquals(R.id.rb_female, ((RadioGroup) info.findViewById(R.id.rg_sex)).getCheckedRadioButtonId());
        type(info, R.id.et_city, "苏州");
        click(info, R.id.btn_save);
        await(() -> "苏州".equals(users().getCurrentUserInfo().city));
        // Saving the city leaves the nickname unchanged.
        assertEquals("小旅行家", users().getCurrentUserInfo().name);

        MainActivity tab = open(MainActivity.class);
        click(tab, R.id.rb_owner);
        await(() -> "小旅行家".equals(text(tab, R.id.tv_name)));
        // The detail line joins sex and city with two spaces.
        assertEquals("女  苏州", text(tab, R.id.tv_detailed));
    }

    /** The avatar from the gallery, cropped 1:1, uploaded and saved; a cancelled camera does nothing. */
    @Test
    public void avatarAndCountry() throws Exception {
        newUser("pw1111");
        PersonInfoEditActivity p = open(PersonInfoEditActivity.class);

        click(p, R.id.layout_head);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 300 by 200 PNG comes back as the picked file.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(300, 200))));
        Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
        // The crop request asks for a 1:1 aspect and a width of at most 640 pixels.
        assertEquals(1, crop.getIntExtra(ClipImageActivity.EXTRA_ASPECT_X, 0));
        assertEquals(640, crop.getIntExtra(ClipImageActivity.EXTRA_MAX_WIDTH, 0));
        ClipImageActivity clip = open(ClipImageActivity.class, crop);
        // One idle pass, so the clip screen finishes loading before the confirm tap.
        await(() -> true);
        clip.findViewById(R.id.tv_clip_confirm).performClick();
        await(clip::isFinishing);
        Intent cropped = shadowOf(clip).getResultIntent();
        // The clip screen's result code and intent are delivered to the profile under the crop
        // request.
        shadowOf(p).receiveResult(crop, shadowOf(clip).getResultCode(), cropped);
        // The upload is done once the stored photo is a QINIU_HOST URL.
        await(() -> {
            String photo = users().getCurrentUserInfo().photo;
            return photo != null && photo.startsWith(Urls.QINIU_HOST);
        });
        // the cropped file is what the CDN serves
        try (InputStream in = new URL(users().getCurrentUserInfo().photo).openStream()) {
            // The bytes fetched from that URL equal the crop output file.
            assertArrayEquals(Files.readAllBytes(new File(cropped.getStringExtra(ClipImageActivity.EXTRA_OUTPUT)).toPath()),
                    in.readAllBytes());
        }

        // the camera writes through the FileProvider uri; the picture goes on to the crop
        byte[] shot = Files.readAllBytes(picture(80, 80).toPath());
        Intent camera = camera(p);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.evvalio.lvying.fileprovider", output.getAuthority());
        // the camera app writes the file the uri names (temp/ of the app's external files)
        Files.write(new File(p.getExternalFilesDir("temp"), output.getLastPathSegment()).toPath(), shot);
        // The data intent is null, because the picture is in the file the uri names.
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadowOf(p).getNextStartedActivityForResult().intent;
        // The crop input file holds the bytes that were written for the camera.
        assertArrayEquals(shot, Files.readAllBytes(new File(crop.getStringExtra(ClipImageActivity.EXTRA_INPUT)).toPath()));
        // a cancelled camera gives nothing
        shadowOf(p).receiveResult(camera(p), Activity.RESULT_CANCELED, null);
        // A cancelled camera is followed by no crop request.
        assertEquals(null, shadowOf(p).getNextStartedActivityForResult());

        ((View) regionRow(p, "日本").getParent()).performClick();
        await(() -> "日本".equals(users().getCurrentUserInfo().province));
        assertEquals("日本", text(p, R.id.tv_region));
        // the current country is highlighted
        assertEquals(p.getResources().getColor(R.color.colorAccent), regionRow(p, "日本").getCurrentTextColor());
        assertEquals(p.getResources().getColor(R.color.text_black_3), regionRow(p, "中国").getCurrentTextColor());
    }

    private static Intent camera(PersonInfoEditActivity p) {
        click(p, R.id.layout_head);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output is a content uri, not a file path.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        return camera;
    }

    /** Opens the country picker from the profile and returns the row of that country. */
    private static TextView regionRow(PersonInfoEditActivity p, String country) {
        click(p, R.id.layout_region);
        // Polls until the popup is showing and its list has an adapter.
        await(() -> list() != null && list().getAdapter() != null);
        RecyclerView list = list();
        // Measured at 1080 by 6000 so the country rows are laid out as children. A country that is
        // not among them fails with its name.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_country);
            if (country.equals(t.getText().toString())) return t;
        }
        throw new AssertionError(country);
    }

    private static RecyclerView list() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when there is no popup or it is hidden, so the await keeps polling.
        return w == null || !w.isShowing() ? null : w.getContentView().findViewById(R.id.recycleview);
    }

    static void wechatLogin(String code) {
        // Installs WeChat on every call so the SDK finds the app; callers pass a code that is
        // unique per account.
        installWeChat();
        WxLoginActivity a = open(WxLoginActivity.class);
        click(a, R.id.btn_wx_login);
        Intent req = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        wechatAnswers(code, req.getStringExtra("_wxapi_sendauth_req_state"));
        await(a::isFinishing);
    }

    private static void sendCodeAndSubmit(BindPhoneActivity b, String phone) {
        type(b, R.id.et_name, phone);
        click(b, R.id.tv_verify);
        awaitToast("发送成功");
        type(b, R.id.et_verify, Backend.verifyCode(phone));
        // The server's acceptance finishes the screen, so the finish is awaited.
        click(b, R.id.btn_register);
        await(b::isFinishing);
    }

    static File picture(int w, int h) throws Exception {
        // An ARGB_8888 bitmap filled with one colour is written as PNG into a temp file in the
        // cache dir. PNG is lossless, so the quality of 100 has no effect.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 140, 240));
        File f = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
