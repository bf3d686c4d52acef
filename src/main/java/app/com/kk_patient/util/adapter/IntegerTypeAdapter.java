/*
 * Gson adapter for integer fields that reads JSON null as 0 and writes a null Integer as 0, so
 * values passing through it are never null. Every read logs through DebugLog before and after
 * reading the number.
 */
package app.com.kk_patient.util.adapter;

import app.com.kk_patient.util.DebugLog;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) throws IOException {
        return readInteger(reader);
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        // The raw type casts value to Integer, so writing any other type through this adapter
        // throws ClassCastException.
        writeInteger(writer, (Integer) value);
    }


    public void writeInteger(JsonWriter writer, Integer integer) throws IOException {
        if (integer == null) {
            writer.value((long) 0);
        } else {
            writer.value(integer);
        }
    }

    public Integer readInteger(JsonReader reader) throws IOException {
        DebugLog.log("StringTypeR-I", "---");
        JsonToken peek = reader.peek();
        if (peek == JsonToken.NULL) {
            reader.nextNull();
            return 0;
        }
        // nextInt also accepts a numeric string such as "5". It throws NumberFormatException for
        // values that are not exact ints, such as 1.5 or text.
        Integer nextInt = reader.nextInt();
        DebugLog.log("StringTypeR-I", "" + nextInt);
        return nextInt;
    }
}
