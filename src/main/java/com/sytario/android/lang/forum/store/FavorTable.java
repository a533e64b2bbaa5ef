/*
 * Keeps favorite posts in tbl_favors, one row per post id, with the same twelve columns and types
 * as the post table. readPost builds a Post from the cursor's current row by looking each column
 * up by name. Every public method takes the shared connection with acquireDatabase(true) and
 * returns it with acquireDatabase(false) before it finishes. getPost backs
 * DatabaseHelper.isFavorite, and createTableSql supplies the DDL for DatabaseHelper.onCreate.
 */
package com.sytario.android.lang.forum.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FavorTable {

	private static final String TAG = LogUtils.tagFor(FavorTable.class);

	/**
	 * The positions matter because insertPost reaches names by index, such as columns[10] for
	 * postTime and columns[5] for type. Changing this order would store values under the wrong
	 * column.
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
	 * Paired with columns by index in createTableSql, so both arrays need the same length and
	 * order.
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

	public FavorTable(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Expects the cursor on a row. Because each column is looked up by name, the reading order,
	 * with audio read last here, has no effect on the result.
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
		// postTime is stored as INTEGER and read as a long.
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
	 * Produces CREATE TABLE IF NOT EXISTS tbl_favors(id INTEGER PRIMARY KEY,audio TEXT,...,video
	 * TEXT), with commas only between column definitions.
	 */
	public static final String createTableSql() {
		String ddl = "CREATE TABLE IF NOT EXISTS tbl_favors(";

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
	 * Removing an id that has no row is a no-op.
	 */
	public void deletePost(int id) {

		SQLiteDatabase sqldb = dbHelper.acquireDatabase(true);

		sqldb.delete("tbl_favors", columns[0] + " = ? ",
				new String[] { String.valueOf(id) });
		dbHelper.acquireDatabase(false);
	}

	/**
	 * The values are keyed by name, so the order of the puts is free. A post whose id is already
	 * stored keeps its old row, because insert returns -1 on the primary-key conflict instead of
	 * throwing.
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

		// The connection is held only for the insert itself and is released right after.
		SQLiteDatabase sqldb = dbHelper.acquireDatabase(true);
		sqldb.insert("tbl_favors", null, values);
		dbHelper.acquireDatabase(false);
	}

	/**
	 * Returns null when nothing matches. Since id is the primary key, at most one row can be read.
	 */
	public Post getPost(int postId) {
		String[] columnSet = columns;
		String where = columns[0] + " = ?";
		String[] whereArgs = new String[] { String.valueOf(postId)};
		String table = "tbl_favors";

		SQLiteDatabase sqldb = dbHelper.acquireDatabase(true);

		Cursor c = sqldb.query(table, columnSet, where, whereArgs, null,
				null, null, null);

		Post ret = null;

		// With no rows, getCount is 0 and the loop body never runs, so ret stays null.
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			ret = readPost(c);
			c.moveToNext();
		}

		// The cursor is closed before the release, which may close the shared connection.
		c.close();
		dbHelper.acquireDatabase(false);

		return ret;
	}

	public List<Post> getAllPosts() {
		List<Post> ret = new ArrayList<Post>();

		String []columnSet = columns;
		// Rows with an id of 0 or below are left out.
		String where = columns[0] + " > ?";
		String []whereArgs = new String[] { "0" };
		String table = "tbl_favors";


		SQLiteDatabase sqldb = dbHelper.acquireDatabase(true);

		LogUtils.debug(TAG, "getAllDownloadedPosts ");

		Cursor c = sqldb.query(table, columnSet, where, whereArgs, null,
				null, null, null);

		// An empty table gives a count of 0, so the result is an empty list and never null.
		c.moveToFirst();

		for(int i = 0; i < c.getCount(); i++) {
			Post current = readPost(c);

			ret.add(current);
			c.moveToNext();
		}

		c.close();
		dbHelper.acquireDatabase(false);

		LogUtils.debug(TAG, "getAudioFrombookID number of files ", ret.size());

		return ret;
	}

}
