package com.pellenia.pellenia.network.deserializer;

import com.pellenia.pellenia.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serialize a date to string with the given format, the Locale used to format dates is US
 * and with GMT timezone, as DateDeserializer reads it.
 */
public class DateSerializer implements JsonSerializer<Date> {
    private final String dateFormat;

    public DateSerializer(String dateFormat) {
        if (StringUtils.isEmpty(dateFormat)) throw new IllegalArgumentException("DateSerializer requires the date format");
        this.dateFormat = dateFormat;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return new JsonPrimitive(simpleDateFormat.format(src));
    }
}
