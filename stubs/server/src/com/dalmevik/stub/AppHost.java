/*
 * Runs WelcomeActivity, idles the main looper every 10 ms for up to 60 s until it starts an
 * activity, then builds MainActivity from that intent and prints each view whose id is an app
 * resource, with package id 0x7f.
 */
package com.dalmevik.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmevik.activity.MainActivity;
import com.dalmevik.activity.WelcomeActivity;
import com.dalmevik.bean.ApplicationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for the Android device: starts WelcomeActivity under Robolectric, runs the main looper
 * until WelcomeActivity opens MainActivity, then prints what MainActivity shows.
 * Run with: mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws InterruptedException {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = null;
		long end = System.currentTimeMillis() + 60000;
		while (next == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(welcome).getNextStartedActivity();
			Thread.sleep(10);
		}
		if (next == null) {
			throw new AssertionError("WelcomeActivity did not open MainActivity");
		}
		System.out.println("client version " + ApplicationData.clientVersion + ", free paths "
				+ ApplicationData.getInstance().freePath);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(main.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		String id = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
