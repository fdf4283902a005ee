package com.solvolin.t.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		Jobs.reset();
	}

	private LoginActivity loginScreen(String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(phone);
		login.findViewById(R.id.smscode).performClick();
		Jobs.waitFor(() -> Backend.smsCode(phone) != null);
		return login;
	}

	@Test
	public void logInWithTheSmsCode() {
		LoginActivity login = loginScreen("13800000001");
		((EditText) login.findViewById(R.id.code)).setText(Backend.smsCode("13800000001"));
		login.findViewById(R.id.submit).performClick();
		Jobs.waitFor(login::isFinishing);
		assertTrue(App.IsLogin());
		assertEquals("13800000001", Preferences.getUser().getPhone());
		assertEquals("101", GlobalUser.getUser().getId());
	}

	@Test
	public void wrongCodeIsRefused() {
		LoginActivity login = loginScreen("13800000002");
		((EditText) login.findViewById(R.id.code)).setText("0");
		login.findViewById(R.id.submit).performClick();
		Jobs.waitForToast("登录失败！");
		assertFalse(login.isFinishing());
		assertNull(Preferences.getUser());
	}
}
