/*
 * Keeps one SQLite database of raw key handles and runs the create, query, insert, update and
 * delete calls on the single table whose schema and column names come from RawKeyHandleDAO.
 * getInstance builds the helper once per process at version 1. Building it opens a writable
 * connection at once, so onCreate creates the table the first time the file is missing. Every
 * later read or write goes through that held connection, with callers passing raw WHERE clauses
 * and no selection arguments.
 */
package com.lordara.fido.authenticator.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordara.fido.utils.Logger;

public class AuthenticatorDBHelper extends SQLiteOpenHelper {
    protected static String DB_NAME = "rawKeyHandle.db";
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built helper.
     */
    private static volatile AuthenticatorDBHelper instance = null;
    /**
     * Runs after the superclass constructor, so opening the file and any onCreate happen while the
     * constructor runs.
     */
    private SQLiteDatabase database = getWritableDatabase();

    public static AuthenticatorDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AuthenticatorDBHelper.class) {
                if (instance == null) {
                    // Only the Context of the first call is used; later calls get this same
                    // instance whatever context they pass.
                    instance = new AuthenticatorDBHelper(context, DB_NAME, null, 1);
                }
            }
        }
        return instance;
    }

    public AuthenticatorDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RawKeyHandleDAO.createQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public Cursor getCursor(String where) {
        // Null columns selects every column; rows come back ordered by AppID, and the caller
        // receives the open cursor.
        return database.query(RawKeyHandleDAO.Table_Name, null, where, null, null, null, RawKeyHandleDAO.Column_AppID);
    }

    public boolean insertRawKeyHandle(String keyID, String khAccessToken, byte[] uAuthPrivF, byte[] uAuthPrivP, byte[] username, byte[] appID, String certificationType) {
        ContentValues values = new ContentValues();
        values.put(RawKeyHandleDAO.Column_KeyID, keyID);
        values.put(RawKeyHandleDAO.Column_KHAccessToken, khAccessToken);
        values.put(RawKeyHandleDAO.Column_UAuthPrivF, uAuthPrivF);
        values.put(RawKeyHandleDAO.Column_UAuthPrivP, uAuthPrivP);
        values.put(RawKeyHandleDAO.Column_Username, username);
        values.put(RawKeyHandleDAO.Column_AppID, appID);
        values.put(RawKeyHandleDAO.Column_CertificationType, certificationType);
        // A new key handle always starts at signature counter zero, which also meets the NOT NULL
        // rule on that column.
        values.put(RawKeyHandleDAO.Column_SignatureCounter, 0);
        long result = database.insert(RawKeyHandleDAO.Table_Name, null, values);
        // SQLiteDatabase.insert returns -1 on error, such as a KeyID that already exists as the
        // primary key.
        return (result != -1);
    }

    public int delete(String where) {
        // Returns the number of rows removed; a null where removes every row.
        return database.delete(RawKeyHandleDAO.Table_Name, where, null);
    }

    public void update(ContentValues values, String where) {
        // The count of changed rows is only logged, not returned, so callers cannot tell whether
        // any row matched.
        Logger.d("update", " mDB.update >> " + database.update(RawKeyHandleDAO.Table_Name, values, where, null));
    }

}
