/*
 * Tests that AvroUtils loads a schema file and reads JSON into a record, and that it writes JSON
 * both directly and by way of bytes.
 */
package io.cydelor.avro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;
import org.junit.jupiter.api.Test;

class AvroUtilsTest {

    static final Schema SCHEMA = AvroUtils.toSchema("classpath:person.avsc");
    /**
     * The text has no spaces and gives nick in Avro's union form, so the round-trip tests can
     * compare it with the output character by character.
     */
    static final String JSON = "{\"name\":\"Ann\",\"age\":7,\"nick\":{\"string\":\"an\"},\"tags\":[\"a\",\"b\"]}";

    @Test
    void toSchemaReadsTheFileAtThePath() {
        assertEquals("Person", SCHEMA.getName());
        assertEquals(4, SCHEMA.getFields().size());
    }

    @Test
    void fromJsonHoldsTheValues() {
        GenericRecord record = AvroUtils.fromJson(SCHEMA, JSON);
        assertEquals("Ann", record.get("name").toString());
        // The value 7 is boxed to Integer here, so this passes only if age is stored as an Integer
        // and not a Long.
        assertEquals(7, record.get("age"));
        assertEquals("an", record.get("nick").toString());
        assertEquals("[a, b]", record.get("tags").toString());
    }

    @Test
    void recordGoesToJsonAndThroughBytesBack() {
        GenericRecord record = AvroUtils.fromJson(SCHEMA, JSON);
        assertEquals(JSON, AvroUtils.toJson(record));
        // Binary bytes go back to JSON through the schema alone and must give the same text.
        assertEquals(JSON, AvroUtils.toJson(SCHEMA, AvroUtils.toBytes(record)));
    }

    @Test
    void jsonThatDoesNotFitTheSchemaFails() {
        // The first text leaves out required fields, and the second puts a string where age holds
        // a number.
        for (String json : List.of("{\"name\":\"Ann\"}", JSON.replace("7", "\"seven\""))) {
            assertThrows(RuntimeException.class, () -> AvroUtils.fromJson(SCHEMA, json));
        }
    }
}
