/*
 * Covers the mine tab: the profile with its field checks, the avatar from the gallery or the
 * camera, the password change, sign-out, the personal QR code, notices, help and the update check.
 * Each test signs in through mineTab, which waits for the profile name to load. information()
 * opens the profile screen and waits for the account id to appear. Server effects are read from
 * account(), the first seeded account, and server.requests counts the calls made.
 */
package cn.mivorio.house.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.views.MyPromptDialog;
import cn.mivorio.house.service.views.UploadOneImageDialog;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MineTabTest extends AppTestSupport {

    /**
     * layout2 switches to the mine tab, and the wait ensures the profile has loaded before tests
     * read it.
     */
    private MainActivity mineTab() {
        MainActivity main = signIn(PASSWORD);
        click(main, R.id.layout2);
        waitFor(() -> "张伟".equals(((TextView) main.findViewById(R.id.mine_name)).getText().toString()));
        return main;
    }

    /**
     * Reads the first seeded account straight from server.seed(), so assertions see exactly what
     * the app's requests wrote.
     */
    private JsonObject account() {
        return server.seed().getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    private InformationActivity information(MainActivity main) {
        click(main, R.id.mine_information);
        InformationActivity info = next(main, InformationActivity.class);
        waitFor(() -> "zhangwei".equals(((TextView) info.findViewById(R.id.information_id)).getText().toString()));
        return info;
    }


    @Test
    public void theProfileIsShownEditedAndKept() {
        MainActivity main = mineTab();
        InformationActivity info = information(main);
        assertEquals("张伟", text(info, R.id.information_name));
        type(info, R.id.information_name, "张伟明");
        click(info, R.id.information_sex_girl);
        type(info, R.id.information_qq, "12345678");
        type(info, R.id.information_email, "zhang@example.com");
        type(info, R.id.information_idno, "110101199001011234");
        click(info, R.id.cell_title_sure);
        waitFor(info::isFinishing);
        assertEquals("张伟明", account().get("realname").getAsString());
        // Selecting the girl option stores grender "2".
        assertEquals("2", account().get("grender").getAsString());
        assertEquals("zhang@example.com", account().get("email").getAsString());

        InformationActivity again = information(main);
        assertEquals("张伟明", text(again, R.id.information_name));
        assertEquals("12345678", text(again, R.id.information_qq));
        assertEquals("110101199001011234", text(again, R.id.information_idno));
        // On the reopened screen the girl radio shows R.mipmap.selected, proving the saved value
        // is read back.
        assertEquals(R.mipmap.selected, shadowOf(((ImageView) again.findViewById(R.id.information_sex_girl_radio)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyNameOrAMalformedEmailIsNotSent() {
        InformationActivity info = information(mineTab());
        // Both bad inputs must be rejected locally: the request count stays unchanged and the
        // screen stays open.
        int before = server.requests.get();
        type(info, R.id.information_name, "");
        click(info, R.id.cell_title_sure);
        assertEquals("请输入真实姓名", toast());
        type(info, R.id.information_name, "张伟");
        type(info, R.id.information_email, "zhang@");
        click(info, R.id.cell_title_sure);
        assertEquals("您输入正确的邮箱格式", toast());
        assertEquals(before, server.requests.get());
        assertFalse(info.isFinishing());
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraBecomesTheAvatar() throws Exception {
        MainActivity main = mineTab();
        InformationActivity info = information(main);
        click(info, R.id.information_header);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UploadOneImageDialog);
        ListView rows = dialog.findViewById(R.id.dialog_list_view);
        assertEquals("从相册中选图片", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_text_name)).getText().toString());
        shadowOf(rows).performItemClick(0);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 400x300 red PNG is written to the cache directory and returned as the picked image's
        // file URI.
        File picture = new File(info.getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = account().get("avatar").getAsString();
        // The stored avatar URL starts with the sample bucket prefix, and its file name must exist
        // in the fake store under sample-bucket/.
        assertTrue(avatar.startsWith("https://sample-bucket.storage.example/img_"));
        assertNotNull(server.file("sample-bucket/" + avatar.substring(avatar.lastIndexOf('/') + 1)));
        assertEquals(avatar, MyStaticData.head_avatar);

        // The camera, the host's part, writes its photo to the file behind EXTRA_OUTPUT.
        click(info, R.id.information_header);
        // Row 1 of the upload dialog chooses the camera.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view)).performItemClick(1);
        Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes the bitmap into the URI given as EXTRA_OUTPUT and then returns RESULT_OK
        // with null data, since the photo is read from that URI.
        try (OutputStream out = info.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Resetting toasts keeps the wait from matching the earlier success toast.
        ShadowToast.reset();
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(avatar, account().get("avatar").getAsString());
        avatar = account().get("avatar").getAsString();
        assertNotNull(server.file("sample-bucket/" + avatar.substring(avatar.lastIndexOf('/') + 1)));

        // Back ends the screen with result code 10783. Handing that result to the main screen with
        // the info intent makes its header load the new avatar URI.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(10783, shadowOf(info).getResultCode());
        shadowOf(main).receiveResult(info.getIntent(), 10783, null);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) main.findViewById(R.id.mine_header)).startsWith(avatar));
    }

    @Test
    public void thePasswordIsChangedAfterTheChecks() {
        InformationActivity info = information(mineTab());
        click(info, R.id.information_repassword);
        PasswordModifyActivity modify = next(info, PasswordModifyActivity.class);
        // Each row gives the current, new and repeated password plus the expected toast. The last
        // row passes the format checks but carries a wrong current password.
        String[][] cases = {
                {"", "abcdef", "abcdef", "请输入当前密码"},
                {PASSWORD, "", "abcdef", "请输入新密码"},
                {PASSWORD, "abc", "abcdef", "请输入正确的密码格式。新密码不少于6位。"},
                {PASSWORD, "abcdef", "", "请再次输入新密码"},
                {PASSWORD, "abcdef", "abcdeg", "两个输入的密码不相符"},
                {"000000", "abcdef", "abcdef", "当前密码错误"}};
        for (String[] c : cases) {
            type(modify, R.id.password_modify_old, c[0]);
            type(modify, R.id.password_modify_new, c[1]);
            type(modify, R.id.password_modify_repeat, c[2]);
            click(modify, R.id.password_modify_button);
            assertEquals(c[3], toast());
        }
        // The new and repeat fields still hold "abcdef" from the last case, so only the current
        // password is retyped.
        type(modify, R.id.password_modify_old, PASSWORD);
        click(modify, R.id.password_modify_button);
        assertEquals("修改成功", toast());
        assertTrue(modify.isFinishing());

        // Confirms that after the change only the new password signs in.
        assertOnlyThisPasswordSignsIn("abcdef");
    }

    @Test
    public void signingOutClearsTheTokenAndBackLeavesTheApp() {
        MainActivity main = mineTab();
        InformationActivity info = information(main);
        // Quitting sets the access token to an empty string and starts the login screen with
        // FLAG_ACTIVITY_CLEAR_TOP.
        click(info, R.id.information_quit);
        assertEquals("", MyStaticData.access_token);
        Intent login = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Back on a freshly opened login screen finishes both that screen and the earlier main
        // screen.
        LoginActivity screen = openApp();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void myQrCodeCarriesMyNameAndMobile() throws Exception {
        MainActivity main = mineTab();
        click(main, R.id.mine_qcode);
        MyQcodeActivity qcode = next(main, MyQcodeActivity.class);
        ImageView icon = qcode.findViewById(R.id.my_qcode_icon);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The pixels are copied into an int array for the ZXing RGBLuminanceSource. The decoded
        // text is JSON with an addType and an info object holding the name and mobile.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        JsonObject json = JsonParser.parseString(decoded).getAsJsonObject();
        assertEquals("service", json.get("addType").getAsString());
        assertEquals("张伟", json.getAsJsonObject("info").get("realname").getAsString());
        assertEquals(MOBILE, json.getAsJsonObject("info").get("mobile").getAsString());
    }

    @Test
    public void messagesOpenAsTextOrAsAPage() {
        MainActivity main = mineTab();
        click(main, R.id.mine_notice);
        NoticeListActivity list = next(main, NoticeListActivity.class);
        ListView rows = list.findViewById(R.id.notice_list);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // Notice row 0 opens as plain text, and row 1 loads its page into a WebView.
        shadowOf(rows).performItemClick(0);
        NoticeActivity text = next(list, NoticeActivity.class);
        assertEquals("系统维护通知", text(text, R.id.cell_title_name));
        assertTrue(text(text, R.id.notice_content).startsWith("本周六凌晨2点"));
        shadowOf(rows).performItemClick(1);
        NoticeActivity page = next(list, NoticeActivity.class);
        assertEquals("http://content.service.example/guide.html", shadowOf((WebView) page.findViewById(R.id.notice_web)).getLastLoadedUrl());
    }

    @Test
    public void helpAboutAndTheUpdateCheck() {
        MainActivity main = mineTab();
        click(main, R.id.mine_helper);
        HelperActivity helper = next(main, HelperActivity.class);
        assertEquals(MyUrl.readme_url, shadowOf((WebView) helper.findViewById(R.id.web_content)).getLastLoadedUrl());
        click(main, R.id.mine_about);
        next(main, AboutAdminActivity.class);
        // The seeded version matches the app, so the first check only shows a toast. Raising the
        // seed to 1.1.0 makes the next check show an update prompt.
        click(main, R.id.mine_version);
        assertEquals("已经是最新版本", toast());
        server.seed().getAsJsonObject("version").addProperty("version", "1.1.0");
        click(main, R.id.mine_version);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyPromptDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
