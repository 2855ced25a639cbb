/*
 * Keeps per-user id lists and a sticker catalogue in one SQLite file through a single shared
 * SQLiteOpenHelper. Callers pick a table by its public number, and tableName turns that number
 * into the SQL name on every read and write. The id tables are read by merging the JSON lists of
 * all their rows, and addId rewrites them as one merged row inside a transaction. The catalogue
 * holds one row per item and is filtered by type. getInstance builds the helper on first use if
 * init was not called.
 */
package com.belbera.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belbera.RazrApplication;
import com.belbera.models.sqlite.GoLiveGiftsItem;
import com.belbera.models.sqlite.Likes;
import com.belbera.models.sqlite.Purchases;
import com.belbera.models.sqlite.Stickers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database. Tables are named by number as the callers use them: 1 liked content
 * ids, 2 bought content ids, 4 the sticker catalogue, 14 the bought sticker ids. Tables 1, 2 and
 * 14 hold one row with the id list as JSON text, as the login stores it.
 */
public class SqliteDBHandler extends SQLiteOpenHelper {

    /**
     * These numbers are keys for tableName, not positions. Any other number makes tableName throw.
     */
    public static final int TABLE_LIKES = 1;
    public static final int TABLE_PURCHASES = 2;
    public static final int TABLE_GIFTS = 4;
    public static final int TABLE_STICKERS = 14;

    private static final String DATABASE_NAME = "belbera.db";
    private static final int DATABASE_VERSION = 1;

    private static final String LIKE_IDS = "like_content_ids";
    private static final String PURCHASE_IDS = "purchase_content_ids";
    private static final String STICKER_IDS = "purchase_stickers";

    private static SqliteDBHandler instance;

    /**
     * The TypeToken carries the generic List<String> type, which Gson cannot get from a class
     * literal.
     */
    private static final Type ID_LIST = new TypeToken<List<String>>() {
    }.getType();

    private final Gson gson = new Gson();

