package com.zalrato.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SQLite database of the app. The subclass lists its tables in getTablesDefinition; they are
 * created on first use, and onTableCreated is called after each one so the subclass can seed it.
 * A new DATABASE_VERSION drops and creates the listed tables again, so changed definitions apply
 * on installed apps (the stored rows are lost and the tables are seeded again).
 */
public abstract class DEDatabaseBase extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "de_database.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * The database while onCreate runs. SQLiteOpenHelper refuses to be opened again from inside
	 * onCreate, so the seeding done in onTableCreated goes through this one.
	 */
	private SQLiteDatabase creatingDatabase = null;

	public DEDatabaseBase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	protected abstract ArrayList<DEDatabaseTable> getTablesDefinition();

	protected abstract void onTableCreated(DEDatabaseTable table);

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		this.creatingDatabase = db;
		try
		{
			for (DEDatabaseTable table : this.getTablesDefinition())
			{
				db.execSQL(table.getCreateSQL());
				this.onTableCreated(table);
			}
		}
		finally
		{
			this.creatingDatabase = null;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		for (DEDatabaseTable table : this.getTablesDefinition())
		{
			db.execSQL("DROP TABLE IF EXISTS " + table.getName());
		}
		this.onCreate(db);
	}

	protected SQLiteDatabase getDatabase()
	{
		if (this.creatingDatabase != null)
		{
			return this.creatingDatabase;
		}
		return this.getWritableDatabase();
	}

	/**
	 * Returns false when the row could not be inserted, e.g. when its key is already stored.
	 */
	protected boolean insert(DEDatabaseTable table, ContentValues values)
	{
		return this.getDatabase().insert(table.getName(), null, values) != -1;
	}

	/**
	 * Updates the row whose key equals key (a String or an Integer, compared in the key column's
	 * type).
	 */
	protected void update(DEDatabaseTable table, Object key, ContentValues values)
	{
		this.getDatabase().update(table.getName(), values, table.getTableKey().getName() + " = ?", new String[] { String.valueOf(key) });
	}

	protected Cursor query(DEDatabaseTable table)
	{
		return this.getDatabase().query(table.getName(), null, null, null, null, null, null);
	}

	protected Cursor query(DEDatabaseTable table, String key)
	{
		return this.getDatabase().query(table.getName(), null, table.getTableKey().getName() + " = ?", new String[] { key }, null, null, null);
	}

	/**
	 * Rows whose columns equal every value of where (column name to value).
	 */
	protected Cursor query(DEDatabaseTable table, HashMap<String, Integer> where)
	{
		StringBuilder selection = new StringBuilder();
		String[] args = new String[where.size()];
		int index = 0;
		for (Map.Entry<String, Integer> entry : where.entrySet())
		{
			if (index > 0)
			{
				selection.append(" AND ");
			}
			selection.append(entry.getKey()).append(" = ?");
			args[index++] = String.valueOf(entry.getValue());
		}
		return this.getDatabase().query(table.getName(), null, selection.toString(), args, null, null, null);
	}

	/**
	 * Removes every row of the table.
	 */
	protected void trunc(DEDatabaseTable table)
	{
		this.getDatabase().delete(table.getName(), null, null);
	}
}
