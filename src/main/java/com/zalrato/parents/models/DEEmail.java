package com.zalrato.parents.models;

/**
 * One e-mail address of a responsible, sent as plain text in the "emails" array.
 */
public class DEEmail {
	private String emailAddress = "";

	public DEEmail() {
	}

	public DEEmail(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public final String getEmailAddress() {
		return emailAddress;
	}
}
