package com.zalrato.common.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * Hora do dia (hora, minuto e segundo), sem data.
 * <p>
 * O texto de troca com o serviço e o banco é "HH:mm"; um texto com segundos ("HH:mm:ss") também
 * é aceito na leitura.
 */
public class DETime {
	private int hour;
	private int minute;
	private int second;

	public DETime() {
		Calendar now = Calendar.getInstance();
		this.hour = now.get(Calendar.HOUR_OF_DAY);
		this.minute = now.get(Calendar.MINUTE);
		this.second = now.get(Calendar.SECOND);
	}

	/**
	 * Lança NumberFormatException para um texto fora de "H:mm" ou "HH:mm[:ss]".
	 */
	public DETime(String time) {
		String[] parts = time.trim().split(":");
		this.hour = Integer.parseInt(parts[0]);
		this.minute = Integer.parseInt(parts[1]);
		this.second = (parts.length > 2) ? Integer.parseInt(parts[2].substring(0, 2)) : 0;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * Hoje, nesta hora.
	 */
	public Calendar toCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public String getStringFormat() {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	public String getStringFormatFull() {
		return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
	}

	@Override
	public String toString() {
		return getStringFormat();
	}
}
