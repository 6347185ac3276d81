/*
 * Converts dates to and from JSON strings. Output always uses the US English format. Input is
 * tried against the local format, then US English, then a fixed ISO 8601 UTC pattern. The parsed
 * instant comes back as java.util.Date, java.sql.Timestamp or java.sql.Date, depending on the
 * requested type. Both formatting and parsing hold the lock on localFormat, because the shared
 * DateFormat instances are not thread-safe.
 */
package com.json.adapters;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** This type adapter formats the date into a string.
 */
final class DateTypeAdapter
	implements
		JsonSerializer,
		JsonDeserializer {

	private final DateFormat enUsFormat;
	private final DateFormat localFormat;

	private final DateFormat isoFormat;

	/**
	 * Default styles are medium date and medium time, built once for US English and once for the
	 * JVM's default locale.
	 */
	DateTypeAdapter() {
		this(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
				Locale.US), DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM));

	}

	DateTypeAdapter(String datePattern) {
		this(new SimpleDateFormat(datePattern, Locale.US), new SimpleDateFormat(
				datePattern));

	}

	/**
	 * Builds date-only formats, so the first two formats write and read no time of day.
	 */
	DateTypeAdapter(int style) {
		this(DateFormat.getDateInstance(style, Locale.US), DateFormat
				.getDateInstance(style));

	}

	/** Creates an instance using the provided {@code dateStyle} and {@code timeStyle}
	 *
	 * @see DateFormat#getDateTimeInstance(int, int, java.util.Locale)
	 * @param dateStyle passed directly to {@code DateFormat} format
	 * @param timeStyle passed directly to {@code DateFormat} format
	 */
	public DateTypeAdapter(int dateStyle, int timeStyle) {
		this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US),
				DateFormat.getDateTimeInstance(dateStyle, timeStyle));

	}

	DateTypeAdapter(DateFormat enUsFormat, DateFormat localFormat) {
		this.enUsFormat = enUsFormat;
		this.localFormat = localFormat;
		// The Z is quoted, so it is matched as a literal letter. The UTC time zone set below is
		// what makes the parsed fields count as UTC.
		isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

	}

	public JsonElement toJsonDate(Date src, Type typeOfSrc,  JsonSerializationContext context) {
		JsonPrimitive result;
		synchronized (localFormat) {
			String dateFormatAsString = enUsFormat.format(src);
			result = new JsonPrimitive(dateFormatAsString);

		}
		return result;

	}

	public Date fromJsonDate(JsonElement json, Type typeOfT,  JsonDeserializationContext context)
			throws JsonParseException {
		// Numbers and booleans are also JsonPrimitive, so they pass this check and are parsed from
		// their string form.
		if (!(json instanceof JsonPrimitive)) {
			throw new JsonParseException("The date should be a string value");
		}
		Date date = parseDate(json);

		if (typeOfT == Date.class) {
			return date;
		}

		if (typeOfT == java.sql.Timestamp.class) {
			return new Timestamp(date.getTime());
		}

		if (typeOfT == java.sql.Date.class) {
			return new java.sql.Date(date.getTime());
		}

		// Reached only after a successful parse, so an unparseable string fails with
		// JsonSyntaxException before the type is checked.
		throw new IllegalArgumentException(getClass()
				+ " cannot deserialize to " + typeOfT);

	}

	// Tries the local format first, then the US English one, then ISO 8601 in UTC.
	private Date parseDate(JsonElement json) {
		synchronized (localFormat) {
			try {
				// DateFormat.parse(String) needs only a leading match, so trailing text after a
				// recognised date is ignored rather than rejected.
				return localFormat.parse(json.getAsString());
			} catch (ParseException ignored) {
			}
			try {
				return enUsFormat.parse(json.getAsString());
			} catch (ParseException ignored) {
			}
			try {
				return isoFormat.parse(json.getAsString());
			} catch (ParseException e) {
				throw new JsonSyntaxException(json.getAsString(), e);
			}
		}

	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(DateTypeAdapter.class.getSimpleName());
		// For example, an adapter built from a pattern prints DateTypeAdapter(SimpleDateFormat).
		sb.append('(').append(localFormat.getClass().getSimpleName()).append(')');
		return sb.toString();

	}

	public JsonElement serialize(Object src, Type type, JsonSerializationContext context) {
		
			return toJsonDate((Date) src, type, context);

	}

	public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		return fromJsonDate(json, type, context);

	}
	
}
