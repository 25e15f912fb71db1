/*
 * Robolectric tests of the login fragment on the radio4 tab. They cover a good login, a wrong
 * password, the login button's enabled state, the clear, show-password and forgot-password
 * controls, and the register and settings pages while logged out. setUp clears the login, opens
 * MainActivity, clicks radio4 and expects FrgMineLogin in R.id.content. A good login replaces it
 * with FrgMineMgr and saves the server's answer through SPData, while a wrong password leaves the
 * fragment, ZouniApp's user and SPData as they were.
 */
package com.android.zouni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.zouni.common.Config;
import com.android.zouni.common.SPData;
import com.android.zouni.json.LoginUser;
import com.android.zouni.ui.ActivityUserProtocol;
import com.android.zouni.ui.ActivityWeb;
import com.android.zouni.ui.FrgMineLogin;
import com.android.zouni.ui.FrgMineMgr;
import com.android.zouni.ui.MainActivity;
import com.android.zouni.ui.MineSettingActivity;
import com.android.zouni.ui.ZouniApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MainActivity mMain;

    @Before
    public void setUp() {
        AppHarness.startServers();
        ZouniApp.setLoginUser(null, null);
        mMain = Robolectric.setupActivity(MainActivity.class);
        mMain.findViewById(R.id.radio4).performClick();
        // Runs the posted fragment transaction, so content() returns the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof FrgMineLogin);
    }

    private Object content() {
        return mMain.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private EditText field(int id) {
        return (EditText) mMain.findViewById(id);
    }

    private static String url(Activity screen) {
        // Robolectric's WebView records the last URL given to it instead of loading it.
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private void login(String user, String pwd) {
        field(R.id.userText).setText(user);
        field(R.id.pwdText).setText(pwd);
        // Puts the activity's focus on the password field, as after typing it, before the click.
        shadowOf(mMain).setCurrentFocus(field(R.id.pwdText));
        mMain.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void goodLoginSavesTheUserAndOpensTheMinePage() throws Exception {
        login("zouni", "zouni123");
        AppHarness.waitUntil("mine page", new Callable<Boolean>() {
            public Boolean call() {
                return content() instanceof FrgMineMgr;
            }
        });
        assertTrue(ShadowToast.showedToast("登录成功"));
        // ZouniApp's token equals the refresh token in the saved value, which ties the saved value
        // to this login's answer.
        assertEquals(ZouniApp.getToken(),
                LoginUser.objectFromData(new SPData().getValue()).getData().getRefreshToken());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        login("zouni", "wrong");
        // The toast shows the server's message.
        AppHarness.waitForToast("用户名或密码错误");
        // An extra looper run, so no pending fragment change is left before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof FrgMineLogin);
        assertNull(ZouniApp.getLoginUser());
        // Nothing is saved on a failed login.
        assertNull(new SPData().getValue());
    }

    @Test
    public void loginButtonNeedsBothFields() throws Exception {
        View btn = mMain.findViewById(R.id.loginBtn);
        btn.performClick();
        // Clicking with both fields empty toasts the empty-fields message.
        AppHarness.waitForToast(AppHarness.string(R.string.user_pwd_null));
        field(R.id.userText).setText("zouni");
        // The button is enabled only while both fields have text: user name only gives disabled,
        // both give enabled, and clearing the user name disables it again.
        assertFalse(btn.isEnabled());
        field(R.id.pwdText).setText("x");
        assertTrue(btn.isEnabled());
        field(R.id.userText).setText("");
        assertFalse(btn.isEnabled());
    }

    @Test
    public void deleteShowPasswordAndForgotPassword() throws Exception {
        field(R.id.userText).setText("zouni");
        mMain.findViewById(R.id.deleteBtn).performClick();
        assertEquals("", field(R.id.userText).getText().toString());

        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // The password starts hidden, and each showPwdBtn click switches between the hidden and
        // visible password types.
        assertEquals(hidden, field(R.id.pwdText).getInputType());
        mMain.findViewById(R.id.showPwdBtn).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field(R.id.pwdText).getInputType());
        mMain.findViewById(R.id.showPwdBtn).performClick();
        assertEquals(hidden, field(R.id.pwdText).getInputType());

        // The forgot-password link only shows a toast.
        mMain.findViewById(R.id.fetchPassword).performClick();
        AppHarness.waitForToast("\u5fd8\u8bb0\u5bc6\u7801");
    }

    @Test
    public void registerPageWithProtocolAndSettingsWithoutExit() {
        mMain.findViewById(R.id.registUser).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Config.TYPE_REGISTER, intent.getIntExtra(Config.KEY_TYPE, 0));
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
        assertEquals(AppHarness.ROOT + "register", url(web));
        View protocol = web.findViewById(R.id.protocol);
        // The register page shows the protocol link, which opens ActivityUserProtocol.
        assertEquals(View.VISIBLE, protocol.getVisibility());
        protocol.performClick();
        intent = shadowOf(web).getNextStartedActivity();
        assertEquals(ActivityUserProtocol.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ActivityUserProtocol.class, intent).setup().get();
        assertEquals(AppHarness.ROOT + "register/protocol", url(page));

        // While logged out, settings open with TYPE_LOGIN_NO, and the next assertion checks that
        // the exit row is not visible.
        mMain.findViewById(R.id.settingIv).performClick();
        intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Config.TYPE_LOGIN_NO, intent.getIntExtra(Config.KEY_TYPE, 0));
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class, intent).setup().get();
        assertTrue(settings.findViewById(R.id.exit).getVisibility() != View.VISIBLE);
    }
}
