/*
 * Retrofit converter that hands the raw body text to callers as a String and ignores the requested
 * type. When sending, it writes any object as its String.valueOf text.
 */
package com.pellenia.pellenia.network.converter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okio.Okio;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Reads the response body as a plain string, exactly as sent: no JSON parsing, no trimming.
 */
public class StringConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            // The charset of the content type applies, UTF-8 when there is none.
            Charset charset = Charset.forName(MimeUtil.parseCharset(body.mimeType(), "UTF-8"));
            // Okio reads the stream to its end as one string; an IOException during the read
            // becomes a ConversionException, so Retrofit reports it as a conversion failure.
            return Okio.buffer(Okio.source(body.in())).readString(charset);
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        // Because String.valueOf is used, a null object is sent as the text "null".
        return new TypedString(String.valueOf(object));
    }
}
