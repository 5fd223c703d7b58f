/*
 * Checks the main screen's tab bar and the home page. Clicking each tab must put its fragment into
 * fl_content, give its icon the drawable listed for it and give its label the highlight color,
 * while the next tab's label stays gray. The home-page test swipes the ViewFlipper carousel with
 * synthetic touch events and checks the login and free-course buttons, including the toast once
 * logged in.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalmevik.activity.FreeCourseActivity;
import com.dalmevik.activity.LoginActivity;
import com.dalmevik.activity.MainActivity;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.fragment.CourseFragment;
import com.dalmevik.fragment.DownloadFragment;
import com.dalmevik.fragment.HomePageFragment;
import com.dalmevik.fragment.LessonFragment;
import com.dalmevik.fragment.SettingFragment;

import org.junit.Test;

public class MainScreenTest extends AppHarness {

	@Test
	public void eachTabShowsItsFragmentAndMarksItsIconAndLabel() throws Exception {
		MainActivity main = startApp();
		// Each row lists the tab, its icon, its label and the drawable the icon must show after
		// the click. Home opens first, so the order starts away from it and ends on it, making
		// every click a real switch.
		int[][] tabs = {
				{ R.id.channel_course, R.id.img_course, R.id.textView_course, R.drawable.icon_4_n },
				{ R.id.channel_setting, R.id.img_setting, R.id.textView_setting, R.drawable.icon_5_n },
				{ R.id.channel_lesson, R.id.img_lesson, R.id.textView_lesson, R.drawable.icon_2_n },
				{ R.id.channel_download, R.id.img_download, R.id.textView_download, R.drawable.icon_3_n },
				{ R.id.channel_home, R.id.img_home, R.id.textView_home, R.drawable.icon_1_n } };
		Class<?>[] fragments = { CourseFragment.class, SettingFragment.class, LessonFragment.class,
				DownloadFragment.class, HomePageFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i][0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
			assertEquals(fragments[i], shown.getClass());
			ImageView icon = (ImageView) main.findViewById(tabs[i][1]);
			assertEquals(tabs[i][3], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(Color.rgb(0, 93, 142), ((TextView) main.findViewById(tabs[i][2])).getCurrentTextColor());
			// The next row's label must be gray, wrapping for the last tab: at i=4 it checks row
			// 0, the course label.
			int other = tabs[(i + 1) % tabs.length][2];
			assertEquals(Color.rgb(51, 51, 51), ((TextView) main.findViewById(other)).getCurrentTextColor());
		}
	}

	/**
	 * A down, a move through the midpoint and an up at y=50, 10 ms apart, form one quick
	 * horizontal drag across the flipper.
	 */
	private static void swipe(ViewFlipper flipper, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void homePageCarouselSwipesAndButtons() throws Exception {
		MainActivity main = startApp();
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.viewflipper);
		assertEquals(3, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());
		// A right-to-left swipe advances from 0 to 1; two left-to-right swipes then go 1 to 0 and
		// wrap from 0 to the last child, 2.
		swipe(flipper, 300, 100);
		assertEquals(1, flipper.getDisplayedChild());
		swipe(flipper, 100, 300);
		swipe(flipper, 100, 300);
		assertEquals(2, flipper.getDisplayedChild());

		main.findViewById(R.id.home_login_btn).performClick();
		assertNotNull(waitStarted(LoginActivity.class));
		main.findViewById(R.id.freeCourse).performClick();
		assertNotNull(waitStarted(FreeCourseActivity.class));
		// With the login flag set by hand, the login button only toasts and starts nothing.
		ApplicationData.getInstance().setmIsLogin(true);
		main.findViewById(R.id.home_login_btn).performClick();
		assertEquals("您已经登陆了", toast());
		assertTrue(lastStarted() == null);
	}
}
