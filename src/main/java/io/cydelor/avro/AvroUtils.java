/*
 * Converts Avro data between binary bytes, JSON text and GenericRecord objects, with schemas
 * parsed from files found through Karate's resource lookup. Binary bytes are decoded into a
 * GenericRecord and then rendered as JSON by the project's AvroJsonEncoder. JSON goes the other
 * way through AvroJsonDecoder. All methods are stateless and wrap failures in RuntimeException.
 */
package io.cydelor.avro;

import com.intuit.karate.FileUtils;
import com.intuit.karate.resource.Resource;
import com.intuit.karate.resource.ResourceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;

public class AvroUtils {

    public static Schema toSchema(String path) {
        // The path is resolved against Karate's working directory.
        Resource resource = ResourceUtils.getResource(FileUtils.WORKING_DIR, path);
        String text = FileUtils.toString(resource.getStream());
        // A fresh parser per call means each schema file is parsed on its own, because a shared
        // Avro parser rejects a second definition of the same named type.
        Schema.Parser parser = new Schema.Parser();
        return parser.parse(text);
    }

    public static String toJson(Schema schema, byte[] bytes) {
        DatumReader<GenericRecord> datumReader = new GenericDatumReader<>(schema);
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        BinaryDecoder binaryDecoder = new DecoderFactory().binaryDecoder(is, null);
        try {
            // Passing null for reuse makes Avro allocate a new record; only one record is read and
            // any bytes after it are ignored.
            GenericRecord gr = datumReader.read(null, binaryDecoder);
            return toJson(gr);
        } catch (Exception e) {
            // Checked decoding errors become unchecked so callers need not declare them.
            throw new RuntimeException(e);
        }
    }

    public static String toJson(GenericRecord gr) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            DatumWriter<GenericRecord> writer = new GenericDatumWriter<>(gr.getSchema());
            AvroJsonEncoder encoder = new AvroJsonEncoder(gr.getSchema(), outputStream);
            writer.write(gr, encoder);
            // Flushing before reading the stream makes sure buffered output has reached it.
            encoder.flush();
            return outputStream.toString(StandardCharsets.UTF_8);    
        } catch (Exception e) {
            throw new RuntimeException(e);
        }        
    }

    public static byte[] toBytes(GenericRecord gr) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            DatumWriter<GenericRecord> writer = new GenericDatumWriter<>(gr.getSchema());
            BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(outputStream, null);
            writer.write(gr, encoder);
            encoder.flush();
            return outputStream.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static GenericRecord fromJson(Schema schema, String json) {
        try {
            DatumReader reader = new GenericDatumReader<>(schema);
            AvroJsonDecoder decoder = new AvroJsonDecoder(schema, json);
            // The cast fails with ClassCastException if the schema's top level is not a record.
            return (GenericRecord) reader.read(null, decoder);    
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
