/*
 * Opens one SQLite database file at schema version 1 and creates the post, favorite and
 * downloading tables when the file is first made. It owns one object per table and shares a single
 * writable connection among them through a reference count. Each table method acquires the
 * connection and releases it around its work. hasPost and isFavorite are id lookups in the post
 * and favorite tables.
 */
package com.sytario.android.lang.forum.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
        // Schema version 1. SQLiteOpenHelper runs onCreate only when this file does not exist yet.
        super(context, "eBBC_db_v00_AB.db", null, 1);
    }

    private SQLiteDatabase database;
	private AtomicInteger openCount = new AtomicInteger();
	private SQLiteDatabase openDatabase(){
		
		// Only the first holder opens the connection. Two acquires take the count to 1 and then 2,
		// and the database opens once.
		if(openCount.incrementAndGet() == 1) {
			database = getWritableDatabase();
		}
		
		return database;
	}
	
	private void closeDatabase() {
		// Only the last release closes it. Going from 2 to 1 keeps it open and going from 1 to 0
		// closes it, so every acquire needs exactly one release.
		if(openCount.decrementAndGet() == 0) {
			database.close();
		}
	}
	
	// Reference-counted access: true opens and returns the shared database, false releases it.
	public synchronized SQLiteDatabase acquireDatabase(boolean open) {
		
		SQLiteDatabase db = null;
		
		// Because the method is synchronized, each count change stays together with its open or
		// close, and threads cannot interleave between them.
		if(open) {
			db = openDatabase();
		} else {
			closeDatabase();
		}
		
		return db;
	}
	
	/**
	 * Each table keeps this helper and borrows the connection through acquireDatabase on every
	 * call.
	 */
	final private PostTable postTable = new PostTable(this);
	public PostTable getPostTable() {
        return postTable;
    }

    final private FavorTable favorTable = new FavorTable(this);

    public boolean isFavorite(int id) {
        return getFavorTable().getPost(id) != null;
    }

    public FavorTable getFavorTable() {
        return favorTable;
    }

    public boolean hasPost(int id) {
        return getPostTable().getPost(id) != null;
    }

    final private DownloadingTable downloadingTable = new DownloadingTable(this);

    public DownloadingTable getDownloadingTable() {
        return downloadingTable;
    }

    @Override
	public void onCreate(SQLiteDatabase sqldb) {
		
		// Builds the three tables in the new file, using each table's createTableSql.
		String createDDLs = PostTable.createTableSql();
		sqldb.execSQL(createDDLs);

        createDDLs = FavorTable.createTableSql();
        sqldb.execSQL(createDDLs);

        createDDLs = DownloadingTable.createTableSql();
        sqldb.execSQL(createDDLs);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqldb, int arg1, int arg2) {
		
	}

}
