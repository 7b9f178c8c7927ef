package com.zalrato.common.database;

/**
 * SQLite has no boolean type: the column is an INTEGER holding 1 for true and 0 for false, and
 * the two getBoolean forms convert in each direction.
 */
public class DEDatabaseColumnBoolean extends DEDatabaseColumn
{
	public DEDatabaseColumnBoolean(String name)
	{
		super(name);
	}

	@Override
	protected String getType()
	{
		return "INTEGER";
	}

	/**
	 * Value to store; null is stored as false.
	 */
	public static Integer getBoolean(Boolean value)
	{
		return Boolean.TRUE.equals(value) ? 1 : 0;
	}

	/**
	 * Value read back from the column.
	 */
	public static Boolean getBoolean(int value)
	{
		return value != 0;
	}
}
