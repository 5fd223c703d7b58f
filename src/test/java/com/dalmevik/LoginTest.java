/*
 * Tests login, rights, heartbeat, logout and password change against the local course server.
 * Logins and password changes go through the real activities, and replies arrive later, so the
 * tests poll ApplicationData, the latest toast or the activity's finishing state through small
 * waitFor helpers. student1's rights cover only ENGLISH; student2's larger rights file must land
 * in full in Right.cfg. Tests without startServer check the paths that must work, or fail visibly,
 * with no server.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.dalmevik.activity.ChangepwdActivity;
import com.dalmevik.activity.LoginActivity;
import com.dalmevik.activity.MainActivity;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.network.NetService;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppHarness {
	/**
	 * Rights paths use backslashes as separators; ENGLISH is granted to student1, and GEOMETRY
	 * only to student2.
	 */
	private static final String ENGLISH = "英语\\听力\\第一单元\\对话.mp3";
	private static final String GEOMETRY = "数学\\初中数学\\几何\\三角形.mp4";

	/**
	 * Rights are filled in some time after the login reply, so the test waits for the path to be
	 * granted rather than checking once.
	 */
	private static void waitForRight(final String path) throws Exception {
		waitFor("rights", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ApplicationData.getInstance().hasRight(path);
			}
		});
	}

	/**
	 * Login replies arrive later, so the latest toast is polled until it reads the text.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	@Test
	public void loginGetsRightsOverTheSocket() throws Exception {
		startServer();
		startApp();
		login("student1", "123456");
		waitForToast("登陆成功");
		assertTrue(ApplicationData.getInstance().getmIsLogin());
		// A successful login remembers the account in the settings preferences.
		assertEquals("student1", RuntimeEnvironment.getApplication()
				.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("account", ""));
		assertNotNull(waitStarted(MainActivity.class));
		waitForRight(ENGLISH);
		// Holding ENGLISH but not GEOMETRY shows that rights are checked per path.
		assertFalse(ApplicationData.getInstance().hasRight(GEOMETRY));
	}

	@Test
	public void longRightsComeOverHttp() throws Exception {
		startServer();
		startApp();
		login("student2", "654321");
		waitForRight(GEOMETRY);
		// Right.cfg in the app data folder must hold the whole rights file, checked by its length
		// against the served copy.
		assertEquals(new File(WWW, "XHKZRight/student2.right").length(),
				new File(ApplicationData.getInstance().getAppDataPath(), "Right.cfg").length());
	}

	@Test
	public void anIdleLoggedInClientSendsItsHeartbeat() throws Exception {
		startServer();
		startApp();
		loginAndWait("student1", "123456");
		// The server counts each heartbeat in alives; one is enough, so the test only waits for
		// the first to arrive while the client is idle.
		waitFor("heartbeat", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.alives > 0;
			}
		});
	}

	@Test
	public void unknownAccountAndWrongPasswordAreRefused() throws Exception {
		startServer();
		startApp();
		// The server answers an unknown account with ERROR_USER and a wrong password with
		// ERROR_PWD; each gets its own toast, and the second login starts after the first refusal
		// is shown.
		login("nobody", "123456");
		waitForToast("账号不存在");
		login("student1", "1234567");
		waitForToast("密码错误");
		assertFalse(ApplicationData.getInstance().getmIsLogin());
	}

	@Test
	public void inputChecksSendNothing() throws Exception {
		startApp();
		login("", "123456");
		assertEquals("账号不能为空", toast());
		login("stu dent", "123456");
		assertEquals("账号格式不对", toast());
		login("student1", "123");
		assertEquals("密码格式不对", toast());
		assertFalse(NetService.getInstance().isConnected());
	}

	@Test
	public void noServerShowsTheAlert() throws Exception {
		startApp();
		// With no server the connection fails, and the app shows an alert whose message is polled
		// for.
		login("student1", "123456");
		waitFor("alert", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && "服务器连接异常".equals(shadowOf(dialog).getMessage().toString());
			}
		});
	}

	@Test
	public void settingsOpenChangePasswordAndLogOut() throws Exception {
		startServer();
		MainActivity main = startApp();
		loginAndWait("student1", "123456");
		main.findViewById(R.id.channel_setting).performClick();
		// The settings tab is committed on the main looper before its buttons are looked up.
		shadowOf(main.getMainLooper()).idle();
		main.findViewById(R.id.setting_login).performClick();
		assertEquals("您已经登陆了", toast());
		main.findViewById(R.id.setting_pwd).performClick();
		assertNotNull(waitStarted(ChangepwdActivity.class));
		// Logout must clear the login flag and close the socket; after it the login button opens
		// LoginActivity instead of toasting.
		main.findViewById(R.id.setting_logout).performClick();
		assertFalse(ApplicationData.getInstance().getmIsLogin());
		assertFalse(NetService.getInstance().isConnected());
		main.findViewById(R.id.setting_login).performClick();
		assertNotNull(waitStarted(LoginActivity.class));
	}

	@Test
	public void changedPasswordWorksAtTheNextLogin() throws Exception {
		startServer();
		startApp();
		// A new password under six characters is refused in the activity with a toast.
		changePassword("student1", "123456", "12345");
		assertEquals("密码格式错误，长度不能小于6位", toast());
		// The activity finishes when the change is answered, so waiting for it to finish waits for
		// the server to store the new password.
		waitFinishing(changePassword("student1", "123456", "abcdef"));
		login("student1", "123456");
		// The old password is now refused.
		waitForToast("密码错误");
		loginAndWait("student1", "abcdef");
		// 24 GBK bytes: the 16-byte field takes the first 16, at the change and at each login
		waitFinishing(changePassword("student1", "abcdef", "密码密码密码密码密码密码"));
		// Resets the flag set by the previous login, so the login below has to set it again.
		ApplicationData.getInstance().setmIsLogin(false);
		loginAndWait("student1", "密码密码密码密码密码密码");
	}

	/**
	 * Builds a fresh ChangepwdActivity, fills the account and both passwords, presses confirm, and
	 * returns the activity so callers can wait for it to finish.
	 */
	private static ChangepwdActivity changePassword(String account, String oldPassword, String newPassword) {
		ChangepwdActivity activity = Robolectric.buildActivity(ChangepwdActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.account)).setText(account);
		((EditText) activity.findViewById(R.id.oldpassword)).setText(oldPassword);
		((EditText) activity.findViewById(R.id.newpassword)).setText(newPassword);
		activity.findViewById(R.id.confirm).performClick();
		return activity;
	}

	private static void waitFinishing(final ChangepwdActivity activity) throws Exception {
		waitFor("the reply", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}
}
