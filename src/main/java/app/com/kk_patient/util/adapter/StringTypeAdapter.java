/*
 * Gson adapter for string fields that reads JSON null as "" and writes a null String as "", so
 * such fields come back non-null. read declares no IOException, because readString catches I/O and
 * malformed-JSON errors, logs them and also returns "". Reads and writes are logged through
 * DebugLog.
 */
package app.com.kk_patient.util.adapter;

import app.com.kk_patient.util.DebugLog;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) {
        return readString(reader);
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        writeString(writer, (String) value);
    }

    public void writeString(JsonWriter writer, String string) throws IOException {
        DebugLog.log("StringTypeW", string);
        if (string == null) {
            writer.value("");
        } else {
            writer.value(string);
        }
    }

    public String readString(JsonReader reader) {
        JsonToken peek = null;
        try {
            // The token type is logged by name before the null check.
            peek = reader.peek();
            DebugLog.log("StringTypeR-S", peek.name());
            if (peek == JsonToken.NULL) {
                reader.nextNull();
                DebugLog.log("StringTypeR-S", "null");
                return "";
            }
            // nextString also accepts a number token and returns its text, so 42 becomes "42".
            // Other tokens such as booleans or objects throw IllegalStateException, which the
            // IOException catch below does not handle.
            String nextString = reader.nextString();
            DebugLog.log("StringTypeR-S", nextString);
            return nextString;
        } catch (IOException e) {
            DebugLog.log("StringTypeR-S", e.toString());
            e.printStackTrace();
            return "";
        }

    }
}
