/*
 * A Gson adapter that turns Date values into strings of one SimpleDateFormat pattern fixed to UTC
 * and back. A JSON null maps to a null Date both ways.
 */
package com.belbera.utils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes dates as text in the given pattern, in UTC.
 */
public class UTCDateTypeAdapter extends TypeAdapter<Date> {

    private final DateFormat format;

    public UTCDateTypeAdapter(String pattern) {
        // Locale.US keeps month names, day names and digits the same on every device.
        format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * synchronized because the single SimpleDateFormat keeps internal state and is not
     * thread-safe.
     */
    @Override
    public synchronized void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.nullValue();
        } else {
            out.value(format.format(date));
        }
    }

    @Override
    public synchronized Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        try {
            return format.parse(text);
        } catch (ParseException e) {
            // Text that does not fit the pattern becomes a JsonSyntaxException carrying that text,
            // so Gson reports it like malformed JSON.
            throw new JsonSyntaxException(text, e);
        }
    }
}
