/*
 * Drives the registration, terms and password-reset screens through Robolectric, starting from the
 * login screen, by typing into fields and clicking buttons. It then checks toasts, started
 * activities, the web view's URL, the SMS codes kept by server and its request count. The sign-up
 * and reset flows read the last code sent to a mobile from server, so the send-code click has to
 * come before that read. In the refusal test, every row types all five fields again, because
 * values stay in the fields between clicks.
 */
package cn.mivorio.house.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;

import org.junit.Test;

import java.time.Duration;

public class RegisterAndResetTest extends AppTestSupport {
    /**
     * Must not match an existing account, or sign-up could not reach MainActivity.
     */
    private static final String NEW_MOBILE = "13900139000";

    @Test
    public void registeringWithTheSentCodeSignsIn() {
        RegistActivity regist = next(clickOn(openApp(), R.id.login_regist), RegistActivity.class);
        type(regist, R.id.regist_phone, NEW_MOBILE);
        click(regist, R.id.regist_code_button);
        TextView codeButton = regist.findViewById(R.id.regist_code_button);
        // waitFor polls until the button shows 60s. Idling the main looper by one second must then
        // step it to 59s and grey it.
        waitFor(() -> "60s".equals(codeButton.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", codeButton.getText().toString());
        assertEquals(regist.getColor(R.color.main_gray_text), codeButton.getCurrentTextColor());
        // Sixty more seconds take the countdown past zero, 61 seconds in all, and the button must
        // show its original label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", codeButton.getText().toString());

        // Reads the code that server kept for NEW_MOBILE from the send-code click above; typing it
        // is what lets the code check pass.
        type(regist, R.id.regist_code, server.lastSmsCode(NEW_MOBILE));
        type(regist, R.id.regist_name, "李强");
        type(regist, R.id.regist_password, "abcdef");
        type(regist, R.id.regist_password_more, "abcdef");
        click(regist, R.id.regist_button);
        next(regist, MainActivity.class);
        // A non-empty token once MainActivity is open shows that registering also signed the user
        // in.
        assertFalse(MyStaticData.access_token.isEmpty());
    }

    @Test
    public void registrationRefusesEachMissingFieldAndAWrongCode() {
        RegistActivity regist = next(clickOn(openApp(), R.id.login_regist), RegistActivity.class);
        // Columns are phone, code, name, password, repeat and expected toast. Each row breaks one
        // rule and leaves the other fields valid, e.g. "139" is too short for a mobile and "abc"
        // is under six characters.
        String[][] cases = {
                {"", "1", "n", "abcdef", "abcdef", "请输入手机号码"},
                {"139", "1", "n", "abcdef", "abcdef", "请输入正确的手机号码。"},
                {NEW_MOBILE, "", "n", "abcdef", "abcdef", "请输入手机验证码"},
                {NEW_MOBILE, "1", "", "abcdef", "abcdef", "请输入姓名"},
                {NEW_MOBILE, "1", "n", "", "abcdef", "请输入密码"},
                {NEW_MOBILE, "1", "n", "abc", "abcdef", "请输入正确的密码格式。密码不少于6位。"},
                {NEW_MOBILE, "1", "n", "abcdef", "", "请再次确认密码"},
                {NEW_MOBILE, "1", "n", "abcdef", "abcdeg", "两次输入的密码不相符，请重新输入"}};
        // Field ids in the same order as the first five columns of each row.
        int[] fields = {R.id.regist_phone, R.id.regist_code, R.id.regist_name, R.id.regist_password, R.id.regist_password_more};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                type(regist, fields[i], c[i]);
            }
            click(regist, R.id.regist_button);
            assertEquals(c[5], toast());
        }
        // requests must still be 0, so none of the eight refusals sent anything to the server.
        assertEquals(0, server.requests.get());
        // The last row left the repeat mismatched, so it is set back to abcdef. No code was sent
        // for NEW_MOBILE in this test, so only the server's code check can fail.
        type(regist, R.id.regist_password_more, "abcdef");
        type(regist, R.id.regist_code, "000000");
        click(regist, R.id.regist_button);
        assertEquals("验证码错误", toast());
        // A refused registration must start no activity.
        assertNull(shadowOf(regist).getNextStartedActivity());
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() {
        RegistActivity regist = next(clickOn(openApp(), R.id.login_regist), RegistActivity.class);
        // The agreement link on the registration screen must open HelperActivity titled with the
        // terms.
        HelperActivity terms = next(clickOn(regist, R.id.regist_agreement), HelperActivity.class);
        assertEquals("服务条款", ((TextView) terms.findViewById(R.id.cell_title_name)).getText().toString());
        // The web view must have loaded exactly MyUrl.tos_url.
        assertEquals(MyUrl.tos_url, shadowOf((android.webkit.WebView) terms.findViewById(R.id.web_content)).getLastLoadedUrl());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSentCode() {
        LoginActivity login = openApp();
        PhoneVerifyActivity verify = next(clickOn(login, R.id.login_forget), PhoneVerifyActivity.class);
        type(verify, R.id.phone_verify_phone, MOBILE);
        click(verify, R.id.phone_verify_code_button);
        // The toast confirms the send-code request succeeded before the code is read from server.
        assertEquals("发送成功", toast());
        type(verify, R.id.phone_verify_code, server.lastSmsCode(MOBILE));
        click(verify, R.id.phone_verify_button);
        PasswordResetActivity reset = next(verify, PasswordResetActivity.class);

        // A mismatched repeat must be refused, and both password fields must be cleared, which is
        // why they are typed again below.
        type(reset, R.id.reset_password_new, "abcdef");
        type(reset, R.id.reset_password_repeat, "abcdeg");
        click(reset, R.id.reset_password_button);
        assertEquals("两次输入的密码不相符，请重新输入", toast());
        assertEquals("", ((EditText) reset.findViewById(R.id.reset_password_new)).getText().toString());
        assertEquals("", ((EditText) reset.findViewById(R.id.reset_password_repeat)).getText().toString());

        type(reset, R.id.reset_password_new, "abcdef");
        type(reset, R.id.reset_password_repeat, "abcdef");
        click(reset, R.id.reset_password_button);
        assertEquals("设定成功", toast());
        // A successful reset must go back by starting LoginActivity.
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertNotNull(back);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        // Hands the new password to the inherited assertOnlyThisPasswordSignsIn, so the reset must
        // have changed the account that sign-in uses.
        assertOnlyThisPasswordSignsIn("abcdef");
    }

    /**
     * Clicks and returns the same activity, so the click can be written inline as the first
     * argument of next.
     */
    private static <T extends android.app.Activity> T clickOn(T activity, int id) {
        click(activity, id);
        return activity;
    }
}
