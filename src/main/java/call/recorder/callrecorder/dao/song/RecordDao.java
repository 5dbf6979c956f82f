/*
 * Reads and writes the Song, Exclude_contacts and Special_contacts tables through the
 * DatabaseManager singleton, and reads summary rows from the Android media store. Each list query
 * walks a cursor, turns every row into a Song with cursorToSong, and then checks the row against
 * the file system. A row whose local file exists is returned. An online row (recorder_channel 1
 * with a rec_url) is kept, or is marked with load status 3 and an empty file_url. Any other row is
 * deleted by its file_url, so reading a list can also write to the table. Most query methods catch
 * exceptions and fall back to an empty list, null or false, while updateRecords, deleteRecords and
 * the update helpers built on them pass exceptions to the caller.
 */
package call.recorder.callrecorder.dao.song;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import call.recorder.automatic.acr.R;
import call.recorder.callrecorder.dao.entity.ExcludedContact;
import call.recorder.callrecorder.dao.entity.Song;
import call.recorder.callrecorder.dao.entity.SpecialContact;
import call.recorder.callrecorder.dao.storage.StoragePaths;
import call.recorder.callrecorder.modules.PermissionGroups;
import call.recorder.callrecorder.modules.event.RetrievalDataEvent;
import call.recorder.callrecorder.util.AppLog;
import call.recorder.callrecorder.util.PermissionHelper2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so every call fetches the DatabaseManager singleton
 * again from the Context it is given.
 */
public class RecordDao {

    // --插入指定表------
    public static boolean insertRecord(Context context, Object recordObj) {
        // Dispatches on the runtime class. Any other object, null included, fails every instanceof
        // test and returns false without touching the database.
        if (recordObj instanceof Song) {
            return insertSong(context, (Song) recordObj);
        } else if (recordObj instanceof ExcludedContact) {
            return insertExcludedContact(context, (ExcludedContact) recordObj);
        } else if (recordObj instanceof SpecialContact) {
            return insertSpecialContact(context, (SpecialContact) recordObj);
        } else {
            return false;
        }
    }

