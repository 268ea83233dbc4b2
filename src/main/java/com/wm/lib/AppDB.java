/*
 * Fixed path for the app's database file under external storage, built once when the class loads.
 */
package com.wm.lib;

/**
 * 本地数据库文件位置（外部存储）
 */
public class AppDB {
	public static String dbPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/hapu/db/app.db";
}
