package com.zalrato.parents.models;

/**
 * One telephone number of a responsible, sent as plain text in the "telephones" array.
 */
public class DETelephone {
	private String telephoneNumber = "";

	public DETelephone(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public final String getTelephoneNumber() {
		return telephoneNumber;
	}
}
