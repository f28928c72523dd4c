package br.com.zenmeren.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilitarios de datas.
 */
public final class Data {

	/**
	 * The form in which the local database's date columns hold their values.
	 */
	private static final String FORMATO_DATA_HORA = "yyyy-MM-dd HH:mm:ss";

	private Data() {
	}

	/**
	 * Reads a date column value written as yyyy-MM-dd HH:mm:ss, in the default time zone. null
	 * gives null, and text in any other form throws IllegalArgumentException.
	 */
	public static Date asDate(final Object valor) {
		if (valor == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(FORMATO_DATA_HORA).parse(valor.toString());
		} catch (final ParseException e) {
			throw new IllegalArgumentException("Data invalida: " + valor, e);
		}
	}
}
