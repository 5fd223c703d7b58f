/*
 * Builds server update paths for resources and unpacks downloaded or compressed data.
 * getUpdatePath joins the configured update URL, ApplicationData.RES_SUB and a local path whose
 * backslash-separated parts getDirPath turns into Base64 through encodeFileName and encodeName.
 * updateData downloads a zip into the app data directory and extracts it there with unZip,
 * overwriting what exists. decompressData and decompress inflate zlib data into memory.
 */
package com.dalmevik.manager;

import android.util.Base64;

import com.dalmevik.bean.ApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.InflaterInputStream;
import java.util.zip.InflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ResManager {
	private String updatePath = "";

	/**
	 * 根据资源路径获取更新路径
	 * 
	 * @param path
	 * @return
	 */
	public String getUpdatePath(String path) {
		return ApplicationData.getInstance().getmUpdateUrl() + ApplicationData.RES_SUB + getDirPath(path);
	}

	/**
	 * 将文件夹目录转换为编码路径
	 * 
	 * @param path
	 * @return
	 */
	public String getDirPath(String path) {
		// A null or empty path is returned unchanged.
		if (path == null || path.equals("")) {
			return path;
		}
		// The regex matches one backslash, so only backslashes separate parts and "/" is not
		// split. For example, "a\b.mp4" becomes encodeName("a") + "\" + encodeName("b") + ".mp4".
		String[] names = path.split("\\\\");
		String s = "";
		for (String str : names) {
			if (!s.equals("")) {
				s = s + "\\";
			}
			str = encodeFileName(str);
			s = s + str;
		}
		return s;
	}

	/**
	 * 将文件名进行base64编码 并且将"/"号替换为"_"，防止服务器路径出错
	 * 
	 * @param fileName
	 * @return
	 */
	public String encodeFileName(String fileName) {
		String s;
		if (fileName.contains(".")) {
			// The name splits at the first dot, so for "x.tar.gz" only "x" is encoded and
			// ".tar.gz" stays plain.
			int i = fileName.indexOf(".");
			String sTmp = fileName.substring(0, i);
			String sFix = fileName.substring(i, fileName.length());
			s = encodeName(sTmp);
			s=s+sFix;
		} else {
			s = encodeName(fileName);
		}
		return s;
	}

	public String encodeName(String name) {
		String s = "";
		try {
			// The GBK bytes are Base64-encoded without line breaks. "/" is then replaced with "_",
			// while "+" and "=" stay. If GBK is unsupported, the result is the empty string.
			s = new String(Base64.encode(name.getBytes("gbk"), Base64.NO_WRAP), "gbk");
			s = s.replaceAll("\\/", "_");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 读取服务器更新文件 文件为服务器制作的zip压缩包
	 * 
	 * @param urlStr
	 */
	public void updateData(String urlStr) {
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream input = conn.getInputStream();
			// The fixed file name means each update overwrites the previous zip, because
			// FileOutputStream truncates the file.
			String file = ApplicationData.getInstance().getAppDataPath() + "XHKZService.zip";
			File f = new File(file);
			f.createNewFile();
			FileOutputStream output = new FileOutputStream(f);
			byte[] buffer = new byte[1024 * 4];
			while (true) {
				int c = input.read(buffer);
				if (c == -1) {
					break;
				}
				output.write(buffer, 0, c);
			}
			output.flush();
			output.close();
			input.close();
			conn.disconnect();
			// Extracts with overwrite on; the 1 or 0 result is not checked.
			unZip(ApplicationData.getInstance().getAppDataPath() + "XHKZService.zip",
					ApplicationData.getInstance().getAppDataPath(), true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解压缩zip包
	 * 
	 * @param zipName
	 *            待解压缩的zip包名
	 * @param outputDirectory
	 *            解压目标目录
	 * @param isReWrite
	 *            是否覆盖目标目录
	 * @return 解压结果：1成功，0失败
	 */
	public int unZip(String zipName, String outputDirectory, boolean isReWrite) {
		// The output directory is created first so its canonical path can be compared with each
		// entry.
		File file = new File(outputDirectory);
		if (!file.exists())
			file.mkdirs();
		ZipInputStream zipInputStream;
		ZipEntry zipEntry;
		try {
			File temp = new File(zipName);
			InputStream fis = new FileInputStream(temp);
			zipInputStream = new ZipInputStream(fis);
			zipEntry = zipInputStream.getNextEntry();
			File outFile;
			// One 1 MiB buffer is reused for every entry.
			byte[] buffer = new byte[1024 * 1024];
			while (zipEntry != null) {
				try {
					// 跳过会解压到目标目录之外的条目
					File entryFile = new File(outputDirectory + File.separator + zipEntry.getName());
					// Adding the separator also skips an entry that resolves to the output
					// directory itself, and it stops a sibling such as "outX" from passing as
					// being inside "out".
					if (!entryFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
						zipEntry = zipInputStream.getNextEntry();
						continue;
					}
					if (zipEntry.isDirectory()) {
						File dirFile = new File(outputDirectory + File.separator + zipEntry.getName());
						if (isReWrite || !dirFile.exists()) {
							dirFile.mkdirs();
						}
					} else {
						outFile = new File(outputDirectory + File.separator + zipEntry.getName());
						// With overwrite off, an existing file is kept and the entry's data is
						// skipped.
						if (!isReWrite && outFile.exists()) {
							zipEntry = zipInputStream.getNextEntry();
							continue;
						}
						outFile.getParentFile().mkdirs();
						outFile.createNewFile();
						FileOutputStream fileOutputStream = new FileOutputStream(outFile);
						try {
							int count;
							// read returns -1 at the end of the current entry, which ends the copy
							// for that entry.
							while ((count = zipInputStream.read(buffer)) > 0) {
								fileOutputStream.write(buffer, 0, count);
							}
						} finally {
							fileOutputStream.close();
						}
					}
					zipEntry = zipInputStream.getNextEntry();
				} catch (IOException e) {
					// The first I/O failure stops extraction. Files already written stay on disk.
					zipInputStream.close();
					return 0;
				}
			}
			zipInputStream.close();
		} catch (IOException e) {

			return 0;
		}
		return 1;
	}

	public InputStream unCompress(String filename) {
		InputStream zipEntryFileInputStream = null;
		try {
			File file = new File(filename);
			ZipFile zipFile = new ZipFile(file);
			// The entry is looked up under the same string as the zip's own path, so the archive
			// must hold an entry with exactly that name. Any exception is printed and null is
			// returned.
			ZipEntry zipEntry = zipFile.getEntry(filename);
			zipEntryFileInputStream = zipFile.getInputStream(zipEntry);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zipEntryFileInputStream;
	}

	public ByteArrayOutputStream decompressData(InputStream input) {
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			// A default InflaterOutputStream expects zlib-wrapped data. The output in bos is
			// complete only after close finishes inflation, and the input stream is not closed
			// here.
			InflaterOutputStream zos = new InflaterOutputStream(bos);
			byte data[] = new byte[4096];
			int count;
			while ((count = input.read(data)) != -1) {
				zos.write(data, 0, count);
			}
			zos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, including corrupt compressed data, returns null instead of a partial
			// result.
			bos = null;
		}

		return bos;
	}

	public ByteArrayOutputStream decompress(InputStream input) {
		// Expects the same zlib format. Neither this stream nor the input is closed, so the caller
		// closes the input.
		InflaterInputStream iis = new InflaterInputStream(input);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int c;
		byte[] buf = new byte[2048];
		try {
			while ((c = iis.read(buf)) != -1)
				baos.write(buf, 0, c);

		} catch (IOException e) {
			e.printStackTrace();
			// A read failure returns null and drops any partly inflated bytes.
			baos = null;
		}

		return baos;
	}
}
