// Stand-in for the caller-ID SDK's missing com.calldorado.android.blocking.BlockDbHandler: the
// blocked numbers, in the SQLite database "calldorado_blocking.db" (table blocked_numbers). A
// number is stored once per prefix.
package com.calldorado.android.blocking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class BlockDbHandler extends SQLiteOpenHelper {

    private static final String DB_NAME = "calldorado_blocking.db";
    private static final String TABLE = "blocked_numbers";

    public BlockDbHandler(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, prefix TEXT, "
                + "number TEXT NOT NULL, type INTEGER, name TEXT, UNIQUE(prefix, number))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(BlockObject block) {
        ContentValues values = new ContentValues();
        values.put("prefix", block.getPrefix());
        values.put("number", block.getNumber());
        values.put("type", block.getType());
        values.put("name", block.getName());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(BlockObject block) {
        getWritableDatabase().delete(TABLE, "number = ? AND IFNULL(prefix, '') = ?",
                new String[]{block.getNumber(), block.getPrefix() == null ? "" : block.getPrefix()});
    }

    public List<BlockObject> getAll() {
        return query(null, null);
    }

    /** Entries whose number or name contains the text. */
    public List<BlockObject> search(String text) {
        String like = "%" + text + "%";
        return query("number LIKE ? OR name LIKE ? OR (prefix || number) LIKE ?", new String[]{like, like, like});
    }

    public boolean isBlocked(String prefix, String number) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id"},
                "number = ? AND IFNULL(prefix, '') = ?", new String[]{number, prefix == null ? "" : prefix},
                null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private List<BlockObject> query(String selection, String[] args) {
        List<BlockObject> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"prefix", "number", "type", "name"},
                selection, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                list.add(new BlockObject(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
