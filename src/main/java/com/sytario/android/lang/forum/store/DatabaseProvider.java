/*
 * Creates one DatabaseHelper from the given context at construction and returns that same instance
 * to every caller.
 */
package com.sytario.android.lang.forum.store;

import android.content.Context;

public class DatabaseProvider {

	private Context context = null;
	private DatabaseHelper dbHelper = null;
	
	public DatabaseProvider(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}
	
	public DatabaseHelper getDatabaseHelper() {
		return dbHelper;
	}
	
}
