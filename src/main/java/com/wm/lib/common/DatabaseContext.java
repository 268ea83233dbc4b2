package com.wm.lib.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.wm.lib.AppDB;

import java.io.File;
import java.io.IOException;

/**
 *  SD卡数据库存储路径操作类
 *
 */
public class DatabaseContext extends ContextWrapper{

	/**
	 * Context that places the database at AppDB.dbPath on external storage instead of the app's
	 * private folder.
	 */
	public DatabaseContext(Context base) { 
		super(base); 
	} 

	@Override 
	public File getDatabasePath(String name) { 
		String state = Environment.getExternalStorageState(); 
		if(!Environment.MEDIA_MOUNTED.equals(state)) { 
			Log.e("SD卡管理：", "SD卡不存在，请加载SD卡"); 
			// Falls back to the app's private database path when storage is not mounted.
			return super.getDatabasePath(name); 
		} 

		boolean sdExist = false; 
		File dbFile = new File(AppDB.dbPath); 

		if(!dbFile.exists()) { 
			try { 
				// Creates an empty file so that SQLite can open it; if creation fails, the app's
				// private database path is returned.
				sdExist = dbFile.createNewFile();
			} catch (IOException e) { 
				e.printStackTrace(); 
			}
		} else {
			sdExist = true;
		}
		if(sdExist) { 
			return dbFile; 
		} 
		return super.getDatabasePath(name); 
	}

	@Override 
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) { 
		// The mode and factory arguments are dropped; a null factory is always passed.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null); 
	}

	@Override 
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) { 
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null); 
	}
}
