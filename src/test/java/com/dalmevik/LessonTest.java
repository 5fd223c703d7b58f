/*
 * Checks the lesson tab and PlayerUtils: playing the free video saves a lesson, and the lesson
 * list replays it from its URL or from a local copy in downloadPath, deletes it, and keeps it
 * across a rebuilt LessonManager. Further tests check that PlayerUtils sends a PDF to
 * PdfViewActivity and rejects other types, that DownloadReceiver is registered for the system's
 * download-complete broadcast, and that VideoPlayerActivity hands its path extra to its VideoView.
 */
package com.dalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmevik.activity.FileListActivity;
import com.dalmevik.activity.MainActivity;
import com.dalmevik.activity.PdfViewActivity;
import com.dalmevik.activity.VideoPlayerActivity;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.lesson.LessonManager;
import com.dalmevik.manager.DownloadReceiver;
import com.dalmevik.manager.PlayerUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LessonTest extends AppHarness {

	/** Plays the free video from its file row, then opens my lessons. */
	private ListView lessonsAfterPlaying() throws Exception {
		startServer();
		MainActivity main = startApp();
		FileListActivity files = openFolder(main, "数学", "初中数学", "代数");
		clickFile(files, "方程.mp4", R.id.play_button);
		// Clears the viewer intent from the file row's play, so a later lastStarted returns the
		// one that the lesson row starts.
		lastStarted();
		main.findViewById(R.id.channel_lesson).performClick();
		// The tab switch is committed on the main looper, so the looper is idled before
		// lesson_list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.findViewById(R.id.lesson_list);
	}

	@Test
	public void savedLessonIsListedAndPlaysItsUrl() throws Exception {
		ListView lessons = lessonsAfterPlaying();
		assertEquals(1, lessons.getAdapter().getCount());
		View row = row(lessons, 0);
		assertEquals("方程.mp4", ((TextView) row.findViewById(R.id.lesson_name)).getText().toString());
		// With no local copy yet, the lesson row plays the URL saved in the lesson record, an http
		// URL under XHKZRes on the local server.
		row.findViewById(R.id.hori_lesson_play).performClick();
		Intent view = lastStarted();
		assertEquals(LessonManager.getLessonManager(lessons.getContext()).getLessonInfo(0).getUrl(), view.getDataString());
		assertTrue(view.getDataString().startsWith("http://127.0.0.1:18601/XHKZRes/"));

		// The file row now carries the downloaded mark, and the lesson outlives the manager.
		FileListActivity files = Robolectric.buildActivity(FileListActivity.class).setup().get();
		View fileRow = row((ListView) files.findViewById(R.id.lv_files), 0);
		assertEquals(View.VISIBLE, fileRow.findViewById(R.id.haveDownlaod).getVisibility());
		// Clearing the static singleton forces the next getLessonManager to load from storage, so
		// the name read back proves the lesson was persisted.
		setStatic(LessonManager.class, "lessonManager", null);
		assertEquals("方程.mp4", LessonManager.getLessonManager(files).getLessonInfo(0).getFileName());
	}

	@Test
	public void downloadedCopyIsPlayedInsteadOfTheUrl() throws Exception {
		ListView lessons = lessonsAfterPlaying();
		File local = new File(ApplicationData.downloadPath + "方程.mp4");
		assertTrue(local.createNewFile());
		row(lessons, 0).findViewById(R.id.hori_lesson_play).performClick();
		assertEquals("file://" + local.getPath(), lastStarted().getDataString());
	}

	@Test
	public void deleteRemovesTheLessonFromListAndDatabase() throws Exception {
		ListView lessons = lessonsAfterPlaying();
		// Delete must drop the row at once, and a manager rebuilt from storage must count zero
		// lessons, so the stored record went too.
		row(lessons, 0).findViewById(R.id.hori_lesson_delete).performClick();
		assertEquals(0, lessons.getAdapter().getCount());
		setStatic(LessonManager.class, "lessonManager", null);
		assertEquals(0, LessonManager.getLessonManager(lessons.getContext()).getLessonInfoListCount());
	}

	@Test
	public void playerOpensPdfsAndRefusesUnknownTypes() throws Exception {
		MainActivity main = startApp();
		// PlayerUtils chooses by extension: a .pdf opens PdfViewActivity with its path and name as
		// extras, while a .txt only gets a toast.
		PlayerUtils.getInstance().play(main, "/sdcard/Download/讲义.pdf", "讲义.pdf");
		Intent pdf = lastStarted();
		assertEquals(PdfViewActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals("/sdcard/Download/讲义.pdf", pdf.getStringExtra("pdf_path"));
		assertEquals("讲义.pdf", pdf.getStringExtra("pdf_name"));
		PlayerUtils.getInstance().play(main, "/sdcard/Download/a.txt", "a.txt");
		assertEquals("文件格式不支持", toast());
		// The manifest must route the download-complete broadcast for this package to
		// DownloadReceiver; only the first matching receiver is checked.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(
				new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage("com.dalmevik"), 0)
				.get(0).activityInfo.name.equals(DownloadReceiver.class.getName()));
	}

	@Test
	public void videoPlayerSetsThePathOnItsVideoView() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
				.putExtra("path", "http://127.0.0.1:18601/a.mp4").putExtra("title", "a.mp4");
		// No server is needed: the player only has to pass the path extra to its VideoView, which
		// the shadow records, and show the title extra as the activity title.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		assertEquals("http://127.0.0.1:18601/a.mp4", shadowOf((VideoView) player.findViewById(R.id.video)).getVideoPath());
		assertEquals("a.mp4", player.getTitle().toString());
	}
}
