package com.rscja.deviceapi;

public class VersionInfo {
	/**
	 * 获取API的版本号
	 * @return 版本号字符串
	 */
	public static String getVersion() {
		// Fixed API version string that is returned unchanged.
		return "ver20250209";
	}
}
