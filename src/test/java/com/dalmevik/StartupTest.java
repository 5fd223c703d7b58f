/*
 * Checks start-up work and the socket message classes. Starting the app copies the bundled config
 * assets into the app data folder on first start only, fetches Free.cfg, and with the server
 * present applies the update pack, raising clientVersion from 1 to 2 and writing Version=2 into
 * XHKZServer.cfg; without a server it still opens at version 1. Further tests cover replies split
 * across two writes, the server closing the connection, getFile preferring a local copy over the
 * asset, unzipping nested entries, and encoding and decoding each message through getBuf and its
 * static parser.
 */
package com.dalmevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalmevik.bean.ApplicationData;
import com.dalmevik.dataDefine.AliveData;
import com.dalmevik.dataDefine.GetRightData;
import com.dalmevik.dataDefine.LogData;
import com.dalmevik.dataDefine.SendRightData;
import com.dalmevik.dataDefine.ServerData;
import com.dalmevik.dataDefine.UserData;
import com.dalmevik.dataDefine.VersionData;
import com.dalmevik.global.MSG_TYPE;
import com.dalmevik.manager.ResManager;
import com.dalmevik.network.NetService;
import com.dalmevik.utils.ToolsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class StartupTest extends AppHarness {

	/**
	 * Resolves a name inside ApplicationData's app data folder, where start-up copies and writes
	 * its configs.
	 */
	private static File appFile(String name) {
		return new File(ApplicationData.getInstance().getAppDataPath(), name);
	}

	@Test
	public void firstRunCopiesAssetsFetchesFreeListAndAppliesTheUpdatePack() throws Exception {
		startServer();
		assertNotNull(startApp());
		assertTrue(appFile("XHKZRes.cfg").exists());
		assertArrayEquals(Files.readAllBytes(new File(WWW, "XHKZFree/Free.cfg").toPath()),
				Files.readAllBytes(appFile("Free.cfg").toPath()));
		assertEquals(2, ApplicationData.clientVersion);
		assertTrue(new String(Files.readAllBytes(appFile("XHKZServer.cfg").toPath())).contains("Version=2"));
		// freePath holds folder paths with backslash separators, as read from Free.cfg.
		assertEquals(Arrays.asList("数学\\初中数学\\代数"), ApplicationData.getInstance().freePath);
	}

	@Test
	public void withoutServerMainActivityStillOpens() throws Exception {
		assertNotNull(startApp());
		// Without a server the version stays at 1 and no free list is written.
		assertEquals(1, ApplicationData.clientVersion);
		assertFalse(appFile("Free.cfg").exists());
	}

	@Test
	public void secondStartCopiesNoAssets() throws Exception {
		startApp();
		// A deleted asset must stay deleted after a second start, so the copy runs only on first
		// start.
		assertTrue(appFile("XHKZRes.cfg").delete());
		startApp();
		assertFalse(appFile("XHKZRes.cfg").exists());
	}

	@Test
	public void splitRepliesAreReadWhole() throws Exception {
		startServer();
		// Each reply then arrives in two writes, the 4-byte guard first and the rest 200 ms later;
		// reaching version 2 shows the client waits for the whole message.
		server.splitReplies = true;
		startApp();
		assertEquals(2, ApplicationData.clientVersion);
	}

	@Test
	public void serverClosingTheConnectionDisconnects() throws Exception {
		startServer();
		startApp();
		assertTrue(NetService.getInstance().isConnected());
		// Closing the server closes the client's socket, which the client must notice and report
		// as disconnected.
		server.stop();
		server = null;
		waitFor("disconnect", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !NetService.getInstance().isConnected();
			}
		});
	}

	@Test
	public void getFileReadsTheLocalCopyElseTheAsset() throws Exception {
		startApp();
		Files.write(appFile("XHKZServer.cfg").toPath(), "local".getBytes());
		// getFile prefers the copy in the app data folder, so it returns the bytes just written
		// over it.
		assertEquals("local", new String(ApplicationData.getInstance().getFile("XHKZServer.cfg").readAllBytes()));
		assertTrue(appFile("XHKZRes.cfg").delete());
		// With the local copy gone, getFile falls back to the bundled asset, 318 bytes here;
		// copyAssets then restores that one missing asset and returns 1.
		assertEquals(318, ApplicationData.getInstance().getFile("XHKZRes.cfg").readAllBytes().length);
		assertEquals(1, ApplicationData.getInstance().copyAssets());
		assertTrue(appFile("XHKZRes.cfg").exists());
	}

	@Test
	public void updatePackEntriesInSubfoldersUnzip() throws Exception {
		startApp();
		File zip = appFile("pack.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("XHKZRes/数学/a.cfg"));
		out.write("a".getBytes());
		out.close();
		// unZip must create the nested XHKZRes/数学 folders for the entry; it returns 1 here.
		assertEquals(1, new ResManager().unZip(zip.getPath(), appFile("out").getPath(), true));
		assertTrue(new File(appFile("out"), "XHKZRes/数学/a.cfg").isFile());
	}

	@Test
	public void messagesRoundTripThroughToolsUtil() {
		// A password-change message must keep its type, account and password through getBuf and
		// back.
		UserData user = new UserData(MSG_TYPE.PWD_TYPE, "student1", "abc123");
		UserData userBack = user.getUserData_msg(user.getBuf());
		assertEquals(MSG_TYPE.PWD_TYPE, userBack.Type);
		assertEquals("student1", userBack.User);
		assertEquals("abc123", userBack.Pwd);

		VersionData version = new VersionData(7);
		// The version message starts with its start guard and has its end guard in bytes 8 to 11,
		// leaving the version between them.
		assertEquals(MSG_TYPE.VERSION_GUARD_START, ToolsUtil.vtolh(version.getBuf()));
		assertEquals(MSG_TYPE.VERSION_GUARD_END, ToolsUtil.vtolh(Arrays.copyOfRange(version.getBuf(), 8, 12)));
		assertEquals(7, VersionData.getVersionData_msg(version.getBuf()).Version);

		GetRightData right = new GetRightData("学生");
		// The rights request has its end guard in bytes 36 to 39, and the Chinese account must
		// survive the round trip.
		assertEquals(MSG_TYPE.RIGHT_GUARD_END, ToolsUtil.vtolh(Arrays.copyOfRange(right.getBuf(), 36, 40)));
		assertEquals("学生", GetRightData.getRightData_msg(right.getBuf()).User);
		assertEquals("student1", AliveData.getAliveData_msg(new AliveData("student1").getBuf()).User);

		LogData log = LogData.getLogData_msg(new LogData("student1", "数学\\a.mp4", true).getBuf());
		assertEquals("数学\\a.mp4", log.File);
		assertTrue(log.Download);
		// A path of 100 characters comes back cut to 64, yet the Download flag after it still
		// decodes and the end guard still sits in bytes 168 to 171, so the cut keeps the fixed
		// layout.
		char[] path = new char[100];
		Arrays.fill(path, '数');
		LogData longLog = new LogData("student1", new String(path), true);
		LogData longBack = LogData.getLogData_msg(longLog.getBuf());
		assertEquals(64, longBack.File.length());
		assertTrue(longBack.Download);
		assertEquals(MSG_TYPE.LOG_GUARD_END, ToolsUtil.vtolh(Arrays.copyOfRange(longLog.getBuf(), 168, 172)));

		SendRightData rights = SendRightData.getSendRightData_msg(
				new SendRightData(MSG_TYPE.RIGHT_GUARD_START, 12, "<Right/>", MSG_TYPE.RIGHT_GUARD_END).getBuf());
		assertEquals(12, rights.Size);
		assertEquals("<Right/>", rights.Right);

		// The login reply carries the rights length in the high 16 bits of Result, as the server's
		// login branch builds it: 2313 << 16, shifted back and masked, passed through toLH and
		// then big_bytesToInt, must give 2313.
		ServerData reply = ServerData.getServerData_msg(
				new ServerData(MSG_TYPE.SERVER_GUARD_START, MSG_TYPE.LOGIN_TYPE_NEW, 2313 << 16, MSG_TYPE.SERVER_GUARD_END).buf);
		assertEquals(MSG_TYPE.SERVER_GUARD_START, reply.GuardStart);
		assertEquals(2313, ToolsUtil.big_bytesToInt(ToolsUtil.toLH(reply.Result >> 16 & 0xffff)));
		assertEquals(MSG_TYPE.SERVER_GUARD_END, reply.GuardEnd);
	}
}
