/*
 * Wraps the JSON encoder that Avro's EncoderFactory builds for a schema and an output stream so
 * that callers can construct one directly. Every write and block call passes straight to that
 * inner encoder, which checks the calls against the schema. Output only reaches the stream
 * reliably once flush is called.
 */
package io.cydelor.avro;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.apache.avro.Schema;
import org.apache.avro.io.Encoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.util.Utf8;

/** Avro's own JSON encoder, whose constructor is not public, behind a public one. */
public class AvroJsonEncoder extends Encoder {

    /**
     * Holds the inner encoder, which owns the JSON generator and the place in the schema; this
     * class adds no state.
     */
    private final Encoder json;

    public AvroJsonEncoder(Schema schema, OutputStream out) throws IOException {
        json = EncoderFactory.get().jsonEncoder(schema, out);
    }

    /**
     * Callers must flush after the last value, or text buffered in the inner encoder may never
     * reach the stream.
     */
    public void flush() throws IOException { json.flush(); }
    public void writeNull() throws IOException { json.writeNull(); }
    public void writeBoolean(boolean b) throws IOException { json.writeBoolean(b); }
    public void writeInt(int n) throws IOException { json.writeInt(n); }
    public void writeLong(long n) throws IOException { json.writeLong(n); }
    public void writeFloat(float f) throws IOException { json.writeFloat(f); }
    public void writeDouble(double d) throws IOException { json.writeDouble(d); }
    public void writeString(Utf8 utf8) throws IOException { json.writeString(utf8); }
    public void writeBytes(ByteBuffer bytes) throws IOException { json.writeBytes(bytes); }
    public void writeBytes(byte[] bytes, int start, int len) throws IOException { json.writeBytes(bytes, start, len); }
    public void writeFixed(byte[] bytes, int start, int len) throws IOException { json.writeFixed(bytes, start, len); }
    public void writeEnum(int e) throws IOException { json.writeEnum(e); }
    public void writeArrayStart() throws IOException { json.writeArrayStart(); }
    /**
     * Follows Avro's encoder contract: writeArrayStart, then setItemCount, then startItem before
     * each item, and writeArrayEnd at the end, with maps following the same pattern.
     */
    public void setItemCount(long itemCount) throws IOException { json.setItemCount(itemCount); }
    public void startItem() throws IOException { json.startItem(); }
    public void writeArrayEnd() throws IOException { json.writeArrayEnd(); }
    public void writeMapStart() throws IOException { json.writeMapStart(); }
    public void writeMapEnd() throws IOException { json.writeMapEnd(); }
    /**
     * The branch chosen here decides the wrapper key written around a non-null union value, for
     * example "string" in {"string":"an"}.
     */
    public void writeIndex(int unionIndex) throws IOException { json.writeIndex(unionIndex); }
}
