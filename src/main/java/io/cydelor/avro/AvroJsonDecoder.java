/*
 * Wraps the JSON decoder that Avro's DecoderFactory builds for a schema and a JSON text so that
 * callers can construct one directly. Every read, skip and block call passes straight to that
 * inner decoder. The inner decoder checks each call against the schema, so callers must ask for
 * values in the schema's order and with its types.
 */
package io.cydelor.avro;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.avro.Schema;
import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.util.Utf8;

/** Avro's own JSON decoder, whose constructor is not public, behind a public one. */
public class AvroJsonDecoder extends Decoder {

    /**
     * All decoding state, meaning the position in the text and the place in the schema, lives in
     * this inner decoder; this class keeps none of its own.
     */
    private final Decoder json;

    public AvroJsonDecoder(Schema schema, String text) throws IOException {
        // The whole JSON text is handed over up front, and each later call consumes the next part
        // of it.
        json = DecoderFactory.get().jsonDecoder(schema, text);
    }

    public void readNull() throws IOException { json.readNull(); }
    public boolean readBoolean() throws IOException { return json.readBoolean(); }
    public int readInt() throws IOException { return json.readInt(); }
    public long readLong() throws IOException { return json.readLong(); }
    public float readFloat() throws IOException { return json.readFloat(); }
    public double readDouble() throws IOException { return json.readDouble(); }
    public Utf8 readString(Utf8 old) throws IOException { return json.readString(old); }
    public String readString() throws IOException { return json.readString(); }
    public void skipString() throws IOException { json.skipString(); }
    public ByteBuffer readBytes(ByteBuffer old) throws IOException { return json.readBytes(old); }
    public void skipBytes() throws IOException { json.skipBytes(); }
    public void readFixed(byte[] bytes, int start, int len) throws IOException { json.readFixed(bytes, start, len); }
    public void skipFixed(int length) throws IOException { json.skipFixed(length); }
    public int readEnum() throws IOException { return json.readEnum(); }
    /**
     * The result is the size of the next block of items, and arrayNext gives zero once the array
     * has ended, so a loop over an array keeps calling arrayNext until it returns zero.
     */
    public long readArrayStart() throws IOException { return json.readArrayStart(); }
    public long arrayNext() throws IOException { return json.arrayNext(); }
    public long skipArray() throws IOException { return json.skipArray(); }
    public long readMapStart() throws IOException { return json.readMapStart(); }
    public long mapNext() throws IOException { return json.mapNext(); }
    public long skipMap() throws IOException { return json.skipMap(); }
    /**
     * Picks the union branch; in Avro's JSON form, a non-null union value is wrapped in an object
     * keyed by its type name, as in {"string":"an"}.
     */
    public int readIndex() throws IOException { return json.readIndex(); }
}
