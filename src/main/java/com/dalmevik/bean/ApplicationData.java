/*
 * Holds app-wide state in one lazily created instance. It keeps the login flag and account, the
 * data directory, the update URL and server settings, the list handed between screens, and the
 * free-path list. initData must run first, because it stores the context and sets appDataPath and
 * downloadPath, which file lookups, config reads and downloads build on. setInitFilecfg loads
 * server settings from XHKZServer.cfg, getFreePath loads Free.cfg, and hasRight rereads Right.cfg
 * on each call. isFree and hasRight are what the list adapter uses to decide access.
 */
package com.dalmevik.bean;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Xml;

import com.dalmevik.manager.ResManager;
import com.dalmevik.utils.IniFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApplicationData {

	private String account;
	private boolean mIsLogin;
	private boolean readyData;
	/**
	 * Set by the tree click listener and cleared by initData; getListData returns null until it is
	 * set.
	 */
	private List<LeafDao> listData;
	private String appDataPath;
	/**
	 * Empty until setInitFilecfg reads UpdateFolder. changeIp then switches it between the two
	 * server folders.
	 */
	private String mUpdateUrl = "";
	public boolean mUpdate = false;
	public static int clientVersion = 0;
	public static int ServiceVersion = 0;
	public static String RES_SUB = "XHKZRes/";
	public static String VER_SUB = "XHKZVERSION/";
	public static String mainUrl = "http://www.dalmevik.com";
	private static String NetFolder = "";
	private static String TelFolder = "";
	public static String IP = "";
	public static String Port = "";
	/**
	 * Null until getFreePath runs and finds Free.cfg; isFree treats null as no free paths.
	 */
	public List<String> freePath;

	public List<LeafDao> leafs = new ArrayList<LeafDao>();
	public List<LeafDao> leafData = new ArrayList<LeafDao>();

	public List<LeafDao> freeleafs = new ArrayList<LeafDao>();
	public List<LeafDao> freeleafData =  new ArrayList<LeafDao>();
	/**
	 * 请求成功
	 */
	public static final int SUCCESS = 1;
	/**
	 * 请求失败
	 */
	public static final int FAILED = 0;
	
	public long mgWaitTime;
	
	public static Context mContext;

	private ApplicationData() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ApplicationData getInstance() {
		
		if(mInstance==null){
			mInstance = new ApplicationData();
		}
		return mInstance;
	}

	public void initData(Context context) {
		System.out.println("initdata");
		mContext = context;
		// Resets the login and data flags on every call, so calling it again clears a logged-in
		// state.
		mIsLogin = false;	
		readyData = false;
		listData = null;

		setAppDataPath();
	}

	public Context getmContext() {
		return mContext;
	}

	public static String downloadPath;
	private static ApplicationData mInstance;

	private void setAppDataPath() {
		String state = Environment.getExternalStorageState();
		// Uses the app's external files directory when storage is mounted. Otherwise it builds a
		// path of the same shape under external storage by hand.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			appDataPath = mContext.getExternalFilesDir("").getPath()+File.separator;
		}
		if (appDataPath == null || appDataPath.equals("")) {
			String fileDir = "/Android/data/" + mContext.getPackageName()
					+ "/files/";
			appDataPath = Environment.getExternalStorageDirectory().getPath()
					+ fileDir;
		}
		File file = new File(appDataPath);
		if (!file.exists())
			file.mkdirs();
		// Downloads go to the public Downloads directory, not to appDataPath. Both directories are
		// created if absent.
		downloadPath = Environment.getExternalStorageDirectory()
				+ File.separator + Environment.DIRECTORY_DOWNLOADS
				+ File.separator;
		File downloadFile = new File(downloadPath);
		if (!downloadFile.exists())
			downloadFile.mkdirs();
	}

	/**
	 * A copy in appDataPath wins over the bundled asset of the same name. Returns null if neither
	 * can be opened; the caller must close the stream.
	 */
	public InputStream getFile(String filename) {
		InputStream inputStream = null;
		String fullFilePath = appDataPath + filename;
		File file = new File(fullFilePath);
		if (file.exists()) {
			try {
				inputStream = new FileInputStream(file);
			} catch (IOException e) {

			}
		} else {
			AssetManager assetManager = mContext.getAssets();

			try {
				inputStream = assetManager.open(filename);
			} catch (IOException e) {

			}
		}
		return inputStream;
	}

	public long getMgWaitTime() {
		return mgWaitTime;
	}

	public void setMgWaitTime(long mgWaitTime) {
		this.mgWaitTime = mgWaitTime;
	}

	public boolean isReadyData() {
		return readyData;
	}

	public List<LeafDao> getListData() {
		return listData;
	}

	public void setListData(List<LeafDao> listData) {
		this.listData = listData;
	}

	public void setReadyData(boolean readyData) {
		this.readyData = readyData;
	}

	public String getAppDataPath() {
		return appDataPath;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return this.account;
	}

	public void setmIsLogin(boolean isLogin) {
		this.mIsLogin = isLogin;
	}

	public boolean getmIsLogin() {
		return this.mIsLogin;
	}

	/**
	 * assets resources to local
	 */
	public int copyAssets() {
		// Returns 0 only if the asset list cannot be read. A file that fails to copy is skipped,
		// and the result is still 1.
		AssetManager assetManager = mContext.getAssets();
		String[] files = null;
		String newFileName = getInstance().getAppDataPath();
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			return 0;
		}
		for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(filename);
				File outFile = new File(newFileName, filename);
				out = new FileOutputStream(outFile);
				copyFile(in, out);
				in.close();
				in = null;
				out.flush();
				out.close();
				out = null;
			} catch (IOException e) {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e1) {
				}
			}
		}
		return 1;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, and leaves closing the streams to the
	 * caller.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public String getmUpdateUrl() {
		return mUpdateUrl;
	}

	/**
	 * Reads ServerDir_Tel, ServerDir_Net, IP, Port and Version from SETUP, and UpdateFolder and
	 * HomeUrl from CONFIG. Missing keys fall back to the given defaults.
	 */
	public void setInitFilecfg() {
		String fileName = appDataPath + "XHKZServer.cfg";
		Map inimap = IniFileUtil.getIniAllValue(fileName);
		String section = "SETUP";
		TelFolder = IniFileUtil.GetPrivateProfileString(inimap, section,
				"ServerDir_Tel", "");
		NetFolder = IniFileUtil.GetPrivateProfileString(inimap, section,
				"ServerDir_Net", "");
		section = "CONFIG";
		mUpdateUrl = IniFileUtil.GetPrivateProfileString(inimap, section,
				"UpdateFolder", "");
		section = "SETUP";
		IP = IniFileUtil.GetPrivateProfileString(inimap, section, "IP", "");
		Port = IniFileUtil.GetPrivateProfileString(inimap, section, "Port", "");
		section = "CONFIG";
		mainUrl = IniFileUtil.GetPrivateProfileString(inimap, section,
				"HomeUrl", "http://www.dalmevik.com");
		section = "SETUP";
		// A Version value that is not an integer makes parseInt throw NumberFormatException out of
		// this method.
		clientVersion = Integer.parseInt(IniFileUtil.GetPrivateProfileString(
				inimap, section, "Version", "0"));
	}

	/**
	 * Parses Right.cfg as GBK XML on each call. Returns true at the first Right element whose
	 * trimmed Value occurs inside res; for example, Value "Math" grants "Res/Math/a.mp4". A
	 * missing file or a parse error gives false.
	 */
	public boolean hasRight(String res) {
		String fileName = appDataPath + "Right.cfg";
		File file = new File(fileName);
		if (file.exists()) {
			InputStream inputStream = null;
			String sElName = "";
			String sVal = "";
			try {
				inputStream = new FileInputStream(file);
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(inputStream, "GBK");
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:

						sElName = xmlPullParser.getName();
						if (sElName.equals("Right")) {
							// Only the first attribute is examined, so a Right element that lists
							// Value second is skipped.
							sElName = xmlPullParser.getAttributeName(0);
							if (sElName.equals("Value")) {
								sVal = xmlPullParser.getAttributeValue(0)
										.trim();
								int i = res.indexOf(sVal);
								if (i >= 0)
									return true;

							}
						}
						break;
					case XmlPullParser.END_TAG:

						break;
					}
					eventType = xmlPullParser.next();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Fills freePath with the trimmed Value of each Free element. The list is created anew at
	 * START_DOCUMENT, so each run replaces the old one.
	 */
	public void getFreePath() {
		String fileName = appDataPath + "Free.cfg";
		File file = new File(fileName);
		InputStream inputStream = null;
		if (file.exists()) {
			String sElName = "";
			String sVal = "";
			try {
				inputStream = new FileInputStream(file);
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(inputStream, "GBK");
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						freePath = new ArrayList<String>();
						break;
					case XmlPullParser.START_TAG:

						sElName = xmlPullParser.getName();
						if (sElName.equals("Free")) {
							sElName = xmlPullParser.getAttributeName(0);
							if (sElName.equals("Value")) {
								sVal = xmlPullParser.getAttributeValue(0)
										.trim();

								freePath.add(sVal);
							}
						}
						break;
					case XmlPullParser.END_TAG:

						break;
					}
					eventType = xmlPullParser.next();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Matches in both directions: a free entry "Math/Unit1" makes both "Math/Unit1/a.mp4" and
	 * "Math" free.
	 */
	public boolean isFree(String strParam) {
		if (freePath==null||freePath.size()==0) {
			return false;
		} else {
			for (String s : freePath) {
				if((strParam.contains(s))||(s.contains(strParam))){
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds the path under NetFolder, not mUpdateUrl, and uses a literal replace to turn
	 * backslashes into slashes.
	 */
	public String getResPath(String sRes) {
		ResManager resManager = new ResManager();
		String root = NetFolder + ApplicationData.RES_SUB
				+ (resManager.getDirPath(sRes));
		root = root.replace("\\", "/");
		return root;
	}
	/**
	 * Toggles mUpdateUrl: if it equals NetFolder it becomes TelFolder; any other value, including
	 * the initial empty one, becomes NetFolder.
	 */
	public void changeIp(){
		if(mUpdateUrl.equals(NetFolder)){
			mUpdateUrl = TelFolder;
		}else{
			mUpdateUrl = NetFolder;
		}
	}
}
