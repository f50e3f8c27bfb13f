/*
 * Stores download progress in a local SQLite table, one row per URL and thread, holding the bytes
 * that thread has written and the full file size. FileDownloader reads it to resume, rewrites it
 * when a download starts, updates it after each chunk and deletes it when the file is complete.
 */
package com.oblenix.programedu.downloader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载记录：每个下载地址每个线程已下载的长度
 */
public class FileService {
    private DBOpenHelper openHelper;

    public FileService(Context context) {
        openHelper = new DBOpenHelper(context);
    }

    //各线程已下载的长度
    public Map<Integer, Integer> getData(String path) {
        // Returns an empty map when the URL has no rows, which FileDownloader treats as a fresh
        // start.
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        Cursor cursor = openHelper.getReadableDatabase().rawQuery("select threadid, downlength from filedownlog where downpath=?", new String[]{path});
        while (cursor.moveToNext()) {
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return data;
    }

    //每个线程一条，含 downlength 和 allLength
    public List<Map> getCountData(String path) {
        List<Map> list = new ArrayList<Map>();
        Cursor cursor = openHelper.getReadableDatabase().rawQuery("select downlength, alllength from filedownlog where downpath=?", new String[]{path});
        while (cursor.moveToNext()) {
            Map<String, Integer> map = new HashMap<String, Integer>();
            map.put("downlength", cursor.getInt(0));
            // Note the key spelling: downlength is lowercase but allLength is camel case.
            map.put("allLength", cursor.getInt(1));
            list.add(map);
        }
        cursor.close();
        return list;
    }

    /**
     * Inserts without checking for existing rows, and the table has no unique key, so callers
     * delete the URL's rows first, as download does.
     */
    public void save(String path, Map<Integer, Integer> map, int allLength) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // One transaction, so either every thread's row is stored or none.
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                db.execSQL("insert into filedownlog(downpath, threadid, downlength, alllength) values(?,?,?,?)",
                        new Object[]{path, entry.getKey(), entry.getValue(), allLength});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void update(String path, int threadId, int pos) {
        // Changes nothing if save has not yet written a row for this thread.
        openHelper.getWritableDatabase().execSQL("update filedownlog set downlength=? where downpath=? and threadid=?",
                new Object[]{pos, path, threadId});
    }

    public void delete(String path) {
        openHelper.getWritableDatabase().execSQL("delete from filedownlog where downpath=?", new Object[]{path});
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {

        DBOpenHelper(Context context) {
            // Version 1 of download.db; raising it runs onUpgrade.
            super(context, "download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER, alllength INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards all saved progress, so every download restarts from zero.
            db.execSQL("DROP TABLE IF EXISTS filedownlog");
            onCreate(db);
        }
    }
}