    // --Song表插入数据------
    private static boolean insertSong(Context context, Song song) {
        // Maps every Song field to its column, and cursorToSong reads the same names back, so a
        // renamed column must change in both places. For example, RecordingDuration goes to
        // duration and mLoadStatue goes to online_file_statue.
        ContentValues cv = new ContentValues();
        cv.put("song_id", song.mId);
        cv.put("file_url", song.mUrl);
        cv.put("track", song.mTrack);
        cv.put("duration", song.RecordingDuration);
        cv.put("size", song.mSize);
        cv.put("date_added", song.mDateAdded);
        cv.put("date_modified", song.mDateModified);
        cv.put("phone_is_incoming", song.mPhoneIsIncoming);
        cv.put("favorite_status", song.mFavoriteStatus);
        cv.put("phone_number", song.mPhoneNumber);
        cv.put("contact_name", song.mContactName);
        cv.put("contact_photo_id", song.mPhotoId);
        cv.put("display_name", song.mDisplayName);
        cv.put("listen_status", song.mListenStatus);
        cv.put("save_to_cloud_status", song.mSaveToCloudStatus);
        cv.put("cloud_folder_id", song.mCloudFolderId);
        cv.put("file_note", song.mAudioFileNote);
        cv.put("is_recycle", song.mIsRecycle);
        cv.put("recorder_channel", song.mRecorderChannel);
        cv.put("is_edited", song.mIsEdited);
        cv.put("is_crop_enable", song.mIsCropEnable);
        cv.put("rec_uuid", song.CallUUID);
        cv.put("rec_url", song.RecordingUrl);
        cv.put("from_num", song.FromNum);
        cv.put("to_num", song.ToNum);
        cv.put("start_time", song.StartTime);
        cv.put("crp_recording_price", song.RecordingPrice);
        cv.put("online_file_statue", song.mLoadStatue);

        // ret starts at -1, so an exception from getInstance or insert also ends as false; only a
        // result other than -1 counts as success.
        long ret = -1;
        try {
            DatabaseManager dbHelper = DatabaseManager.getInstance(context);
            ret = dbHelper.insert("Song", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret != -1;
    }

    // --Exclude_contacts表插入数据------
    private static boolean insertExcludedContact(Context context, ExcludedContact excludedContact) {
        ContentValues cv = new ContentValues();
        cv.put("contact_name", excludedContact.contactName);
        // The phone column of Exclude_contacts is named contact_phont, and cursorToExcludedContact
        // reads that same name, so the two must change together.
        cv.put("contact_phont", excludedContact.contactPhone);

        long ret = -1;
        try {
            DatabaseManager dbHelper = DatabaseManager.getInstance(context);
            ret = dbHelper.insert("Exclude_contacts", null, cv);
        } catch (Exception e) {
        }
        return ret != -1;
    }

    // --Special_contacts表插入数据------
    private static boolean insertSpecialContact(Context context, SpecialContact specialContact) {
        ContentValues cv = new ContentValues();
        cv.put("contact_name", specialContact.contactName);
        // Special_contacts uses contact_phone rather than the contact_phont of Exclude_contacts,
        // and cursorToSpecialContact reads this name.
        cv.put("contact_phone", specialContact.contactPhone);

        long ret = -1;
        try {
            DatabaseManager dbHelper = DatabaseManager.getInstance(context);
            ret = dbHelper.insert("Special_contacts", null, cv);
        } catch (Exception e) {
        }
        return ret != -1;
    }

    // --搜索录音(不含垃圾站的记录)------
    public static List<Song> searchSongs(Context context, String searchText) {
        // Results keep buildSearchQuery's order, newest date_added first, minus any rows dropped
        // or deleted by the file check below.
        List<Song> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            // A null cursor, returned when buildSearchQuery caught an exception, or a result with
            // zero rows leaves the list empty.
            cursor = buildSearchQuery(context, searchText);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // cursorToSong throws if a column is missing. The catch below turns that into
                    // an early end of the loop, and the rows gathered so far are returned.
                    Song song = cursorToSong(cursor);

                    // Each row has one of three outcomes: it is listed with its local file; it is
                    // kept as an online recording, either listed as is or marked as missing; or,
                    // when it is neither, it is deleted from Song by file_url. For that delete,
                    // String.valueOf turns a null path into the text "null".
                    if (!TextUtils.isEmpty(song.mUrl) && StoragePaths.fileExists(song.mUrl)) {
                        list.add(song);
                    } else {
                        // 本地文件不存在并且是线上录音
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            // 线上录音还没有本地路径
                            if (TextUtils.isEmpty(song.mUrl)) {
                                list.add(song);
                            } else {
                                // 本地文件已不存在，标记为不存在
                                song.mUrl = "";
                                // An emptied file_url with load status 3 is one of the states
                                // getIncompleteOnlineSongs selects, so this row becomes a
                                // candidate for fetching again.
                                song.mLoadStatue = 3;
                                // updateOnlineStatus matches on rec_uuid, so the row is listed
                                // only when at least one row with that CallUUID was changed.
                                if (updateOnlineStatus(context, song)) {
                                    list.add(song);
                                }
                            }
                        } else {
                            // 本地文件不存在并且本地文件，将此条数据删除
                            deleteRecords(context, "Song", "file_url=?", new String[]{String.valueOf(song.mUrl)});
                        }
                    }
                    // Every branch ends here, so each fetched row is visited once, even one just
                    // updated or deleted.
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // An exception from an update or delete inside the loop also lands here, ends the scan
            // and returns the partial list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // --Song表中全部未回收的录音------
    public static List<Song> getActiveSongs(Context context) {
        // Lists rows with is_recycle 0, newest first. It repairs display names and then checks
        // files the same way searchSongs does.
        List<Song> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            DatabaseManager dbHelper = DatabaseManager.getInstance(context);
            // The condition value "0" is bound as text, and the rows come back ordered by
            // date_added descending.
            cursor = dbHelper.query("Song", null, "is_recycle=?", new String[]{"0"}, "date_added DESC");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = cursorToSong(cursor);
                    // 没有联系人名的录音，显示名改为电话号码
                    if (song.mRecorderChannel == 0 && (TextUtils.isEmpty(song.mContactName) || TextUtils.equals(song.mContactName, "null") || song.mContactName == null)) {
                        // Only local recordings (channel 0) whose contact name is null, empty or
                        // the literal text "null" are renamed, and only when a phone number is
                        // known and differs from the app's unknown-number string.
                        if (!TextUtils.isEmpty(song.mPhoneNumber) && !TextUtils.equals(song.mPhoneNumber, context.getString(R.string.unknow))) {
                            // The equality check skips the write when the name already matches.
                            // For example, number 5551234 with display name "Recording 1" is
                            // rewritten once; later listings find 5551234 already in place and do
                            // no update.
                            if (!TextUtils.equals(song.mPhoneNumber, song.mDisplayName)) {
                                song.mDisplayName = song.mPhoneNumber;
                                // updateDisplayName matches on file_url, so every row that shares
                                // this path gets the new name too.
                                updateDisplayName(context, song);
                            }
                        }
                    }

                    // 添加本地文件记录
                    if (!TextUtils.isEmpty(song.mUrl) && StoragePaths.fileExists(song.mUrl)) {
                        list.add(song);
                    } else {
                        // 本地文件不存在并且是线上录音
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            // 线上录音还没有本地路径
                            if (TextUtils.isEmpty(song.mUrl)) {
                                list.add(song);
                            } else {
                                // 本地文件已不存在，标记为不存在
                                song.mUrl = "";
                                song.mLoadStatue = 3;
                                // As in searchSongs, the row stays visible only if the rec_uuid
                                // update changed at least one row.
                                if (updateOnlineStatus(context, song)) {
                                    list.add(song);
                                }
                            }
                        } else {
                            // 本地文件不存在并且本地文件，将此条数据删除
                            deleteRecords(context, "Song", "file_url=?", new String[]{String.valueOf(song.mUrl)});
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Exceptions are dropped without logging here, so a failure partway through returns only
        // the rows read before it.
        return list;
    }

    // --Song表中全部收藏的录音------
    public static List<Song> getFavoriteSongs(Context context) {
        List<Song> list = new ArrayList<>();
        // The DatabaseManager is fetched before the try, so an exception from getInstance reaches
        // the caller instead of giving an empty list.
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        Cursor cursor = null;
        try {
            // Both conditions must hold: a favorite row that sits in the recycle bin (is_recycle
            // 1) is left out.
            cursor = dbHelper.query("Song", null, "favorite_status=? and is_recycle=?", new String[]{"1", "0"}, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = cursorToSong(cursor);
                    // 添加本地文件记录
                    if (!TextUtils.isEmpty(song.mUrl) && StoragePaths.fileExists(song.mUrl)) {
                        list.add(song);
                    } else {
                        // 本地文件不存在并且是线上录音
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            // 线上录音还没有本地路径
                            if (TextUtils.isEmpty(song.mUrl)) {
                                list.add(song);
                            } else {
                                // 本地文件已不存在，标记为不存在
                                song.mUrl = "";
                                song.mLoadStatue = 3;
                                // The missing-file online row is listed only when the rec_uuid
                                // update reports a changed row.
                                if (updateOnlineStatus(context, song)) {
                                    list.add(song);
                                }

                            }
                        } else {
                            // 本地文件不存在并且本地文件，将此条数据删除
                            deleteRecords(context, "Song", "file_url=?", new String[]{String.valueOf(song.mUrl)});
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // --Song表中编辑过的录音------
    public static List<Song> getEditedSongs(Context context) {
        List<Song> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            DatabaseManager dbHelper = DatabaseManager.getInstance(context);
            // Unlike the listings above, an online row with a rec_url whose file is missing is
            // neither marked nor listed; it stays in the table unchanged. Every other row with a
            // missing file is deleted.
            cursor = dbHelper.query("Song", null, "is_edited=? and is_recycle=?", new String[]{"1", "0"}, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = cursorToSong(cursor);
                    // 添加本地文件记录
                    if (StoragePaths.fileExists(song.mUrl)) {
                        // The path goes to fileExists without an emptiness check, so how an empty
                        // or null path is treated depends on StoragePaths.
                        list.add(song);
                    } else if (song.mRecorderChannel != 1 || TextUtils.isEmpty(song.RecordingUrl)) {
                        // 本地文件不存在并且本地文件，将此条数据删除 (an online row is kept for its download)
                        deleteRecords(context, "Song", "file_url=?", new String[]{String.valueOf(song.mUrl)});
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // --Song表中全部来电录音------
    public static List<Song> getIncomingSongs(Context context) {
        List<Song> list = new ArrayList<>();
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        Cursor cursor = null;
        try {
            // phone_is_incoming 1 selects incoming calls and getOutgoingSongs uses 0, so a row
            // with any other value appears in neither list.
            cursor = dbHelper.query("Song", null, "phone_is_incoming=? and is_recycle=?", new String[]{"1", "0"}, "date_added DESC");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = cursorToSong(cursor);
                    // 添加本地文件记录
                    if (!TextUtils.isEmpty(song.mUrl) && StoragePaths.fileExists(song.mUrl)) {
                        list.add(song);
                    } else {
                        // 本地文件不存在并且是线上录音
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            // 线上录音还没有本地路径
                            if (TextUtils.isEmpty(song.mUrl)) {
                                list.add(song);
                            } else {
                                // 本地文件已不存在，标记为不存在
                                song.mUrl = "";
                                song.mLoadStatue = 3;
                                // Same rule as the other listings: the row is returned only if the
                                // rec_uuid update changed a row.
                                if (updateOnlineStatus(context, song)) {
                                    list.add(song);
                                }
                            }
                        } else {
                            // 本地文件不存在并且本地文件，将此条数据删除
                            deleteRecords(context, "Song", "file_url=?", new String[]{String.valueOf(song.mUrl)});
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // --Song表中全部拨出录音------
    public static List<Song> getOutgoingSongs(Context context) {
        List<Song> list = new ArrayList<>();
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        Cursor cursor = null;
        try {
            // Same checks as getIncomingSongs with phone_is_incoming 0; recycled rows are left out
            // by is_recycle 0.
            cursor = dbHelper.query("Song", null, "phone_is_incoming=? and is_recycle=?", new String[]{"0", "0"}, "date_added DESC");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = cursorToSong(cursor);
                    // 添加本地文件记录
                    if (!TextUtils.isEmpty(song.mUrl) && StoragePaths.fileExists(song.mUrl)) {
                        list.add(song);
                    } else {
                        // 本地文件不存在并且是线上录音
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            // 线上录音还没有本地路径
                            if (TextUtils.isEmpty(song.mUrl)) {
                                list.add(song);
                            } else {
                                // 本地文件已不存在，标记为不存在
                                song.mUrl = "";
                                song.mLoadStatue = 3;
                                if (updateOnlineStatus(context, song)) {
                                    list.add(song);

                                }
                            }
                        } else {
                            // 本地文件不存在并且本地文件，将此条数据删除
                            deleteRecords(context, "Song", "file_url=?", new String[]{String.valueOf(song.mUrl)});
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // --查询未加载完/加载异常的线上数据
    public static List<Song> getIncompleteOnlineSongs(Context context) {
        List<Song> list = new ArrayList<>();
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        Cursor cursor = null;
        try {
            // Selects active online rows whose download is absent or failed: file_url is null, the
            // text <unknown> or empty, or online_file_statue is 2 or 3. Rows marked by the listing
            // methods (empty path, status 3) match two of these tests.
            String sql = "select * from Song where recorder_channel=1 and is_recycle=0 and (file_url is null or file_url='<unknown>' or file_url=\"\" or online_file_statue=2 or online_file_statue=3)";

            cursor = dbHelper.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = cursorToSong(cursor);
                    // A row without a rec_url is deleted by its file_url value rather than by _id,
                    // so every row holding that same file_url value is removed with it.
                    if (TextUtils.isEmpty(song.RecordingUrl)) {
                        deleteRecords(context, "Song", "file_url=?", new String[]{String.valueOf(song.mUrl)});
                    } else {
                        // Every returned row therefore has a non-empty rec_url.
                        list.add(song);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // --按电话号码查询录音------
    public static List<Song> getSongsByPhoneNumber(Context context, Song song) {
        List<Song> list = new ArrayList<Song>();
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        Cursor cursor = null;
        try {
            // Only song.mPhoneNumber is read from the argument, and it must equal the stored
            // phone_number exactly. As in getEditedSongs, an online row whose file is missing is
            // left out of the list but kept in the table.
            cursor = dbHelper.query("Song", null, "phone_number=? and is_recycle=?", new String[]{song.mPhoneNumber, "0"}, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song2 = cursorToSong(cursor);
                    // 添加本地文件记录
                    if (StoragePaths.fileExists(song2.mUrl)) {
                        list.add(song2);
                    } else if (song2.mRecorderChannel != 1 || TextUtils.isEmpty(song2.RecordingUrl)) {
                        // 本地文件不存在并且本地文件，将此条数据删除 (an online row is kept for its download)
                        deleteRecords(context, "Song", "file_url=?", new String[]{String.valueOf(song2.mUrl)});
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // --Song表中垃圾站的录音------
    public static List<Song> getRecycledSongs(Context context) {
        List<Song> list = new ArrayList<>();
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        Cursor cursor = null;
        try {
            // 查询垃圾站文件
            cursor = dbHelper.query("Song", null, "is_recycle=?", new String[]{"1"}, "date_added DESC");
            // Recycled rows go through the same file check, so a recycled local recording whose
            // file is gone is deleted from the table outright.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = cursorToSong(cursor);
                    // 添加本地文件记录
                    if (!TextUtils.isEmpty(song.mUrl) && StoragePaths.fileExists(song.mUrl)) {
                        list.add(song);
                    } else {
                        // 本地文件不存在并且是线上录音
                        if (song.mRecorderChannel == 1 && !TextUtils.isEmpty(song.RecordingUrl)) {
                            // 线上录音还没有本地路径
                            if (TextUtils.isEmpty(song.mUrl)) {
                                list.add(song);
                            } else {
                                // 本地文件已不存在，标记为不存在
                                song.mUrl = "";
                                song.mLoadStatue = 3;
                                if (updateOnlineStatus(context, song)) {
                                    list.add(song);
                                }
                            }
                        } else {
                            // 本地文件不存在并且本地文件，将此条数据删除
                            deleteRecords(context, "Song", "file_url=?", new String[]{String.valueOf(song.mUrl)});
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // --获取 Exclude_contacts 表中全部数据------
    public static List<ExcludedContact> getExcludedContacts(Context context) {
        List<ExcludedContact> list = new ArrayList<>();
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        Cursor cursor = null;
        try {
            // No ORDER BY is given, so rows come in whatever order SQLite returns, with duplicates
            // kept as stored.
            cursor = dbHelper.rawQuery("select * from Exclude_contacts", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(cursorToExcludedContact(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // --获取 Special_contacts 表中全部数据------
    public static List<SpecialContact> getSpecialContacts(Context context) {
        List<SpecialContact> list = new ArrayList<>();
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        Cursor cursor = null;
        try {
            // Reads every column, though cursorToSpecialContact uses only contact_name and
            // contact_phone.
            cursor = dbHelper.rawQuery("select * from Special_contacts", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(cursorToSpecialContact(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // --Special_contacts表是否为空------
    public static boolean isSpecialContactsEmpty(Context context) {
        // ret starts true, so a failed query reports the table as empty.
        boolean ret = true;
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        Cursor cursor = null;
        try {
            cursor = dbHelper.rawQuery("select * from Special_contacts", null);
            if (cursor != null && cursor.getCount() > 0) {
                ret = false;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    // --根据 uri 查询媒体库中的数据------
    public static Song getSongByUri(Context context, Uri uri) {
        Cursor cursor = null;
        Song ret = null;
        try {
            // No projection is given. If the provider behind this uri lacks any column that
            // readSongSummary asks for, getColumnIndexOrThrow throws and the method returns null.
            // Only the first row is used.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ret = readSongSummary(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    // --根据 path 查询媒体库中的数据------
    public static Song getSongByPath(Context context, String path) {
        Cursor cursor = null;
        Song ret = null;
        try {
            // The path is the LIKE pattern itself with no % added, so it must match the whole DATA
            // value, and any _ or % in the path acts as a wildcard. Only the first row in the
            // media store's default sort order is used.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + " like ?", new String[]{path}, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ret = readSongSummary(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Fills only id, path, display name, size, duration and the two dates, and every other Song
     * field keeps its default. mId here is the media store's own _ID, which insertSong would store
     * in song_id.
     */
    private static Song readSongSummary(Cursor cursor) {
        Song song = new Song();
        song.mId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID));
        song.mUrl = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
        song.mDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
        song.mSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
        song.RecordingDuration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
        song.mDateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_ADDED));
        song.mDateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED));
        return song;
    }

    // --查询url对应的歌曲------
    // 不检查文件是否存在，文件不存在时也能拿到 song。
    public static Song getSongByFileUrl(Context context, String fileUrl) {
        Song ret = null;
        Cursor cursor = null;
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        try {
            // Recycled rows are excluded. If several rows share the path, the first one SQLite
            // returns is used.
            cursor = dbHelper.query("Song", null, "file_url=? and is_recycle=?", new String[]{fileUrl, "0"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    ret = cursorToSong(cursor);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    // --查询id对应的歌曲------
    // 不检查文件是否存在，文件不存在时也能拿到 song。
    public static Song getSongById(Context context, long songId) {
        Song ret = null;
        Cursor cursor = null;
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        try {
            // songId is bound as text and compared with song_id, the column insertSong fills from
            // Song.mId.
            cursor = dbHelper.query("Song", null, "song_id=? and is_recycle=?", new String[]{String.valueOf(songId), "0"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    ret = cursorToSong(cursor);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    // --查询线上 uuid 对应的歌曲------
    public static Song getSongByUuid(Context context, String uuid) {
        Song ret = null;
        Cursor cursor = null;
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        try {
            // Matches rec_uuid exactly among active rows; the first match is returned and any
            // others are ignored.
            cursor = dbHelper.query("Song", null, "rec_uuid=? and is_recycle=?", new String[]{uuid, "0"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    ret = cursorToSong(cursor);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    // 通用表更新------
    public static boolean updateRecords(Context context, String tableName, ContentValues cv, String whereClause, String[] whereArgs) {
        // Returns true only when at least one row changed, so an update that matches no row gives
        // false. Exceptions from DatabaseManager are not caught here.
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        int ret = 0;
        ret = dbHelper.update(tableName, cv, whereClause, whereArgs);
        return ret > 0;
    }

    // --删除 sqlite 表中指定数据------
    public static boolean deleteRecords(Context context, String tableName, String whereClause, String[] whereArgs) {
        // Exceptions are not caught, so a failed delete inside a listing loop ends that loop
        // through the caller's catch.
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        int ret = 0;
        ret = dbHelper.delete(tableName, whereClause, whereArgs);
        return ret > 0;
    }

    // --根据CallUUID或者RecordingUrl删除数据库记录------
    public static boolean deleteSongByUuidOrUrl(Context context, Song song) {
        try {
            // Deletes every row matching either value, recycled rows included, because is_recycle
            // is not part of the condition.
            return deleteRecords(context, "Song", "rec_uuid=? or rec_url=?", new String[]{song.CallUUID, song.RecordingUrl});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    // --根据 file_url 更新线上录音信息------
    public static boolean updateSongCallInfo(Context context, Song song) {
        // Rewrites the online call fields of the rows with this file_url. file_url itself,
        // phone_number, contact and display names, favorite state, size and duration keep their
        // stored values.
        ContentValues cv = new ContentValues();
        cv.put("rec_uuid", song.CallUUID);
        cv.put("rec_url", song.RecordingUrl);
        cv.put("date_added", song.mDateAdded);
        cv.put("date_modified", song.mDateModified);
        cv.put("from_num", song.FromNum);
        cv.put("is_crop_enable", song.mIsCropEnable);
        cv.put("is_edited", song.mIsEdited);
        cv.put("to_num", song.ToNum);
        cv.put("online_file_statue", song.mLoadStatue);
        cv.put("phone_is_incoming", song.mPhoneIsIncoming);
        cv.put("recorder_channel", song.mRecorderChannel);
        cv.put("start_time", song.StartTime);

        // If several rows share song.mUrl, all of them receive these values.
        return updateRecords(context, "Song", cv, "file_url=?", new String[]{song.mUrl});
    }

    // --更新显示名称------
    public static boolean updateDisplayName(Context context, Song song) {
        ContentValues cv = new ContentValues();
        cv.put("display_name", song.mDisplayName);
        // Matches on file_url, as getActiveSongs expects when it renames one recording.
        return updateRecords(context, "Song", cv, "file_url=?", new String[]{song.mUrl});
    }

    // --根据CallUUID更新线上录音的路径和加载状态------
    public static boolean updateOnlineStatus(Context context, Song song) {
        ContentValues cv = new ContentValues();
        cv.put("file_url", song.mUrl);
        cv.put("online_file_statue", song.mLoadStatue);

        // Matches on rec_uuid, not file_url, because callers use this to change file_url itself;
        // for example, the listing methods clear it to an empty string and set status 3.
        return updateRecords(context, "Song", cv, "rec_uuid=?", new String[]{song.CallUUID});
    }

    // 查询是否有匹配的记录------
    public static boolean hasMatchingRows(Context context, String tableName, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        boolean ret = false;
        try {
            DatabaseManager dbHelper = DatabaseManager.getInstance(context);
            // Any exception leaves ret false. A null cursor returns false at once, and the finally
            // block then has nothing to close.
            cursor = dbHelper.query(tableName, columns, selection, selectionArgs, orderBy);
            if (cursor == null) {
                return false;
            }
            int count = cursor.getCount();

            ret = count > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    // 根据 songUrl 查询 Song 表中是否有记录------
    public static boolean hasSongWithFileUrl(Context context, Song song) {
        try {
            // String.valueOf makes a null path the text "null", which matches only a row storing
            // that text.
            return hasMatchingRows(context, "Song", null, "file_url=?", new String[]{String.valueOf(song.mUrl)}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 按 CallUUID 或 RecordingUrl 查询录音，有多条时删除重复数据------
    public static Song getOnlineSongByUuidOrUrl(Context context, Song song) {
        Cursor cursor = null;
        Song ret = null;
        try {
            DatabaseManager dbHelper = DatabaseManager.getInstance(context);
            String uuid = song.CallUUID;
            String url = song.RecordingUrl;
            // Matches either CallUUID or RecordingUrl and ignores is_recycle, so recycled rows
            // count as well.
            cursor = dbHelper.query("Song", null, "rec_uuid=? or rec_url=?", new String[]{uuid, url}, null);

            // This early return still passes through finally, which closes a non-null cursor.
            if (cursor == null || cursor.getCount() <= 0) {
                return ret;
            }

            // 有多条时删除冗余数据
            if (cursor.getCount() > 1) {
                // The first row's _ID is kept and every other match is deleted. For example, three
                // rows sharing a uuid shrink to whichever one SQLite returned first.
                cursor.moveToFirst();
                deleteRecords(context, "Song", "(rec_uuid=? or rec_url=?) and _id<>?", new String[]{uuid, url, String.valueOf(cursorToSong(cursor)._ID)});
                AppLog.logErrorMessage("删除 db 中重复的线上数据...");
            }

            // Returns the first row, the one whose _ID the delete left out.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                ret = cursorToSong(cursor);
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorMessage("hasOnLineData() exception : " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    // 查询 file_url 匹配且 rec_url 为空的录音------
    public static Song getOnlineSongWithoutRecUrl(Context context, String uuid) {
        Cursor cursor = null;
        Song ret = null;
        try {
            DatabaseManager dbHelper = DatabaseManager.getInstance(context);
            // The uuid argument is bound to file_url. Only rows whose rec_url IS NULL qualify; an
            // empty rec_url does not match.
            String sql = "select * from Song where file_url=? and rec_url is null";
            cursor = dbHelper.rawQuery(sql, new String[]{uuid});

            if (cursor == null || cursor.getCount() <= 0) {
                return ret; // 数据库中不包含
            }

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                ret = cursorToSong(cursor);
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logErrorMessage("isOnLineDataByReInstallScan() exception : " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    // --查询是否没有未回收的录音------
    public static boolean isRecycleEmpty(Context context) {
        Cursor cursor = null;
        boolean isEmpty = true;
        try {
            DatabaseManager dbHelper = DatabaseManager.getInstance(context);
            // True when no row has is_recycle 0, and also when the query fails, because isEmpty
            // starts true.
            cursor = dbHelper.query("Song", null, "is_recycle=?", new String[]{"0"}, null);

            if (cursor != null && cursor.getCount() > 0) {
                isEmpty = false;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isEmpty;
    }

    //-----通话记录数据表转为歌曲------
    public static Song cursorToSong(Cursor cursor) {

        // The cursor must contain every column read below, _id included, or getColumnIndexOrThrow
        // throws IllegalArgumentException. That is why every query feeding this method selects all
        // columns.
        Song song = new Song();
        song._ID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        song.mId = cursor.getInt(cursor.getColumnIndexOrThrow("song_id"));
        song.mUrl = cursor.getString(cursor.getColumnIndexOrThrow("file_url"));
        song.mTrack = cursor.getString(cursor.getColumnIndexOrThrow("track"));
        song.RecordingDuration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
        song.mSize = cursor.getInt(cursor.getColumnIndexOrThrow("size"));
        song.mDateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
        song.mDateModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
        song.mPhoneIsIncoming = cursor.getInt(cursor.getColumnIndexOrThrow("phone_is_incoming"));
        song.mFavoriteStatus = cursor.getInt(cursor.getColumnIndexOrThrow("favorite_status"));
        song.mPhoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phone_number"));
        song.mContactName = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
        song.mPhotoId = cursor.getString(cursor.getColumnIndexOrThrow("contact_photo_id"));
        song.mDisplayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
        song.mListenStatus = cursor.getInt(cursor.getColumnIndexOrThrow("listen_status"));
        song.mSaveToCloudStatus = cursor.getInt(cursor.getColumnIndexOrThrow("save_to_cloud_status"));
        song.mCloudFolderId = cursor.getString(cursor.getColumnIndexOrThrow("cloud_folder_id"));
        song.mAudioFileNote = cursor.getString(cursor.getColumnIndexOrThrow("file_note"));
        song.mIsRecycle = cursor.getInt(cursor.getColumnIndexOrThrow("is_recycle"));
        song.mRecorderChannel = cursor.getInt(cursor.getColumnIndexOrThrow("recorder_channel"));
        song.mIsEdited = cursor.getInt(cursor.getColumnIndexOrThrow("is_edited"));
        song.mIsCropEnable = cursor.getInt(cursor.getColumnIndexOrThrow("is_crop_enable"));
        // online_file_statue holds the load status that the listing methods set to 3 and that
        // getIncompleteOnlineSongs tests for 2 or 3.
        song.mLoadStatue = cursor.getInt(cursor.getColumnIndexOrThrow("online_file_statue"));
        song.CallUUID = cursor.getString(cursor.getColumnIndexOrThrow("rec_uuid"));
        song.RecordingUrl = cursor.getString(cursor.getColumnIndexOrThrow("rec_url"));
        song.FromNum = cursor.getString(cursor.getColumnIndexOrThrow("from_num"));
        song.ToNum = cursor.getString(cursor.getColumnIndexOrThrow("to_num"));
        song.StartTime = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
        song.RecordingPrice = cursor.getString(cursor.getColumnIndexOrThrow("crp_recording_price"));

        return song;
    }

    // --另外两个表转为对象------
    public static ExcludedContact cursorToExcludedContact(Cursor cursor) {
        // Reads contact_phont, the column name insertExcludedContact writes.
        ExcludedContact excludedContact = new ExcludedContact();
        excludedContact.contactName = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
        excludedContact.contactPhone = cursor.getString(cursor.getColumnIndexOrThrow("contact_phont"));
        return excludedContact;
    }

    /**
     * Reads contact_phone, the column name insertSpecialContact writes.
     */
    public static SpecialContact cursorToSpecialContact(Cursor cursor) {
        SpecialContact specialContact = new SpecialContact();
        specialContact.contactName = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
        specialContact.contactPhone = cursor.getString(cursor.getColumnIndexOrThrow("contact_phone"));
        return specialContact;
    }

    private static Cursor buildSearchQuery(Context context, String filter) {
        try {
            // The filter is bound as a parameter, not spliced into the SQL, and is wrapped in % on
            // both sides. For example, "55" becomes %55% and matches 5551234 in phone_number.
            // SQLite LIKE ignores ASCII case, and a % or _ in the filter still acts as a wildcard.
            String sql = "select * from Song where is_recycle=0 and (" + "display_name like ? or " + "phone_number like ? or " + "file_note like ? or " + "contact_name like ?)" + " ORDER BY date_added DESC";
            // A null filter becomes the pattern %null%, which matches only stored text containing
            // "null".
            String pattern = "%" + filter + "%";
            return DatabaseManager.getInstance(context).rawQuery(sql, new String[]{pattern, pattern, pattern, pattern});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void updateContactNameByPhone(Context context, String phone, String contactName) {
        Cursor cursor = null;
        try {
            DatabaseManager dbHelper = DatabaseManager.getInstance(context);
            // Scans every active row and compares numbers in Java rather than in SQL. A null phone
            // throws on equals, and the catch below swallows that.
            cursor = dbHelper.query("Song", null, "is_recycle=?", new String[]{"0"}, "date_added DESC");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = cursorToSong(cursor);
                    if (phone.equals(song.mPhoneNumber)) {
                        // The song_id check queries again before writing. The update then renames
                        // every row with that song_id, recycled or not, setting both contact_name
                        // and display_name to contactName.
                        if (hasMatchingRows(context, "Song", null, "song_id=?", new String[]{String.valueOf(song.mId)}, null)) {
                            ContentValues cv = new ContentValues();
                            cv.put("contact_name", contactName);
                            cv.put("display_name", contactName);
                            updateRecords(context, "Song", cv, "song_id=?", new String[]{String.valueOf(song.mId)});
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean hasSongWithDisplayName(Context context, String displayName) {
        Cursor cursor = null;
        boolean isContain = false;
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        try {
            // Returns true as soon as one active row has exactly this display name; recycled rows
            // are ignored.
            cursor = dbHelper.query("Song", null, "display_name=? and is_recycle=?", new String[]{displayName, "0"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    isContain = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isContain;
    }

    /**
     * Moves each recording file that is not yet under documentsDir into its matching documents
     * directory, and rewrites file_url for each row whose move succeeded.
     */
    public static void updateAndroid11DbPaths(Context context) {
        if (context == null) {
            return;
        }

        // Without the storage permission group the method returns before opening a transaction,
        // and no row changes.
        if (!PermissionHelper2.hasPermissions(context, PermissionGroups.storagePermissions)) {
            Log.d("zzz", "updateAndroid11DbPath2Document() 不具有写的权限");
            return;
        }

        Cursor cursor = null;
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);

        try {
            // The whole pass runs in one transaction on this DatabaseManager. It is committed
            // even when an exception ends the loop, so paths of files already moved are kept.
            dbHelper.beginTransaction();
            // Every Song row is scanned, recycled rows included.
            cursor = dbHelper.rawQuery("select * from Song", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Song song = cursorToSong(cursor);

                    // The cursor advances before the checks, so each continue below moves on to
                    // the next row.
                    cursor.moveToNext();
                    if (TextUtils.isEmpty(song.mUrl)) {
                        continue;
                    }

                    // 已在 documentsDir 下的记录不处理
                    if (song.mUrl.contains(StoragePaths.documentsDir.getAbsolutePath())) {
                        // A path already containing the documentsDir path is skipped, so a second
                        // run moves nothing already moved.
                        continue;
                    }

                    String mNewUrl = "";
                    String mOldUrl = song.mUrl;
                    String mNewDirUrl;
                    boolean isSuccess = false;
                    // The download root is tested before the recorder root. replace swaps every
                    // occurrence of the matched root and keeps the rest of the path; for example,
                    // a file under externalRecorderDir keeps its sub-path and name under
                    // documentsRecorderDir.
                    if (mOldUrl.contains(StoragePaths.externalDriveDownloadDir)) {
                        mNewDirUrl = mOldUrl.replace(StoragePaths.externalDriveDownloadDir, StoragePaths.documentsDriveDownloadDir);
                        isSuccess = StoragePaths.migrateOldFile(context, mOldUrl, mNewDirUrl);
                        mNewUrl = mNewDirUrl;
                    } else if (mOldUrl.contains(StoragePaths.externalRecorderDir)) {
                        mNewDirUrl = mOldUrl.replace(StoragePaths.externalRecorderDir, StoragePaths.documentsRecorderDir);
                        isSuccess = StoragePaths.migrateOldFile(context, mOldUrl, mNewDirUrl);
                        mNewUrl = mNewDirUrl;
                    } else {
                        // 其余都转移到通用目录
                        String fileName = StoragePaths.getFileName(mOldUrl);
                        String externalAudioUrl = "";
                        try {
                            if (!TextUtils.isEmpty(fileName)) {
                                externalAudioUrl = StoragePaths.getCommonAudioDir(context) + fileName;
                            }
                        } catch (Exception e) {

                        }

                        // Reached when fileName is empty or the first attempt threw. This repeat
                        // is outside the inner try, so a second failure goes to the outer catch
                        // and ends the pass.
                        if (TextUtils.isEmpty(externalAudioUrl)) {
                            externalAudioUrl = StoragePaths.getCommonAudioDir(context) + fileName;
                        }
                        isSuccess = StoragePaths.migrateOldFile(context, mOldUrl, externalAudioUrl);
                        mNewUrl = externalAudioUrl;
                    }

                    // The row is updated by _id only after migrateOldFile reports success, so a
                    // failed move leaves the old path in the table.
                    if (isSuccess) {
                        ContentValues cv = new ContentValues();
                        cv.put("file_url", mNewUrl);
                        updateRecords(context, "Song", cv, "_id=? ", new String[]{song._ID + ""});
                    }
                }

                // The event is posted once, after all rows, and only when the table had rows. It
                // goes out before endTransaction commits in the finally block.
                EventBus.getDefault().post(new RetrievalDataEvent());
            }
            dbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            // Any exception ends the loop early; the paths already rewritten are still committed.
            Log.e("->", "updateAndroid11DbPath2Document@1232 --> " + e);
            dbHelper.setTransactionSuccessful();
        } finally {
            // Commits, or rolls back if setTransactionSuccessful was not reached, and then closes
            // the cursor.
            dbHelper.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
