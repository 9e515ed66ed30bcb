/*
 * Tests that ProtobufUtils gathers imported proto files, resolves a message descriptor through
 * import paths, and turns JSON into a message and back.
 */
package io.cydelor.protobuf;

import static org.junit.jupiter.api.Assertions.*;

import com.google.protobuf.Descriptors;
import com.squareup.wire.schema.internal.parser.ProtoFileElement;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ProtobufUtilsTest {

    /**
     * Builds the Order descriptor once for all tests, finding imports under the classpath proto
     * folder.
     */
    static final Descriptors.Descriptor ORDER = ProtobufUtils.toDescriptor("classpath:proto/order.proto", "Order", List.of("classpath:proto"));

    @Test
    void toSchemaCollectsNestedImports() {
        Map<String, ProtoFileElement> dependencies = new HashMap<>();
        File root = new File("src/test/resources/proto");
        ProtobufUtils.toSchema(new File(root, "order.proto"), root, dependencies);
        // The map is keyed by paths relative to root and must hold exactly these two imported
        // files.
        assertEquals(Set.of("item.proto", "money.proto"), dependencies.keySet());
    }

    @Test
    void toDescriptorGivesTheMessageWithItsFields() {
        assertEquals("shop.Order", ORDER.getFullName());
        // Fields are listed in the order the descriptor gives them.
        assertEquals("[id, status, items, counts]", ORDER.getFields().stream().map(f -> f.getName()).toList().toString());
    }

    @Test
    void jsonRoundTripsThroughBytesWithDefaultsPrinted() {
        String json = "{\"status\":\"PAID\",\"items\":[{\"sku\":\"a\",\"price\":{\"units\":\"5\",\"currency\":\"EUR\"}}],\"counts\":{\"x\":2}}";
        String back = ProtobufUtils.toJson(ORDER, ProtobufUtils.fromJson(ORDER, json));
        // The input leaves out id, and the printed output includes it with its default empty
        // string, so the expected text adds "id":"" before status; whitespace is stripped because
        // the printer spreads its output over lines.
        assertEquals(json.replace("{\"status", "{\"id\":\"\",\"status"), back.replaceAll("\\s", ""));
    }

    @Test
    void unknownFieldAndUnresolvedImportFail() {
        assertThrows(RuntimeException.class, () -> ProtobufUtils.fromJson(ORDER, "{\"nope\":1}"));
        // With src as the only import path, the imports of order.proto are not found and building
        // the descriptor fails.
        assertThrows(RuntimeException.class, () -> ProtobufUtils.toDescriptor("classpath:proto/order.proto", "Order", List.of("src")));
    }
}
