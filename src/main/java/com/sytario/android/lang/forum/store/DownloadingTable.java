/*
 * Stores posts in the tbl_downloading table, one row per post keyed by id, with twelve columns
 * named in columns and typed by the matching entry of columnTypes. createTableSql builds the DDL
 * that DatabaseHelper.onCreate runs, and readPost turns the cursor's current row into a Post. Each
 * public method borrows the shared connection with acquireDatabase(true) and gives it back with
 * acquireDatabase(false).
 */
package com.sytario.android.lang.forum.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadingTable {

	private static final String TAG = LogUtils.tagFor(DownloadingTable.class);

	/**
	 * Other methods refer to these names by index; for example, insertPost puts postTime at
	 * columns[10] and type at columns[5]. Reordering this array therefore changes which value
	 * lands in which column.
	 */
	private static final String[] columns = new String[] {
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
	 * Must match columns in length and order, because createTableSql pairs the two arrays by
	 * index.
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

	public DownloadingTable(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * The cursor must already be on a row. Each column is found by name, so this works whatever
	 * order the query returns the columns in.
	 */
	private Post readPost(Cursor c) {
		int columnIndex = c.getColumnIndex(columns[0]);
		int id = c.getInt(columnIndex);

		columnIndex = c.getColumnIndex(columns[1]);
		String audio = c.getString(columnIndex);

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
		long postTime = c.getLong(columnIndex);

		columnIndex = c.getColumnIndex(columns[11]);
		String video = c.getString(columnIndex);

		Post post = new Post();
		post.setId(id);
		post.setAudio(audio);
		post.setDes(des);
		post.setPdf(pdf);
		post.setImage(image);
		post.setType(type);
		post.setSummary(summary);
		post.setTitle(title);
		post.setTranscript(transcript);
		post.setVocabulary(vocabulary);
		post.setPostTime(postTime);
		post.setVideo(video);

		return post;
	}

	/**
	 * Yields CREATE TABLE IF NOT EXISTS tbl_downloading(id INTEGER PRIMARY KEY,audio
	 * TEXT,...,video TEXT), with a comma only between pairs and none after the last.
	 */
	public static final String createTableSql() {
		String ddl = "CREATE TABLE IF NOT EXISTS tbl_downloading(";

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
	 * Deleting an id that has no row changes nothing.
	 */
	public void deletePost(int id) {
		SQLiteDatabase sqldb = dbHelper.acquireDatabase(true);

		sqldb.delete("tbl_downloading", columns[0] + " = ? ",
				new String[] { String.valueOf(id) });
		dbHelper.acquireDatabase(false);
	}

	/**
	 * Values are keyed by column name, so the order of the puts does not matter. Because id is the
	 * primary key, inserting an id that is already stored leaves the old row in place, and
	 * SQLiteDatabase.insert returns -1 instead of throwing.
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

		// The connection is acquired only after the values are built, so it is held just for the
		// insert.
		SQLiteDatabase sqldb = dbHelper.acquireDatabase(true);
		sqldb.insert("tbl_downloading", null, values);
		dbHelper.acquireDatabase(false);
	}

	public List<Post> getAllPosts() {
		List<Post> ret = new ArrayList<Post>();

		String []columnSet = columns;
		// Only rows with an id above 0 are returned.
		String where = columns[0] + " > ?";
		String []whereArgs = new String[] { "0" };
		String table = "tbl_downloading";

		SQLiteDatabase sqldb = dbHelper.acquireDatabase(true);

		LogUtils.debug(TAG, "getAllDownloadedPosts ");

		Cursor c = sqldb.query(table, columnSet, where, whereArgs, null,
				null, null, null);

		// On an empty result getCount is 0, so the loop never runs and an empty list comes back.
		c.moveToFirst();

		for(int i = 0; i < c.getCount(); i++) {
			Post current = readPost(c);

			ret.add(current);
			c.moveToNext();
		}

		// The cursor is closed before the release, because the release may close the connection.
		c.close();
		dbHelper.acquireDatabase(false);

		LogUtils.debug(TAG, "getAudioFrombookID number of files ", ret.size());

		return ret;
	}
}
