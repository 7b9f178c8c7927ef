package com.zalrato.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Data e hora do momento em que o objeto é criado.
 */
public class DEDateTime {
	private final Date dateTime = new Date();

	/**
	 * Ex.: "2024-03-05 14:07:09".
	 */
	public String getDEDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(dateTime);
	}

	/**
	 * Identificador do fuso do aparelho, ex.: "America/Sao_Paulo".
	 */
	public String getTimezone() {
		return TimeZone.getDefault().getID();
	}
}
