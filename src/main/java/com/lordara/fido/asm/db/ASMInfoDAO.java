/*
 * Defines one SQLite table whose rows are keyed by a text key ID and carry four blob columns.
 * Static readers pull each column from a Cursor's current row, and createQuery builds the matching
 * CREATE TABLE statement.
 */
package com.lordara.fido.asm.db;

import android.database.Cursor;

/**
 * Column names here are the schema for createQuery and the readers, so renaming one changes both at
 * once.
 */
public class ASMInfoDAO {
	public static final String Table_Name = "asmInfoTable";
	public static final String Column_KeyID = "keyid";
	public static final String Column_AppID = "appid";
	public static final String Column_AsmToken = "asmtoken";
	public static final String Column_PersonaID = "personaid";
	public static final String Column_CallerID = "callerid";

	/**
	 * Each reader looks the column up by name, so the order of columns in the query does not
	 * matter. The cursor must already be positioned on a row.
	 */
	public static String getKeyID(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(Column_KeyID));
	}

	public static byte[] getAppID(Cursor cursor) {
		return cursor.getBlob(cursor.getColumnIndex(Column_AppID));
	}

	public static byte[] getAsmToken(Cursor cursor) {
		return cursor.getBlob(cursor.getColumnIndex(Column_AsmToken));
	}

	public static byte[] getPersonaID(Cursor cursor) {
		return cursor.getBlob(cursor.getColumnIndex(Column_PersonaID));
	}

	public static byte[] getCallerID(Cursor cursor) {
		return cursor.getBlob(cursor.getColumnIndex(Column_CallerID));
	}

	/**
	 * Every column is NOT NULL and keyid is the primary key, so an insert that repeats a key ID or
	 * leaves a blob null is rejected by SQLite.
	 */
	public static String createQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(Table_Name);
		sb.append(" ( ").append(Column_KeyID).append(" TEXT NOT NULL PRIMARY KEY, ");
		sb.append(Column_AppID).append(" BLOB NOT NULL, ");
		sb.append(Column_AsmToken).append(" BLOB NOT NULL, ");
		sb.append(Column_PersonaID).append(" BLOB NOT NULL, ");
		sb.append(Column_CallerID).append(" BLOB NOT NULL");
		sb.append(");");

		return sb.toString();
	}
}
