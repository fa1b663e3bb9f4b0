/*
 * Keeps a single SQLite table of analytics events waiting to be uploaded, in a database file
 * opened once per process. getIntance builds the one shared instance. Its inner SQLiteOpenHelper
 * creates the table when the file is first made and hands back a writable handle, which is kept in
 * mDb. insert, query, delete and update all run against that handle and that table. Callers reach
 * everything through getIntance, and closeDB ends use of the shared handle.
 */
package com.oblemex.mark.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AnalyticsDatabaseHelper {
    /**
     * Shared instance, set on the first getIntance call and returned unchanged afterwards.
     */
    private static AnalyticsDatabaseHelper analyticsDatabaseHelper = null;
    /**
     * Schema version given to SQLiteOpenHelper; onCreate runs only when the file does not exist
     * yet, and a higher number routes to the empty onUpgrade instead.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DB_NAME = "data_point.db";
    private static final String DB_TABLE = "data_point";

    /**
     * These strings are the actual SQL column names, and AnalyticsManager also uses them to build
     * ContentValues and read cursors, so both sides change together.
     */
    public static final String COLUMNS_ID = "_id";
    public static final String COLUMNS_EVENT_ID = "even_id";
    public static final String COLUMNS_EVENT_DESCRIPTION = "even_description";
    public static final String COLUMNS_PARAMS = "params";
    public static final String COLUMNS_TIME = "open_time";
    public static final String COLUMNS_GPS = "gps";
    public static final String COLUMNS_TYPE = "type";
    public static final String COLUMNS_NAME = "name";
    
    private Context mContext;
    private SQLiteDatabase mDb;    
    
    /**
     * The first context passed in opens the database; later calls ignore their context and return
     * the existing instance.
     */
    public static AnalyticsDatabaseHelper getIntance(Context context) {
        if (analyticsDatabaseHelper == null) {
            analyticsDatabaseHelper = new AnalyticsDatabaseHelper(context);
        }
        return analyticsDatabaseHelper;
    }
    /**
     * The database is opened eagerly here, so the first getIntance call does disk I/O and throws
     * if the file cannot be opened for writing.
     */
    private AnalyticsDatabaseHelper(Context context) {
        mContext = context;
        
        DatabaseHelper tmpDBHelper = new DatabaseHelper(mContext,DB_NAME,DATABASE_VERSION);
        mDb = tmpDBHelper.getWritableDatabase();
    }
    
    /**
     * Used only to create the schema and obtain the writable database; the helper object itself is
     * not kept.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version) {
            super(context, name, factory, version);
        }
        
        public DatabaseHelper(Context context, String name,int version) {
            this(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createDataPointTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        }
        
        /**
         * Drops any existing table first, so running this on a database with rows would discard
         * every queued event; here it runs only from onCreate, when the file is new.
         */
        private void createDataPointTable(SQLiteDatabase db) {
            String dbsql = "DROP TABLE IF EXISTS " + DB_TABLE;
            db.execSQL(dbsql);
            // Only _id is numeric; every other column is TEXT, so epoch-millisecond longs inserted
            // by callers are stored as text.
            String sql = "CREATE TABLE " + DB_TABLE + "("
                    + COLUMNS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMNS_EVENT_ID + " TEXT, "
                    + COLUMNS_EVENT_DESCRIPTION + " TEXT, "
                    + COLUMNS_PARAMS + " TEXT, "
                    + COLUMNS_TIME + " TEXT,"
                    + COLUMNS_GPS + " TEXT,"
                    + COLUMNS_TYPE + " TEXT,"
                    + COLUMNS_NAME + " TEXT"+ ");"; 
            db.execSQL(sql);
        }
    }
    
    /**
     * Returns the new row id; insertOrThrow raises SQLException on failure rather than returning
     * -1.
     */
    public long insert(ContentValues values) {
        if (values == null) {
            throw new IllegalArgumentException("values cannot be null");
        }
        return mDb.insertOrThrow(DB_TABLE, null, values);
    }
    
    /**
     * Queries the fixed table with no grouping; a null projection returns every column.
     */
    public Cursor query(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return mDb.query(DB_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }
    
    /**
     * Reads every row and every column in schema order, with no sort order.
     */
    public Cursor queryAllData() {
        return mDb.query(DB_TABLE, new String[]{COLUMNS_ID,COLUMNS_EVENT_ID,COLUMNS_EVENT_DESCRIPTION,COLUMNS_PARAMS,COLUMNS_TIME,COLUMNS_GPS,COLUMNS_TYPE,COLUMNS_NAME}, 
                null, null, null, null, null);
    }
    
    /**
     * Fetches only _id; callers use getCount on the cursor as the row count, as DBIsEmptry does.
     */
    public Cursor queryDataCount() {
        return mDb.query(DB_TABLE, new String[]{COLUMNS_ID}, 
                null, null, null, null, null);
    }
    
    /**
     * A null selection removes every row; the result is the count reported by
     * SQLiteDatabase.delete.
     */
    public int delete(String selection, String[] selectionArgs) {
        return mDb.delete(DB_TABLE, selection, selectionArgs);
    }
    
    public int update(ContentValues values, String selection,
            String[] selectionArgs) {
        return mDb.update(DB_TABLE, values, selection, selectionArgs);
    }
    
    /**
     * Closes the shared handle held by this instance.
     */
    public void closeDB() {
        if (mDb != null)
            mDb.close();
    }

}
