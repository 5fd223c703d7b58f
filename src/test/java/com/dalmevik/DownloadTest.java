/*
 * Exercises the download flow end to end: a file row's download button hands the free video to
 * DownloadService, a second MainActivity open on its download tab shows the running and finished
 * lists, and the local course server supplies the bytes. Tests poll the DownloadInfo that
 * startDownload returns until it reaches a state, then compare the lists, the saved file, and what
 * a freshly built manager reads back after the static downloadManager field is cleared.
 */
package com.dalmevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dalmevik.activity.FileListActivity;
import com.dalmevik.activity.MainActivity;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.download.DownloadInfo;
import com.dalmevik.download.DownloadService;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadTest extends AppHarness {
	/**
	 * The server's copy of the free video, compared byte for byte with what lands in downloadPath.
	 */
	private static final File SERVED = new File(WWW, "XHKZRes/数学/初中数学/代数/方程.mp4");
	private ListView downloading;
	private ListView downloaded;

	/** Opens the downloads tab in one main screen and starts the free video's download from a file row. */
	private DownloadInfo startDownload(int chunkDelayMillis) throws Exception {
		startServer();
		// Set before any request: 0 lets the transfer finish at once, while 100 keeps it running
		// long enough for the stop test to catch LOADING and stop midway.
		server.chunkDelayMillis = chunkDelayMillis;
		MainActivity main = startApp();
		FileListActivity files = openFolder(main, "数学", "初中数学", "代数");
		Intent intent = new Intent(main, MainActivity.class);
		// A second MainActivity hosts the download tab while the first keeps the file list; it is
		// built and its tab opened before the download is added, so the tests can watch its lists
		// change.
		MainActivity second = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		second.findViewById(R.id.channel_download).performClick();
		// The tab switch is committed on the main looper, so the looper is idled before the two
		// lists are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		downloading = (ListView) second.findViewById(R.id.downloading_list);
		downloaded = (ListView) second.findViewById(R.id.downloaded_list);
		clickFile(files, "方程.mp4", R.id.download_button);
		assertEquals("已经添加到下载管理中", toast());
		// get(0) assumes the new download is the only entry in the manager's list.
		return DownloadService.getDownloadManager(main).getDownloadInfoList().get(0);
	}

	/**
	 * Polls until the shared DownloadInfo reaches the given state, labelling the wait with the
	 * state's name.
	 */
	private void waitForState(final DownloadInfo info, final HttpHandler.State state) throws Exception {
		waitFor(state.name(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info.getState() == state;
			}
		});
	}

	@Test
	public void downloadCompletesMovesToFinishedAndOutlivesTheManager() throws Exception {
		DownloadInfo info = startDownload(0);
		waitForState(info, HttpHandler.State.SUCCESS);
		// The file is saved in downloadPath under its own name.
		assertEquals(ApplicationData.downloadPath + "方程.mp4", info.getFileSavePath());
		assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(new File(info.getFileSavePath()).toPath()));
		assertEquals(0, downloading.getAdapter().getCount());
		assertEquals(1, downloaded.getAdapter().getCount());

		// Clearing the static singleton makes getDownloadManager build a new manager, which must
		// read the finished entry back from storage with its state, length and path.
		setStatic(DownloadService.class, "downloadManager", null);
		List<DownloadInfo> saved = DownloadService.getDownloadManager(downloaded.getContext()).getDownloadInfoList();
		assertEquals(1, saved.size());
		assertEquals(HttpHandler.State.SUCCESS, saved.get(0).getState());
		assertEquals(SERVED.length(), saved.get(0).getFileLength());
		assertEquals(info.getFileSavePath(), saved.get(0).getFileSavePath());
	}

	@Test
	public void stopThenResumeCompletesTheFile() throws Exception {
		DownloadInfo info = startDownload(100);
		waitForState(info, HttpHandler.State.LOADING);
		assertEquals(1, downloading.getAdapter().getCount());
		// On a running download the row's status button stops it, which shows up as CANCELLED.
		row(downloading, 0).findViewById(R.id.status_button).performClick();
		waitForState(info, HttpHandler.State.CANCELLED);
		long partial = new File(info.getFileSavePath()).length();
		// A size strictly between zero and the full length proves the stop came midway through the
		// transfer.
		assertTrue(partial > 0 && partial < SERVED.length());
		// The same button on a stopped row starts it again.
		row(downloading, 0).findViewById(R.id.status_button).performClick();
		waitForState(info, HttpHandler.State.SUCCESS);
		// The file after the resume must match the whole served file, and the row must have moved
		// to the finished list.
		assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(new File(info.getFileSavePath()).toPath()));
		assertEquals(1, downloaded.getAdapter().getCount());
	}

	@Test
	public void deleteRemovesTheEntryAndTheFile() throws Exception {
		DownloadInfo info = startDownload(0);
		waitForState(info, HttpHandler.State.SUCCESS);
		// Delete must drop the row at once, remove the file from disk, and leave no record for a
		// rebuilt manager to load.
		row(downloaded, 0).findViewById(R.id.delete_button).performClick();
		assertEquals(0, downloaded.getAdapter().getCount());
		assertFalse(new File(info.getFileSavePath()).exists());
		setStatic(DownloadService.class, "downloadManager", null);
		assertEquals(0, DownloadService.getDownloadManager(downloaded.getContext()).getDownloadInfoList().size());
	}
}
