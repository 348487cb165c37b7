/*
 * Shares one helper for the file asmInfo.db and keeps a writable handle opened at construction.
 * Queries, inserts and deletes on the ASMInfoDAO table all go through that handle.
 */
package com.lordara.fido.asm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ASMInfoDBHelper extends SQLiteOpenHelper {
	protected static String DB_NAME = "asmInfo.db";
	private SQLiteDatabase database;
	/**
	 * Volatile, so that a thread passing the unsynchronized first check sees a fully built
	 * instance.
	 */
	private static volatile ASMInfoDBHelper instance = null;

	public static ASMInfoDBHelper getInstance(Context context) {
		if (null == instance) {
			synchronized (ASMInfoDBHelper.class) {
				if (null == instance) {
					instance = new ASMInfoDBHelper(context, DB_NAME, null, 1);
				}
			}
		}

		return instance;
	}

	public ASMInfoDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		// Opening here runs onCreate on the first open of the file, so the table exists before any
		// other method uses the database.
		this.database = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ASMInfoDAO.createQuery());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor getCursor(String query) {
		// The argument is used as the raw WHERE clause, with no bind arguments. Passing null for
		// the columns returns every column, and rows come back ordered by keyid.
		return this.database.query(ASMInfoDAO.Table_Name, null, query, null, null, null, ASMInfoDAO.Column_KeyID);
	}

	public boolean insertASMInfo(String keyID, byte[] appID, byte[] asmToken, byte[] personaID, byte[] callerID) {
		ContentValues cv = new ContentValues();
		cv.put(ASMInfoDAO.Column_KeyID, keyID);
		cv.put(ASMInfoDAO.Column_AppID, appID);
		cv.put(ASMInfoDAO.Column_AsmToken, asmToken);
		cv.put(ASMInfoDAO.Column_PersonaID, personaID);
		cv.put(ASMInfoDAO.Column_CallerID, callerID);

		long ret = this.database.insert(ASMInfoDAO.Table_Name, null, cv);

		// SQLiteDatabase.insert returns -1 on failure, such as a duplicate key ID or a null
		// column, so false reports a rejected row.
		return ret != -1;
	}

	public int deleteASMInfo(String keyID) {
		// The key ID is bound as an argument. The return value is the number of rows removed,
		// which is 0 when nothing matched.
		return this.database.delete(ASMInfoDAO.Table_Name, ASMInfoDAO.Column_KeyID + "=?", new String[] { keyID });
	}
}
