/*
 * Moves call records from the "Audio" and "EditedAudio" tables of the "RecordDB" database into the
 * current record store on a background thread, then drops those tables. migrateData checks the
 * stored and current version codes and a preference flag, then reads every row of both tables.
 * readAudioCursor and readEditedAudioCursor map each row's columns onto Song fields and fill in
 * fixed defaults. The collected list is then inserted through RecordDao inside a DatabaseManager
 * transaction, opened while the old database's transaction is still open, and both transactions
 * are committed together only when every insert succeeds.
 */
package call.recorder.callrecorder.dao.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import call.recorder.callrecorder.commons.security.AppVersion;
import call.recorder.callrecorder.dao.MmkvPrefs;
import call.recorder.callrecorder.dao.song.DatabaseManager;
import call.recorder.callrecorder.dao.song.RecordDao;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Database migration
 */
public class DataMigration {
    /**
     * Migrates data
     *
     * @param context The context to use
     */
    public static void migrateData(Context context) {
        // The caller returns at once; the whole merge, including the version checks, runs on a new
        // thread that uses the captured context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the finally block can store it; it becomes true only
                // through a failed insert, so an exception anywhere else leaves it false.
                boolean retry = false;
                try {
                    int currentVersion = AppVersion.getCurrentVersionCode(context);
                    int preVersion = AppVersion.getPrevVersionCode(context);
                    AppLog.logErrorMessage("currentVersion = " + currentVersion + "   preVersion = " + preVersion);
                    // Merges only on an upgrade from a version below 204, and only while
                    // "pref_enable_merge_db" is still true. The finally block clears that flag on
                    // every run, including this branch being skipped, the early return and
                    // failures, unless a row could not be inserted: then the merge is tried again
                    // on the next start.
                    if (preVersion < currentVersion && preVersion < 204) {
                        // Defaults to true, so a store that has never held this key runs the
                        // merge.
                        boolean ref = MmkvPrefs.get("pref_enable_merge_db", true);
                        if (!ref) {
                            return;
                        }
                        RecordDbHelper dbHelper = RecordDbHelper.getInstance(context);
                        // RecordDbHelper's onCreate and onUpgrade are empty, so when no old
                        // database with these tables exists, each select below throws into its own
                        // catch, records stays empty and both transactions commit with nothing to
                        // insert.
                        SQLiteDatabase database = dbHelper.getReadableDatabase();
                        // The drops below take effect only once every row is in, so a failed
                        // insert or a killed process leaves the old tables for the next start.
                        database.beginTransaction();
                        List<Song> records = new ArrayList<>();
                        /*****************Audio 表中的数据***********************/
                        try {
                            String sql = "select * from Audio";
                            Cursor cursor = database.rawQuery(sql, null);
                            try {
                                // moveToFirst is needed before the isAfterLast loop because a new
                                // cursor sits before the first row; the count check skips the loop
                                // for an empty table.
                                if (cursor != null && cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    while (!cursor.isAfterLast()) {
                                        // readAudioCursor throws if a named column is missing;
                                        // rows already added then stay in records, the drop below
                                        // is skipped, and the catch still lets EditedAudio be
                                        // read.
                                        Song record = readAudioCursor(cursor);
                                        records.add(record);
                                        cursor.moveToNext();
                                    }
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            // The table is dropped even when it was empty.
                            sql = "drop table Audio";
                            database.execSQL(sql);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logErrorMessage("migrationData() exception1 : " + e.toString());
                        }
                        /*****************EditedAudio 表中的数据***********************/
                        try {
                            String sql = "select * from EditedAudio";
                            Cursor cursor = database.rawQuery(sql, null);
                            try {
                                if (cursor != null && cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    while (!cursor.isAfterLast()) {
                                        // Edited rows are appended after all Audio rows; a missing
                                        // column here likewise skips this table's drop.
                                        Song record = readEditedAudioCursor(cursor);
                                        records.add(record);
                                        cursor.moveToNext();
                                    }
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            sql = "drop table EditedAudio";
                            database.execSQL(sql);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logErrorMessage("migrationData() exception2 : " + e.toString());
                        }
                        // Inserted only after both tables are read, with Audio rows first, in one
                        // transaction, so a retry does not insert a row twice.
                        DatabaseManager recordings = DatabaseManager.getInstance(context);
                        // The new store's transaction opens only after both reads, so nothing is
                        // written there while the old tables are read.
                        recordings.beginTransaction();
                        for (Song r : records) {
                            // The |= keeps retry true once any insert fails, yet the loop still
                            // tries the rest: with three rows where the second fails, the third is
                            // still attempted, neither transaction is marked successful, the drops
                            // on the old database roll back and the flag stays true.
                            retry |= !RecordDao.insertRecord(context, r);
                        }
                        if (!retry) {
                            recordings.setTransactionSuccessful();
                            database.setTransactionSuccessful();
                        }
                        // Ending without setTransactionSuccessful rolls back each side; the new
                        // store's transaction is ended before the old one's.
                        recordings.endTransaction();
                        database.endTransaction();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.logErrorMessage("migrationData() exception3 : " + e.toString());
                } finally {
                    MmkvPrefs.put("pref_enable_merge_db", retry);
                }
            }
        }).start();
    }

    /**
     * Maps the current Audio row to a Song for a plain recording: channel 1, not edited, crop
     * enabled; no id is set here.
     */
    private static Song readAudioCursor(Cursor cursor) {
        int col;
        Song r = new Song();
        col = cursor.getColumnIndexOrThrow("uuid");
        r.CallUUID = cursor.getString(col);
        col = cursor.getColumnIndexOrThrow("recording_price");
        r.RecordingPrice = cursor.getString(col);
        col = cursor.getColumnIndexOrThrow("from_num");
        r.FromNum = cursor.getString(col);
        col = cursor.getColumnIndexOrThrow("to_num");
        r.ToNum = cursor.getString(col);
        col = cursor.getColumnIndexOrThrow("start_time");
        r.StartTime = cursor.getString(col);
        col = cursor.getColumnIndexOrThrow("rec_url");
        r.RecordingUrl = cursor.getString(col);
        col = cursor.getColumnIndexOrThrow("file_url");
        r.mUrl = cursor.getString(col);
        col = cursor.getColumnIndexOrThrow("file_size");
        r.mSize = cursor.getLong(col);
        col = cursor.getColumnIndexOrThrow("display_name");
        r.mDisplayName = cursor.getString(col);
        col = cursor.getColumnIndexOrThrow("rec_duration");
        long time = cursor.getLong(col);
        // rec_duration is scaled by 1000 into RecordingDuration, so a stored 75 becomes 75000; the
        // product is cast to int.
        r.RecordingDuration = (int) (time * 1000);
        r.mRecorderChannel = 1;
        r.mIsEdited = 0;
        r.mIsCropEnable = 1;
        if (!TextUtils.isEmpty(r.StartTime)) {
            // StartTime is parsed as "yyyy-MM-dd HH:mm:ss" into milliseconds and divided by 1000,
            // so both dates hold seconds; an empty start time falls back to the current time in
            // seconds.
            r.mDateAdded = DateUtils.parseMillis(r.StartTime, "yyyy-MM-dd HH:mm:ss") / 1000;
            r.mDateModified = r.mDateAdded;
        } else {
            r.mDateAdded = System.currentTimeMillis() / 1000;
            r.mDateModified = r.mDateAdded;
        }
        // mLoadStatue is 0 only when file_url names an existing file; an empty url or a missing
        // file gives 3.
        if (!TextUtils.isEmpty(r.mUrl)) {
            File file = new File(r.mUrl);
            if (file.exists()) {
                r.mLoadStatue = 0;
            } else {
                r.mLoadStatue = 3;
            }
        } else
            r.mLoadStatue = 3;

        // display_name becomes the note only when DateUtils.isDateTime rejects it, so a name that
        // is just a timestamp leaves no note.
        if (!DateUtils.isDateTime(r.mDisplayName)) {
            r.mAudioFileNote = r.mDisplayName;
        }
        return r;
    }

    /**
     * Maps the current EditedAudio row to a Song: audio_id becomes mId, channel 4, edited, crop
     * enabled; duration and date_added are copied without scaling, and mDateModified equals
     * mDateAdded.
     */
    private static Song readEditedAudioCursor(Cursor cursor) {
        int col;
        Song r = new Song();
        col = cursor.getColumnIndexOrThrow("audio_id");
        r.mId = cursor.getInt(col);
        col = cursor.getColumnIndexOrThrow("file_url");
        r.mUrl = cursor.getString(col);
        col = cursor.getColumnIndexOrThrow("display_name");
        r.mDisplayName = cursor.getString(col);
        col = cursor.getColumnIndexOrThrow("file_size");
        r.mSize = cursor.getLong(col);
        col = cursor.getColumnIndexOrThrow("duration");
        r.RecordingDuration = cursor.getInt(col);
        col = cursor.getColumnIndexOrThrow("date_added");
        r.mDateAdded = cursor.getLong(col);
        r.mDateModified = r.mDateAdded;

        r.mRecorderChannel = 4;
        r.mIsEdited = 1;
        r.mIsCropEnable = 1;
        if (!TextUtils.isEmpty(r.mDisplayName)) {
            String sName = r.mDisplayName;
            // Every "Cut_" is removed only for the date test; "Cut_" holds no regex
            // metacharacters, so replaceAll acts literally, and the note, when set, keeps the full
            // original name with its prefix.
            if (sName.contains("Cut_")) {
                sName = sName.replaceAll("Cut_", "");
            }
            if (!DateUtils.isDateTime(sName)) {
                r.mAudioFileNote = r.mDisplayName;
            }
        }

        return r;
    }
}
