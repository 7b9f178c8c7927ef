package com.zalrato.common.database;

/**
 * A named column of a DEDatabaseTable; each subclass gives the SQLite type it is created with.
 */
public abstract class DEDatabaseColumn
{
	private final String name;

	public DEDatabaseColumn(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	protected abstract String getType();
}
