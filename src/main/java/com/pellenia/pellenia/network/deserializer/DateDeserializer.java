/*
 * A Gson deserializer that turns a JSON string into a Date by trying each configured pattern in
 * order, parsing in the US locale and GMT. If no pattern matches, it fails with a
 * JsonParseException that lists every pattern.
 */
package com.pellenia.pellenia.network.deserializer;

import com.pellenia.pellenia.utils.CollectionUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Deserialize the date with the given formats, the Locale used to parse the dates is US,
 * and with GMT timezone.
 */
public class DateDeserializer implements JsonDeserializer<Date> {
    private final String[] dateFormats;

    public DateDeserializer(String... dateFormats) {
        // At least one pattern is required, since with none every value would fall straight
        // through to the exception.
        if (CollectionUtils.isNullOrEmpty(dateFormats)) throw new IllegalArgumentException("DateDeserializer requires at least one date format");
        this.dateFormats = dateFormats;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A ParseException only moves on to the next pattern, and the first pattern that parses
        // wins, so pattern order decides which one is used when several match; a fresh formatter
        // per attempt means no SimpleDateFormat instance is shared between calls.
        for (String dateFormat : dateFormats) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                return simpleDateFormat.parse(json.getAsString());
            } catch (ParseException ignore) {
            }
        }
        throw new JsonParseException("Unparseable date: \"" + json.getAsString()
                + "\". Supported formats: " + Arrays.toString(dateFormats));
    }
}
