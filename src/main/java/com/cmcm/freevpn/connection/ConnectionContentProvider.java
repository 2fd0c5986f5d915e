/*
 * Backs the connection records with one SQLite file, connection_records.db, and exposes it through
 * a ContentProvider. Each call resolves its table by matching the URI against the two registered
 * paths. It then hands the selection, values and sort order straight to SQLiteDatabase, and an
 * unmatched URI throws. onCreate only builds the helper, which opens the database lazily on the
 * first query or write.
 */
package com.cmcm.freevpn.connection;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The connection records that ConnectionRecords reads and writes, under the authority
 * com.cmcm.freevpn.provider.connection_provider_usa: connected_info (one row a connection, and
 * one a day with region_id 'day_info_region') and network_info (one row a network session). Rows
 * are keyed by _ID; inserting an _ID again replaces that row, which is how a day's totals are
 * rewritten.
 */
public final class ConnectionContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.cmcm.freevpn.provider.connection_provider_usa";

    private static final String TABLE_CONNECTED = "connected_info";
    private static final String TABLE_NETWORK = "network_info";
    private static final int MATCH_CONNECTED = 1;
    private static final int MATCH_NETWORK = 2;

    /**
     * With NO_MATCH, match returns -1 for any other URI, and table() turns that into an
     * IllegalArgumentException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, TABLE_CONNECTED, MATCH_CONNECTED);
        MATCHER.addURI(AUTHORITY, TABLE_NETWORK, MATCH_NETWORK);
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is typed as a directory of rows; the network_info path, for example, gives
        // vnd.android.cursor.dir/vnd.com.cmcm.freevpn.provider.connection_provider_usa.network_info.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With CONFLICT_REPLACE, SQLite deletes the row whose _ID collides and inserts the new
        // one. Columns missing from values therefore end up null instead of keeping their old
        // contents.
        long rowId = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // A failed insert gives null, which ConnectionRecords reads as "not stored".
        return rowId == -1 ? null : Uri.withAppendedPath(uri, values.getAsString("_ID"));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection removes every row in the table.
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MATCH_CONNECTED:
                return TABLE_CONNECTED;
            case MATCH_NETWORK:
                return TABLE_NETWORK;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // This is version 1, and onUpgrade does nothing, so raising the number leaves the
            // existing tables as they are.
            super(context, "connection_records.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _ID is TEXT rather than an autoincrement integer, so callers choose the keys. That
            // is what lets a second insert with the same _ID replace a row.
            db.execSQL("CREATE TABLE " + TABLE_CONNECTED + " (_ID TEXT PRIMARY KEY, region_id TEXT, duration INTEGER,"
                    + " download INTEGER, upload INTEGER, start_time INTEGER, source_app TEXT, wifi_ssid TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_NETWORK + " (_ID TEXT PRIMARY KEY, net_duration INTEGER, net_ssid TEXT,"
                    + " net_start INTEGER, net_pass INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
