// Stand-in for the caller-ID SDK's missing com.calldorado.android.ui.CardViews.NewsDatabase: the
// cached news items, in the SQLite table tbl_news of "calldorado_news.db".
package com.calldorado.android.ui.CardViews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsDatabase extends SQLiteOpenHelper {

    private static NewsDatabase instance;

    private NewsDatabase(Context context) {
        super(context, "calldorado_news.db", null, 1);
    }

    public static synchronized NewsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new NewsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_news (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, "
                + "date TEXT, link TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<NewsItem> getNewsItems() {
        List<NewsItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("tbl_news", new String[]{"title", "description", "date", "link"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                items.add(new NewsItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public void saveNews(List<NewsItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (NewsItem item : items) {
                ContentValues values = new ContentValues();
                values.put("title", item.title);
                values.put("description", item.description);
                values.put("date", item.date);
                values.put("link", item.link);
                db.insert("tbl_news", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
