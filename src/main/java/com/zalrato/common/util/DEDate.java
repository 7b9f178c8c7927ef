package com.zalrato.common.util;

import android.content.Context;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Data sem hora. O mês segue a numeração do Calendar (0 = janeiro), como no DatePicker.
 * <p>
 * O texto de troca com o serviço e o banco é "yyyyMMdd" (toString): ordena como as datas, também quando o SQL o compara sem aspas.
 */
public class DEDate {
	private int year;
	private int month;
	private int day;

	public DEDate() {
		this(Calendar.getInstance());
	}

	public DEDate(Calendar calendar) {
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH);
		this.day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	public DEDate(long timeInMillis) {
		this(toCalendar(timeInMillis));
	}

	public DEDate(DatePicker view) {
		this.year = view.getYear();
		this.month = view.getMonth();
		this.day = view.getDayOfMonth();
	}

	/**
	 * Lê os oito primeiros dígitos como ano, mês e dia: aceita "yyyy-MM-dd", "yyyyMMdd" e
	 * "yyyy-MM-dd HH:mm:ss". Um texto com menos dígitos lança exceção.
	 */
	public DEDate(String date) {
		String digits = date.replaceAll("[^0-9]", "");
		this.year = Integer.parseInt(digits.substring(0, 4));
		this.month = Integer.parseInt(digits.substring(4, 6)) - 1;
		this.day = Integer.parseInt(digits.substring(6, 8));
	}

	private static Calendar toCalendar(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		return calendar;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	/**
	 * Mês contado de 1 a 12.
	 */
	public int getMonthCalendar() {
		return month + 1;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * Meia-noite desta data no fuso do aparelho.
	 */
	public Calendar toCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		return calendar;
	}

	/**
	 * Ex.: "05/03/2024".
	 */
	public String getDateFormat() {
		return String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year);
	}

	/**
	 * Ex.: "05/03".
	 */
	public String getDateFormatShort() {
		return String.format(Locale.US, "%02d/%02d", day, month + 1);
	}

	/**
	 * A data no formato curto escolhido nas configurações do aparelho.
	 */
	public String getDateFormatLocale(Context context) {
		return android.text.format.DateFormat.getDateFormat(context).format(toCalendar().getTime());
	}

	/**
	 * Dia e mês abreviado no idioma do aparelho, ex.: "05 mar".
	 */
	public String toDayMonth() {
		return new SimpleDateFormat("dd MMM", Locale.getDefault()).format(toCalendar().getTime());
	}

	/**
	 * Data por extenso no idioma do aparelho, ex.: "5 de março de 2024".
	 */
	public String toLongString() {
		return DateFormat.getDateInstance(DateFormat.LONG).format(toCalendar().getTime());
	}

	public boolean isAfter(DEDate other) {
		return toString().compareTo(other.toString()) > 0;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%04d%02d%02d", year, month + 1, day);
	}
}
