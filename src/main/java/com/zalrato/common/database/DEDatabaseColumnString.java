/*
 * Column created with the SQLite type TEXT, for string values.
 */
package com.zalrato.common.database;

public class DEDatabaseColumnString extends DEDatabaseColumn
{
	public DEDatabaseColumnString(String name)
	{
		super(name);
	}

	@Override
	protected String getType()
	{
		return "TEXT";
	}
}
