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

/**
 * Serialize a date to string with the given format, the Locale used to format dates is US
 * and with default timezone.
 */
public class DateSerializer implements JsonSerializer<Date> {
    private final String dateFormat;

    public DateSerializer(String dateFormat) {
        if (StringUtils.isEmpty(dateFormat)) throw new IllegalArgumentException("DateSerializer requires the date format");
        this.dateFormat = dateFormat;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // No time zone is set, so the device default zone is used, while DateDeserializer parses
        // as GMT. At GMT-3, 12:00 GMT is written as 09:00 and read back as 09:00 GMT.
        return new JsonPrimitive(new SimpleDateFormat(dateFormat, Locale.US).format(src));
    }
}
