/*
 * Starts the app under Robolectric and checks the launcher entry, then sign-in with its stored
 * token and mobile, then local and server-side refusals. It also checks the two bottom tabs and
 * the version check that follows sign-in. The version tests change the server seed before signing
 * in, then wait for the request count or the prompt dialog, because the answer arrives
 * asynchronously. Accepting the update starts DownloadService with a download URL. The test then
 * runs that service itself and waits for the installer intent.
 */
package cn.mivorio.house.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.mivorio.house.service.services.DownloadService;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.views.MyPromptDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class StartAndSignInTest extends AppTestSupport {

    @Test
    public void theAppStartsOnTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent must point at LoginActivity, the screen openApp then shows.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = openApp();
        assertEquals("登录", ((TextView) login.findViewById(R.id.cell_title_name)).getText().toString());
    }

    @Test
    public void signingInKeepsTheTokenAndShowsTheHomeTab() {
        MainActivity main = signIn(PASSWORD);
        assertFalse(MyStaticData.access_token.isEmpty());
        // Token and mobile must also be written to the oolock_service_data preferences (mode 0),
        // so the value in memory and the one on disk agree.
        assertEquals(MyStaticData.access_token, main.getSharedPreferences("oolock_service_data", 0).getString("access_token", ""));
        assertEquals(MOBILE, main.getSharedPreferences("oolock_service_data", 0).getString("mobile", ""));
        // Right after sign-in, the home fragment is shown and the second one is hidden.
        assertTrue(main.findViewById(R.id.main_fragment1).isShown());
        assertFalse(main.findViewById(R.id.main_fragment2).isShown());
    }

    @Test
    public void badInputIsRefusedLocallyAndAWrongPasswordByTheServer() {
        LoginActivity login = openApp();
        // Rows are username, password and expected toast. 1380013800 has ten digits, and 12345 is
        // one character short of the six-character minimum.
        String[][] cases = {
                {"", PASSWORD, "请输入手机号码"},
                {"1380013800", PASSWORD, "请输入正确的手机号码。"},
                {MOBILE, "", "请输入密码"},
                {MOBILE, "12345", "请输入正确的密码格式。密码不少于6位。"}};
        for (String[] c : cases) {
            type(login, R.id.login_username, c[0]);
            type(login, R.id.login_password, c[1]);
            click(login, R.id.login_button);
            assertEquals(c[2], toast());
        }
        // requests must still be 0, so none of the four rows reached the server.
        assertEquals(0, server.requests.get());
        type(login, R.id.login_username, MOBILE);
        // A well-formed but wrong password passes the local checks, so this refusal must come from
        // the server. No activity may start and the token must stay empty.
        type(login, R.id.login_password, "654321");
        click(login, R.id.login_button);
        assertEquals("手机号码或密码错误", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", MyStaticData.access_token);
    }

    @Test
    public void theTabsSwitchWithTheirIconsAndColours() {
        MainActivity main = signIn(PASSWORD);
        TextView home = main.findViewById(R.id.text1);
        TextView mine = main.findViewById(R.id.text2);
        click(main, R.id.layout2);
        assertTrue(main.findViewById(R.id.main_fragment2).isShown());
        assertFalse(main.findViewById(R.id.main_fragment1).isShown());
        assertEquals(main.getColor(R.color.tab_text_press), mine.getCurrentTextColor());
        assertEquals(main.getColor(R.color.tab_text_normal), home.getCurrentTextColor());
        // The second tab's icon is checked by the resource id its drawable was made from: the
        // pressed icon after selecting it, the normal one after going back.
        assertEquals(R.mipmap.tab2_press_icon, shadowOf(((android.widget.ImageView) main.findViewById(R.id.image2)).getDrawable()).getCreatedFromResId());
        click(main, R.id.layout1);
        assertTrue(main.findViewById(R.id.main_fragment1).isShown());
        assertEquals(main.getColor(R.color.tab_text_press), home.getCurrentTextColor());
        assertEquals(R.mipmap.tab2_normal_icon, shadowOf(((android.widget.ImageView) main.findViewById(R.id.image2)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSameVersionShowsNoUpdateDialog() {
        signIn(PASSWORD);
        // Waits until at least two requests have reached the server, then runs pending main-thread
        // work, so any dialog from their answers would already be shown.
        waitFor(() -> server.requests.get() >= 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MyPromptDialog));
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedForTheInstaller() {
        // Setting the seeded version to 1.0.1 before sign-in is what the prompt depends on; the
        // test above leaves the seed alone and expects no dialog.
        server.seed().getAsJsonObject("version").addProperty("version", "1.0.1");
        MainActivity main = signIn(PASSWORD);
        // The dialog appears only after the version answer arrives, so the test polls for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyPromptDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.dialog_prompt_content)).getText().toString().trim());
        dialog.findViewById(R.id.dialog_prompt_sure_button).performClick();
        Intent download = shadowOf(main).getNextStartedService();
        assertNotNull(download);
        // The service intent must carry the server base plus files/service.apk as download_url.
        assertEquals(server.base() + "files/service.apk", download.getStringExtra("download_url"));

        // Robolectric records started services without running them, so the test builds
        // DownloadService from that intent and calls onStartCommand itself.
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
        Intent[] install = new Intent[1];
        // The download finishes on another thread. The loop keeps the first activity the
        // application starts, which must be the installer's view intent.
        waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The saved APK must exist with content under the app's external xitong folder.
        File apk = new File(service.getExternalFilesDir("xitong"), "yugong_service.apk");
        assertTrue(apk.length() > 0);
    }
}
