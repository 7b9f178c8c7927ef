package com.zalrato.common.database;

import java.util.ArrayList;

/**
 * Definition of one table: its name, the key column (the primary key, used by the keyed update
 * and query of DEDatabaseBase) and the other columns, in creation order.
 */
public class DEDatabaseTable
{
	private String name;
	private DEDatabaseColumn tableKey;
	private final ArrayList<DEDatabaseColumn> tableColumns = new ArrayList<DEDatabaseColumn>();

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public DEDatabaseColumn getTableKey()
	{
		return this.tableKey;
	}

	public void setTableKey(DEDatabaseColumn tableKey)
	{
		this.tableKey = tableKey;
	}

	public void addTableColumn(DEDatabaseColumn column)
	{
		this.tableColumns.add(column);
	}

	/**
	 * CREATE TABLE statement, e.g. "CREATE TABLE image (id TEXT PRIMARY KEY, number INTEGER)".
	 */
	public String getCreateSQL()
	{
		StringBuilder sql = new StringBuilder("CREATE TABLE " + this.name + " (");
		sql.append(this.tableKey.getName()).append(" ").append(this.tableKey.getType()).append(" PRIMARY KEY");
		for (DEDatabaseColumn column : this.tableColumns)
		{
			sql.append(", ").append(column.getName()).append(" ").append(column.getType());
		}
		return sql.append(")").toString();
	}
}
