/*
 * Column created with the SQLite type INTEGER, for whole-number values.
 */
package com.zalrato.common.database;

public class DEDatabaseColumnInteger extends DEDatabaseColumn
{
	public DEDatabaseColumnInteger(String name)
	{
		super(name);
	}

	@Override
	protected String getType()
	{
		return "INTEGER";
	}
}
