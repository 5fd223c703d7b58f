/*
 * Hosts a five-tab bottom bar that swaps a new fragment into the fl_content container each time a
 * tab is clicked. onCreate inflates the layout, findView collects each tab's container, icon and
 * label, and init attaches the click listeners and then clicks the home tab so a first fragment
 * appears. Each listener replaces the current fragment, disables its own tab through setButton and
 * recolors the bar through setStatus with its own index. The menu key opens a popup window
 * anchored to the bottom bar.
 */
package com.dalmevik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmevik.R;
import com.dalmevik.fragment.CourseFragment;
import com.dalmevik.fragment.DownloadFragment;
import com.dalmevik.fragment.HomePageFragment;
import com.dalmevik.fragment.LessonFragment;
import com.dalmevik.fragment.SettingFragment;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FragmentActivity{
	public static final String TAG = "MainActivity";
	
	public static String TAG_HOME = "home";
	public static String TAG_COURSE = "course";
	public static String TAG_LESSON = "lesson";
	public static String TAG_DOWNLOAD = "download";
	public static String TAG_SETTING = "setting";
	/**
	 * Set to this activity in onCreate so other classes can reach a Context; each new instance
	 * overwrites it.
	 */
	public static  Context mainContext;
	
	private LinearLayout bottomBarGroup;
	private LinearLayout mHome,mSetting,mCourse,mLesson,mDownload;
	private View mPopView;
	private PopupWindow mPopupWindow;
	
	/**
	 * The tab that is currently disabled because it is selected; null until the first click.
	 */
	private View currentButton  ;
	/**
	 * Both arrays share one index order: 0 home, 1 course, 2 setting, 3 lesson, 4 download. These
	 * are the same indices the listeners pass to setStatus.
	 */
	private ImageView[] mChannelImageView = new ImageView[5];
	private TextView[] mChannelTextView = new TextView[5];
	/**
	 * Maps each tab's resource id to its container view; it is filled in findView.
	 */
	private Map<Integer, View> map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If the superclass restore throws, the app's launch activity is started again with
		// FLAG_ACTIVITY_CLEAR_TOP, and this instance finishes without a layout.
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mStartActivity);
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		mainContext = this;
		// The map must exist before findView runs, because findView puts into it.
		map = new HashMap<Integer, View>();
		findView();
		init();
	}
	
	
	private void findView(){
		bottomBarGroup = findViewById(R.id.buttom_bar_group);
		mHome = findViewById(R.id.channel_home);
		mCourse = findViewById(R.id.channel_course);
		mSetting = findViewById(R.id.channel_setting);
		mLesson = findViewById(R.id.channel_lesson);
		mDownload = findViewById(R.id.channel_download);
		
		map.put(R.id.channel_home, mHome);
		map.put(R.id.channel_course, mCourse);
		map.put(R.id.channel_setting, mSetting);
		map.put(R.id.channel_lesson, mLesson);
		map.put(R.id.channel_download, mDownload);
		
		mChannelImageView[0] = findViewById(R.id.img_home);
		mChannelImageView[1] = findViewById(R.id.img_course);
		mChannelImageView[2] = findViewById(R.id.img_setting);
		mChannelImageView[3] = findViewById(R.id.img_lesson);
		mChannelImageView[4] = findViewById(R.id.img_download);
		
		mChannelTextView[0] = findViewById(R.id.textView_home);
		mChannelTextView[1] = findViewById(R.id.textView_course);
		mChannelTextView[2] = findViewById(R.id.textView_setting);
		mChannelTextView[3] = findViewById(R.id.textView_lesson);
		mChannelTextView[4] = findViewById(R.id.textView_download);
		
		// Highlights the home tab as soon as the views are found, before any click has happened.
		setStatus(0);
	}
	
	
	private void init(){

		mHome.setOnClickListener(homeOnClickListener);
		mCourse.setOnClickListener(courseOnClickListener);
		mSetting.setOnClickListener(settingOnClickListener);
		mLesson.setOnClickListener(lessonOnClickListener);
		mDownload.setOnClickListener(downloadOnClickListener);
		
		// performClick runs homeOnClickListener at once, so the home fragment is scheduled and the
		// home tab disabled during startup.
		mHome.performClick();
		
		// The popup is focusable (the last argument is true), full width and as tall as its
		// content; it is shown later from onKeyDown.
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		
	}
	
	/**
	 * Each tab listener builds a new fragment rather than reusing one and replaces whatever
	 * fl_content holds under the shared tag "MainActivity". The lesson tab is index 3.
	 */
	private OnClickListener lessonOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			LessonFragment lessonFragment = new LessonFragment();
			ft.replace(R.id.fl_content, lessonFragment, "MainActivity");
			ft.commit();
			
			setButton(v);
			setStatus(3);
		}
	};

	/**
	 * Download tab, index 4.
	 */
	private OnClickListener downloadOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			DownloadFragment downloadFragment = new DownloadFragment();
			ft.replace(R.id.fl_content, downloadFragment, "MainActivity");
			ft.commit();
			
			setButton(v);
			setStatus(4);
		}
	};

	
	
	/**
	 * Home tab, index 0. This is also the tab that init clicks.
	 */
	private OnClickListener homeOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			HomePageFragment homePageFragment = new HomePageFragment();
			ft.replace(R.id.fl_content, homePageFragment, "MainActivity");
			ft.commit();
			
			setButton(v);
			setStatus(0);
		}
	};
	
	/**
	 * Course tab, index 1.
	 */
	private OnClickListener courseOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			CourseFragment courseFragment = new CourseFragment();
			ft.replace(R.id.fl_content, courseFragment, "MainActivity");
			ft.commit();
			
			setButton(v);
			setStatus(1);
		}
	};
	
	/**
	 * Setting tab, index 2.
	 */
	private OnClickListener settingOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			SettingFragment settingFragment = new SettingFragment();
			ft.replace(R.id.fl_content, settingFragment, "MainActivity");
			ft.commit();
			
			setButton(v);
			setStatus(2);
		}
	};
	
	/**
	 * Re-enables the previously selected tab and disables v, so a selected tab can't be clicked
	 * again. The id check keeps v disabled when the same tab is passed twice; for example, with
	 * home selected, clicking course enables home and disables course.
	 */
	private void setButton(View v) {

		if (currentButton != null && currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}

		v.setEnabled(false);
		currentButton = v;
	}

	/**
	 * First resets all five tabs to their _c icons and dark gray text (51,51,51), then gives the
	 * chosen index its _n icon and blue text (0,93,142). For example, setStatus(3) gives the
	 * lesson tab icon_2_n. Index must be 0 to 4: other values fail at the array access before the
	 * switch default is reached.
	 */
	public void setStatus(int index) {
		
		
		for (int i = 0; i < 5; i++) {
			ImageView imageView = mChannelImageView[i];
			TextView textView = mChannelTextView[i];
			textView.setTextColor(Color.rgb(51, 51, 51));
			if(i==0)
				imageView.setImageResource(R.drawable.icon_1_c);
			else if(i==1)
				imageView.setImageResource(R.drawable.icon_4_c);
			else if(i==2)
				imageView.setImageResource(R.drawable.icon_5_c);
			else if(i==3)
				imageView.setImageResource(R.drawable.icon_2_c);
			else if(i==4)
				imageView.setImageResource(R.drawable.icon_3_c);
		}

		ImageView imageView = mChannelImageView[index];
		TextView textView = mChannelTextView[index];
		switch (index) {
		case 0:
			imageView.setImageResource(R.drawable.icon_1_n);
			break;

		case 1:
			imageView.setImageResource(R.drawable.icon_4_n);
			break;
			
		case 2:
			imageView.setImageResource(R.drawable.icon_5_n);
			break;
			
		case 3:
			imageView.setImageResource(R.drawable.icon_2_n);
			break;
			
		case 4:
			imageView.setImageResource(R.drawable.icon_3_n);
			break;
			
		default:
			break;
		}

		textView.setTextColor(Color.rgb(0, 93, 142));
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 

	// On the menu key, shows the popup at the bottom of the bar's window over a translucent dark
	// background, then sets its animation and outside touch; update() applies those changes to the
	// popup already showing.
	if(keyCode == KeyEvent.KEYCODE_MENU){
			
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
			mPopupWindow.showAtLocation(bottomBarGroup, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setAnimationStyle(R.style.app_pop);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			
		}

	    // The key is still passed on to the superclass, so default key handling continues after
	    // the popup opens.
	    return super.onKeyDown(keyCode, event); 

	    }

}
