/*
 * Converts between protobuf binary and JSON using descriptors built at runtime from .proto source
 * files. toDescriptor finds the file and the first usable import root, and toSchema parses the
 * file and recursively parses each import found under that root into one shared dependency map.
 * The resulting schema yields the descriptor for one named message, which toJson and fromJson use
 * with DynamicMessage and JsonFormat.
 */
package io.cydelor.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.util.JsonFormat;
import com.intuit.karate.FileUtils;
import com.intuit.karate.resource.Resource;
import com.intuit.karate.resource.ResourceUtils;
import com.squareup.wire.schema.Location;
import com.squareup.wire.schema.internal.parser.ProtoFileElement;
import com.squareup.wire.schema.internal.parser.ProtoParser;

import io.confluent.kafka.schemaregistry.protobuf.ProtobufSchema;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtobufUtils {

    public static ProtobufSchema toSchema(File file, File searchFile, Map<String, ProtoFileElement> dependencies) {
        ProtoFileElement element = ProtoParser.Companion.parse(Location.get(""), FileUtils.toString(file));
        if (dependencies == null) {
            dependencies = new HashMap<>();
        }
        if (searchFile != null) {
            for (String dep : element.getImports()) {
                // Imports resolve relative to the search root, e.g. "a/b.proto" with root /protos
                // becomes /protos/a/b.proto; imports not found there are skipped.
                File depFile = new File(searchFile.getPath() + File.separator + dep);
                if (depFile.exists()) {
                    // The same map is passed down, so imports of imports land in it too.
                    ProtobufSchema depSchema = toSchema(depFile, searchFile, dependencies);
                    dependencies.put(dep, depSchema.rawSchema());
                }
            }
        }
        return new ProtobufSchema(element, new ArrayList<>(), dependencies);
    }

    public static Descriptors.Descriptor toDescriptor(String path, String messageName, List<String> roots) {
        try {
            Resource resource = ResourceUtils.getResource(FileUtils.WORKING_DIR, path);
            File searchFile = null;
            if (roots != null) {
                // Only the first root that resolves to a file is used; roots that throw are
                // skipped, and if none resolve, imports are not searched.
                for (String root : roots) {
                    try {
                        Resource searchResource = ResourceUtils.getResource(FileUtils.WORKING_DIR, root);
                        searchFile = searchResource.getFile();
                        break;
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            ProtobufSchema schema = ProtobufUtils.toSchema(resource.getFile(), searchFile, null);
            return schema.toDescriptor(messageName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String toJson(Descriptors.Descriptor descriptor, byte[] bytes) {
        try {
            DynamicMessage dynamicMessage = DynamicMessage.parseFrom(descriptor, bytes);
            // Fields holding default values are printed too, so zero, empty and unset scalars
            // still appear in the JSON.
            return JsonFormat.printer().includingDefaultValueFields().print(dynamicMessage);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] fromJson(Descriptors.Descriptor descriptor, String json) {
        try {
            DynamicMessage.Builder builder = DynamicMessage.newBuilder(descriptor);
            // Fields absent from the JSON keep their defaults in the built message.
            JsonFormat.parser().merge(json, builder);
            return builder.build().toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
