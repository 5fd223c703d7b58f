/*
 * Drives the course tree, the file list and the free-course screen under Robolectric, checking
 * which rows show, what a tap on a file's play or download button toasts or starts, and what is
 * saved as a lesson. Each test starts the app, opens a folder path through the harness and reads
 * rows back with names, so every expected array follows the row order of the list's adapter. Only
 * the tree test runs without the local course server; the others call startServer before startApp
 * so that start-up and the file buttons can reach it.
 */
package com.dalmevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalmevik.activity.FileListActivity;
import com.dalmevik.activity.FreeCourseActivity;
import com.dalmevik.activity.MainActivity;
import com.dalmevik.lesson.LessonInfo;
import com.dalmevik.lesson.LessonManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CourseTest extends AppHarness {

	/**
	 * Collects the text of every adapter row: rows of the tree list carry their label in
	 * group_name and rows of any other list carry it in tv_system_title, so one helper serves
	 * both. The adapter must already be set, which is why the free-course test polls for it before
	 * calling this.
	 */
	private static String[] names(ListView list) {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((android.widget.TextView) row(list, i).findViewById(
					list.getId() == R.id.tree_view ? R.id.group_name : R.id.tv_system_title)).getText().toString();
		}
		return names;
	}

	@Test
	public void treeExpandsCollapsesAndOpensTheFilesOfALeafFolder() throws Exception {
		MainActivity main = startApp();
		FileListActivity files = openFolder(main, "数学", "初中数学", "几何");
		ListView tree = (ListView) main.findViewById(R.id.tree_view);
		// Opening 数学 > 初中数学 > 几何 leaves both ancestors expanded, so 初中数学 and its children 代数 and
		// 几何 sit between the two top-level folders.
		assertArrayEquals(new String[] { "数学", "初中数学", "代数", "几何", "英语" }, names(tree));
		// Row 1 (初中数学) has children and shows its indicator; row 3 (几何) is a leaf and keeps the
		// indicator hidden but still taking its space.
		assertEquals(View.VISIBLE, row(tree, 1).findViewById(R.id.group_indicator).getVisibility());
		assertEquals(View.INVISIBLE, row(tree, 3).findViewById(R.id.group_indicator).getVisibility());
		assertArrayEquals(new String[] { "三角形.mp4", "证明.pdf" }, names((ListView) files.findViewById(R.id.lv_files)));
		// Tapping the expanded top row folds its whole subtree, leaving only the two top-level
		// folders.
		clickRow(tree, 0);
		assertArrayEquals(new String[] { "数学", "英语" }, names(tree));
	}

	@Test
	public void freeVideoPlaysWithoutLoginAndIsSavedAsALesson() throws Exception {
		startServer();
		FileListActivity files = openFolder(startApp(), "数学", "初中数学", "代数");
		// 方程.mp4 lies in 代数, the folder that start-up reads into freePath, so play needs no login.
		clickFile(files, "方程.mp4", R.id.play_button);
		assertEquals("已经添加到我的课程中", toast());
		Intent view = lastStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		List<LessonInfo> lessons = LessonManager.getLessonManager(files).getLessonInfoList();
		assertEquals(1, lessons.size());
		// The lesson stores exactly the URL handed to the viewer, and fetching that URL from the
		// server must return the file's bytes.
		assertEquals(view.getDataString(), lessons.get(0).getUrl());
		InputStream in = new URL(view.getDataString()).openStream();
		byte[] served = in.readAllBytes();
		in.close();
		assertArrayEquals(Files.readAllBytes(new File(WWW, "XHKZRes/数学/初中数学/代数/方程.mp4").toPath()), served);
	}

	@Test
	public void documentsMustBeDownloaded() throws Exception {
		startServer();
		FileListActivity files = openFolder(startApp(), "数学", "初中数学", "代数");
		clickFile(files, "讲义.pdf", R.id.play_button);
		assertEquals("文档需要下载观看", toast());
		// A refused document starts no viewer.
		assertNull(lastStarted());
	}

	@Test
	public void paidFilesNeedLoginAndTheRight() throws Exception {
		startServer();
		FileListActivity files = openFolder(startApp(), "数学", "初中数学", "几何");
		clickFile(files, "三角形.mp4", R.id.play_button);
		// Both play and download are refused before login.
		assertEquals("请先登陆", toast());
		clickFile(files, "三角形.mp4", R.id.download_button);
		assertEquals("请先登陆", toast());
		// student1's rights do not cover 几何 (LoginTest shows hasRight false for it), so after
		// login the refusal comes from the rights check instead.
		loginAndWait("student1", "123456");
		// Clears the intent the login started, so the assertNull below sees only what the play
		// click starts.
		lastStarted();
		clickFile(files, "三角形.mp4", R.id.play_button);
		assertEquals("您无权使用该资源", toast());
		assertNull(lastStarted());
		// A refused play saves no lesson.
		assertEquals(0, LessonManager.getLessonManager(files).getLessonInfoList().size());
	}

	@Test
	public void freeCoursesListJustTheFreeFiles() throws Exception {
		startServer();
		// The home page's free-course button starts FreeCourseActivity; building it from the
		// intent that the button started runs it as the app would.
		startApp().findViewById(R.id.freeCourse).performClick();
		FreeCourseActivity free = Robolectric.buildActivity(FreeCourseActivity.class,
				waitStarted(FreeCourseActivity.class)).setup().get();
		final ListView list = (ListView) free.findViewById(R.id.lv_files);
		// The list's adapter is set only once the free list is ready, so the test polls until it
		// exists.
		waitFor("free list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// Only the files of the free folder are listed, none of the 几何 files.
		assertArrayEquals(new String[] { "方程.mp4", "讲义.pdf" }, names(list));
	}
}
