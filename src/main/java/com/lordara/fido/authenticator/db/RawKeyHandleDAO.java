/*
 * Holds the table and column names of the key-handle store, the CREATE TABLE statement built from
 * them, and static readers that each pull one column of the current cursor row by name.
 * AuthenticatorDBHelper runs createQuery when the database is first made and uses the same column
 * constants when it writes rows. Changing a constant's value therefore changes the schema, the
 * writes and these readers together.
 */
package com.lordara.fido.authenticator.db;

import android.database.Cursor;

public class RawKeyHandleDAO {
    public static final String Table_Name           = "rawKeyHandleTable";
    public static final String Column_KeyID         = "KeyID";
    public static final String Column_KHAccessToken = "KHAccessToken";
    public static final String Column_UAuthPrivF    = "UAuthPrivF";
    public static final String Column_UAuthPrivP    = "UAuthPrivP";
    public static final String Column_Username      = "Username";
    public static final String Column_AppID         = "AppID";
    public static final String Column_CertificationType = "CertificationType";
    public static final String Column_SignatureCounter  = "SignatureCounter";

    /**
     * Each reader looks its column up by name in the current row, so the cursor must sit on a row
     * and must have been queried with that column, as getCursor does by selecting all columns; a
     * missing column gives index -1.
     */
    public static String getKeyID(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Column_KeyID));
    }

    public static String getKHAccessToken(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Column_KHAccessToken));
    }

    public static byte[] getUAuthPrivF(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(Column_UAuthPrivF));
    }

   public static byte[] getUAuthPrivP(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(Column_UAuthPrivP));
    }

    public static byte[] getUserName(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(Column_Username));
    }

    public static byte[] getAppID(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(Column_AppID));
    }

    public static String getCertificationType(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Column_CertificationType));
    }

    /**
     * Read with getInt, so a stored value beyond 32 bits would not come back whole.
     */
    public static int getSignatureCounter(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Column_SignatureCounter));
    }

    /**
     * KeyID is the primary key, so two rows cannot share a key ID; SignatureCounter is the only
     * NOT NULL column, which is why insertRawKeyHandle always sets it.
     */
    public static String createQuery() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("CREATE TABLE ").append(Table_Name).append(" ( ").append(Column_KeyID).append(" TEXT PRIMARY KEY, ");
        strBuffer.append(Column_KHAccessToken).append(" TEXT, ");
        strBuffer.append(Column_UAuthPrivF).append(" BLOB, ");
        strBuffer.append(Column_UAuthPrivP).append(" BLOB, ");
        strBuffer.append(Column_Username).append(" BLOB,");
        strBuffer.append(Column_AppID).append(" BLOB,");
        strBuffer.append(Column_CertificationType).append(" TEXT,");
        strBuffer.append(Column_SignatureCounter).append(" INTEGER NOT NULL);");
        return strBuffer.toString();
    }





}
