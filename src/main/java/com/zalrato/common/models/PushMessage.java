package com.zalrato.common.models;

import java.io.Serializable;

/**
 * A received push message, carried in the "pushMessage" extra from the notification to the
 * initial view. command holds the full class name of the screen to open, and idChannel is passed
 * on to it as the "idChannel" extra.
 */
public class PushMessage implements Serializable {
	private String message = "";
	private String schemaName = "";
	private String command = "";
	private int idChannel = 0;

	public PushMessage(String message, String schemaName, String command, int idChannel) {
		this.message = message;
		this.schemaName = schemaName;
		this.command = command;
		this.idChannel = idChannel;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getCommand() {
		return command;
	}

	public int getIdChannel() {
		return idChannel;
	}
}
