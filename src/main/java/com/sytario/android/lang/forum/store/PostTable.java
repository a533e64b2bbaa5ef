/*
 * Stores posts in tbl_posts, one row per post id, across twelve columns: type and postTime are
 * INTEGER and the rest are TEXT. createTableSql supplies the DDL that DatabaseHelper.onCreate
 * runs. insertPost, deletePost, getPost and getAllPosts each borrow the shared connection with
 * acquireDatabase(true) and return it with acquireDatabase(false). getPost backs
 * DatabaseHelper.hasPost and the reload in PostUpdateReceiver.
 */
package com.sytario.android.lang.forum.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PostTable {
	
	private static final String TAG = LogUtils.tagFor(PostTable.class);

	/**
	 * Other methods reach these names by position, for example columns[0] for the id in every
	 * where clause and columns[10] for postTime in insertPost. The order has to stay as it is
	 * unless those indexes change with it.
	 */
	private static final String []columns = new String[] { 
		"id", 
        "audio", 
		"des", 
        "image",
        "pdf",
        "type",
        "summary",
        "title",
        "transcript",
        "vocabulary",
        "postTime",
        "video",
        };

	/**
	 * Each entry types the column at the same index in columns, so both arrays must keep the same
	 * length.
	 */
	private static final String []columnTypes = new String[] {
		"INTEGER PRIMARY KEY",
		"TEXT",
		"TEXT",
        "TEXT",
        "TEXT",
        "INTEGER",
        "TEXT",
        "TEXT",
        "TEXT",
        "TEXT",
        "INTEGER",
        "TEXT",
	};
	
	private DatabaseHelper dbHelper = null;
	public PostTable(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
	
	/**
	 * The cursor must be positioned on a row. Each column is found by name, so the order in which
	 * they are read, with audio last, does not matter.
	 */
	private Post readPost(Cursor c) {

		int columnIndex = c.getColumnIndex(columns[0]);
		int id = c.getInt(columnIndex);

		columnIndex = c.getColumnIndex(columns[2]);
		String des = c.getString(columnIndex);

		columnIndex = c.getColumnIndex(columns[3]);
        String image = c.getString(columnIndex);

        columnIndex = c.getColumnIndex(columns[4]);
        String pdf = c.getString(columnIndex);

        columnIndex = c.getColumnIndex(columns[5]);
        int type = c.getInt(columnIndex);

        columnIndex = c.getColumnIndex(columns[6]);
        String summary = c.getString(columnIndex);

        columnIndex = c.getColumnIndex(columns[7]);
        String title = c.getString(columnIndex);

        columnIndex = c.getColumnIndex(columns[8]);
        String transcript = c.getString(columnIndex);

        columnIndex = c.getColumnIndex(columns[9]);
        String vocabulary = c.getString(columnIndex);

        columnIndex = c.getColumnIndex(columns[10]);
        // postTime is an INTEGER column and is read as a long.
        long time = c.getLong(columnIndex);

        columnIndex = c.getColumnIndex(columns[11]);
        String video = c.getString(columnIndex);

		columnIndex = c.getColumnIndex(columns[1]);
		String audio = c.getString(columnIndex);
		
		Post post = new Post();
		post.setAudio(audio);
		post.setId(id);
		post.setDes(des);
		post.setPdf(pdf);
        post.setImage(image);
        post.setType(type);
        post.setSummary(summary);
        post.setTitle(title);
        post.setTranscript(transcript);
        post.setVocabulary(vocabulary);
        post.setPostTime(time);
        post.setVideo(video);

		return post;
	}

	/**
	 * Builds, for example, CREATE TABLE IF NOT EXISTS tbl_posts(id INTEGER PRIMARY KEY,audio
	 * TEXT,des TEXT,...,video TEXT). The last pair gets no trailing comma, and IF NOT EXISTS makes
	 * a rerun harmless.
	 */
	public static final String createTableSql() {
		String ddl = "CREATE TABLE IF NOT EXISTS tbl_posts(";
		
		for(int i = 0; i < columns.length; i++) {
			ddl += columns[i] + " " + columnTypes[i];
			if(i != columns.length - 1) {
				ddl += ",";
			}
		}
		
		ddl += ")";
		return ddl;
	}

	/**
	 * Deletes by primary key, so at most one row goes. An unknown id removes nothing.
	 */
	public void deletePost(int id) {

		SQLiteDatabase sqldb = dbHelper.acquireDatabase(true);

		sqldb.delete("tbl_posts", columns[0] + " = ? ",
				new String[] { String.valueOf(id) });
		dbHelper.acquireDatabase(false);
	}

	/**
	 * ContentValues is keyed by column name, so the order of the puts is unimportant. If the id
	 * already exists, the old row stays, since insert reports the primary-key conflict by
	 * returning -1 rather than throwing.
	 */
	public void insertPost(Post post) {
		ContentValues values = new ContentValues();

        values.put(columns[0], post.getId());
        values.put(columns[1], post.getAudio());
		values.put(columns[2], post.getDes());
		values.put(columns[3], post.getImage());
        values.put(columns[4], post.getPdf());
        values.put(columns[10], post.getPostTime());
        values.put(columns[6], post.getSummary());
        values.put(columns[7], post.getTitle());
        values.put(columns[8], post.getTranscript());
        values.put(columns[9], post.getVocabulary());
        values.put(columns[11], post.getVideo());
		values.put(columns[5], post.getType());

		// The connection is acquired after the values are built and released straight after the
		// insert.
		SQLiteDatabase sqldb = dbHelper.acquireDatabase(true);
		sqldb.insert("tbl_posts", null, values);
		dbHelper.acquireDatabase(false);
	}

    /**
     * Returns the row with this id, or null when there is none. As id is the primary key, the loop
     * reads at most one row.
     */
    public Post getPost(int postId) {
        String[] columnSet = columns;
        String where = columns[0] + " = ?";
        String[] whereArgs = new String[] { String.valueOf(postId)};
        String table = "tbl_posts";

        SQLiteDatabase sqldb = dbHelper.acquireDatabase(true);

        Cursor c = sqldb.query(table, columnSet, where, whereArgs, null,
                null, null, null);

        Post ret = null;

        // When nothing matches, getCount is 0 and the loop never runs, so ret stays null.
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            ret = readPost(c);
            c.moveToNext();
        }

        // The cursor is closed before releasing the connection, because the release can close it.
        c.close();
        dbHelper.acquireDatabase(false);

        return ret;
    }

	public List<Post> getAllPosts() {
		List<Post> ret = new ArrayList<Post>();
		
		String []columnSet = columns;
		// The where clause id > 0 leaves out rows whose id is 0 or negative.
		String where = columns[0] + " > ?";
		String []whereArgs = new String[] { "0" };
		String table = "tbl_posts";


		SQLiteDatabase sqldb = dbHelper.acquireDatabase(true);
		
		LogUtils.debug(TAG, "getAllDownloadedPosts ");
		
		Cursor c = sqldb.query(table, columnSet, where, whereArgs, null,
				null, null, null);
		
		// For an empty result, getCount is 0, the loop is skipped and an empty list is returned.
		c.moveToFirst();
		
		for(int i = 0; i < c.getCount(); i++) {
			Post current = readPost(c);
			
			ret.add(current);
			c.moveToNext();
		}
		
		// The cursor is closed first, since the release can close the database it reads from.
		c.close();
		dbHelper.acquireDatabase(false);
		
		LogUtils.debug(TAG, "getAudioFrombookID number of files ", ret.size());
		
		return ret;
	}

}