    private SqliteDBHandler(Context context) {
        // Holding the application context keeps the helper from retaining whichever screen created
        // it.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each call replaces the shared helper; existing references keep the old one.
     */
    public static synchronized void init(Context context) {
        instance = new SqliteDBHandler(context);
    }

    public static synchronized SqliteDBHandler getInstance() {
        if (instance == null)
            init(RazrApplication.getInstance());

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id tables have one TEXT column and no key, so nothing stops several rows; readIds
        // merges them.
        db.execSQL("CREATE TABLE likes (" + LIKE_IDS + " TEXT)");
        db.execSQL("CREATE TABLE purchases (" + PURCHASE_IDS + " TEXT)");
        db.execSQL("CREATE TABLE stickers (" + STICKER_IDS + " TEXT)");
        db.execSQL("CREATE TABLE gifts (_id TEXT, thumb TEXT, coins INTEGER, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every table and its rows before recreating them empty.
        db.execSQL("DROP TABLE IF EXISTS likes");
        db.execSQL("DROP TABLE IF EXISTS purchases");
        db.execSQL("DROP TABLE IF EXISTS stickers");
        db.execSQL("DROP TABLE IF EXISTS gifts");
        onCreate(db);
    }

    private static String tableName(int table) {
        switch (table) {
            case TABLE_LIKES:
                return "likes";
            case TABLE_PURCHASES:
                return "purchases";
            case TABLE_GIFTS:
                return "gifts";
            case TABLE_STICKERS:
                return "stickers";
            default:
                // An unknown table number fails here, before any SQL runs.
                throw new IllegalArgumentException("No table " + table);
        }
    }

    /**
     * Adds one row: a Likes to 1, a Purchases to 2, a GoLiveGiftsItem to 4, a Stickers to 14.
     */
    public void insert(int table, Object row) {
        ContentValues values = new ContentValues();
        switch (table) {
            case TABLE_LIKES:
                // Likes and purchases are stored as the field holds them. Stickers are turned into
                // JSON text below, so readers must not assume the caller did that.
                values.put(LIKE_IDS, ((Likes) row).like_content_ids);
                break;
            case TABLE_PURCHASES:
                values.put(PURCHASE_IDS, ((Purchases) row).purchase_content_ids);
                break;
            case TABLE_GIFTS:
                GoLiveGiftsItem item = (GoLiveGiftsItem) row;
                values.put("_id", item._id);
                values.put("thumb", item.thumb);
                values.put("coins", item.coins);
                values.put("type", item.type);
                break;
            case TABLE_STICKERS:
                values.put(STICKER_IDS, gson.toJson(((Stickers) row).purchase_stickers));
                break;
        }
        // An unknown table number throws here, after an empty ContentValues is built. A row of the
        // wrong class throws ClassCastException earlier, in the casts.
        getWritableDatabase().insert(tableName(table), null, values);
    }

    public void clearTable(int table) {
        getWritableDatabase().delete(tableName(table), null, null);
    }

    /**
     * Removes the catalogue stickers of this type.
     */
    public void deleteByType(String type) {
        getWritableDatabase().delete("gifts", "type = ?", new String[]{type});
    }

    /**
     * The catalogue stickers of this type, in the order they were stored.
     */
    public List<GoLiveGiftsItem> getItemsByType(String type) {
        List<GoLiveGiftsItem> items = new ArrayList<>();
        // Ordering by rowid returns items in insertion order. The type is passed as a bound
        // argument, so any text is matched literally.
        Cursor cursor = getReadableDatabase().query("gifts", new String[]{"_id", "thumb", "coins", "type"},
                "type = ?", new String[]{type}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                GoLiveGiftsItem item = new GoLiveGiftsItem();
                item._id = cursor.getString(0);
                item.thumb = cursor.getString(1);
                // Cursor.getInt returns 0 for SQL NULL, so isNull is checked to keep a missing
                // price as null.
                item.coins = cursor.isNull(2) ? null : cursor.getInt(2);
                item.type = cursor.getString(3);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public List<String> getPurchasedIds() {
        return readIds(TABLE_PURCHASES, PURCHASE_IDS);
    }

    public List<String> getLikedIds() {
        return readIds(TABLE_LIKES, LIKE_IDS);
    }

    public void addPurchasedId(String id) {
        addId(TABLE_PURCHASES, PURCHASE_IDS, id);
    }

    public void addLikedId(String id) {
        addId(TABLE_LIKES, LIKE_IDS, id);
    }

    /**
     * The ids of every row of the table.
     */
    private List<String> readIds(int table, String column) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(tableName(table), new String[]{column},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Each row is a JSON list as the login stores it, such as ["a","b"] or [3,7].
                List<String> rowIds = gson.fromJson(cursor.getString(0), ID_LIST);
                // A NULL column or the JSON text null gives null and is skipped. Malformed text
                // throws from Gson, and the finally still closes the cursor.
                if (rowIds == null)
                    continue;
                for (String id : rowIds) {
                    // Duplicates across rows are dropped, keeping first-seen order: rows ["a","b"]
                    // and ["b","c"] give a, b, c.
                    if (!ids.contains(id))
                        ids.add(id);
                }
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Keeps the table at one row: the stored ids plus this one.
     */
    private void addId(int table, String column, String id) {
        List<String> ids = readIds(table, column);
        // A known id returns before any write, so repeated calls cost only the read.
        if (ids.contains(id))
            return;
        ids.add(id);
        ContentValues values = new ContentValues();
        values.put(column, gson.toJson(ids));
        SQLiteDatabase db = getWritableDatabase();
        // The delete and insert share one transaction, so a failure between them cannot leave the
        // table empty. Example: rows ["a","b"] and ["c"] plus id d become the single row
        // ["a","b","c","d"].
        db.beginTransaction();
        try {
            db.delete(tableName(table), null, null);
            db.insert(tableName(table), null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
