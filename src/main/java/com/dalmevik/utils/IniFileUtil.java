/*
 * Parses an INI file, read as GBK, into a map from section name to key-value map, and looks up
 * single values with a fallback default.
 */
package com.dalmevik.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取INI配置文件: [节]下的 键=值
 */
public class IniFileUtil {

	/** 读出全部节, 节名对应该节的键值表; 文件不存在时为空表 */
	public static Map<String, Map<String, String>> getIniAllValue(String fileName) {
		Map<String, Map<String, String>> ini = new HashMap<String, Map<String, String>>();
		// Pairs before the first section header go into this map, which is never put into ini, so
		// they are dropped.
		Map<String, String> section = new HashMap<String, String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "gbk"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					section = new HashMap<String, String>();
					// A repeated section gets a new map that replaces the earlier one, so only its
					// later keys are kept.
					ini.put(line.substring(1, line.length() - 1).trim(), section);
				} else if (line.indexOf('=') > 0 && !line.startsWith(";")) {
					section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			// A missing file or a read error returns the sections read so far, which is an empty
			// map when opening fails.
			e.printStackTrace();
		}
		return ini;
	}

	public static String GetPrivateProfileString(Map<String, Map<String, String>> ini, String section, String key, String defaultValue) {
		Map<String, String> values = ini.get(section);
		if (values == null || !values.containsKey(key)) {
			return defaultValue;
		}
		return values.get(key);
	}

	/**
	 * Reads and parses the whole file on every call; for several lookups, parse once with
	 * getIniAllValue and use the map form.
	 */
	public static String GetPrivateProfileString(String fileName, String section, String key, String defaultValue) {
		return GetPrivateProfileString(getIniAllValue(fileName), section, key, defaultValue);
	}
}
