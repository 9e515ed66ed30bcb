// Stand-in for ProtobufSchema of Confluent's kafka-protobuf-provider, which Maven Central does not
// serve: only the members ProtobufUtils calls. Wire links the schema and encodes its descriptors.
package io.confluent.kafka.schemaregistry.protobuf;

import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.squareup.wire.schema.CoreLoader;
import com.squareup.wire.schema.ErrorCollector;
import com.squareup.wire.schema.Linker;
import com.squareup.wire.schema.Loader;
import com.squareup.wire.schema.Location;
import com.squareup.wire.schema.ProtoFile;
import com.squareup.wire.schema.Schema;
import com.squareup.wire.schema.internal.SchemaEncoder;
import com.squareup.wire.schema.internal.parser.ProtoFileElement;
import com.squareup.wire.schema.internal.parser.ProtoParser;

import java.util.List;
import java.util.Map;

/**
 * Links a root proto file element with its dependency elements through Wire and builds the
 * descriptor of a named message. Imports missing from the map fall back to Wire's core loader.
 */
public class ProtobufSchema {

    private static final String ROOT_PATH = "__root__.proto";

    private final ProtoFileElement element;
    private final Map<String, ProtoFileElement> dependencies;

    /**
     * This stub ignores references and resolves imports only through the dependencies map, while
     * the library's class keeps its references.
     */
    public ProtobufSchema(ProtoFileElement element, List<?> references, Map<String, ProtoFileElement> dependencies) {
        this.element = element;
        this.dependencies = dependencies;
    }

    public ProtoFileElement rawSchema() {
        return element;
    }

    public Descriptors.Descriptor toDescriptor(String name) {
        Loader loader = new Loader() {
            public ProtoFile load(String path) {
                ProtoFileElement dep = dependencies.get(path);
                return dep == null ? CoreLoader.INSTANCE.load(path) : at(path, dep);
            }

            public Loader withErrors(ErrorCollector errors) {
                return this;
            }
        };
        ErrorCollector errors = new ErrorCollector();
        Schema schema = new Linker(loader, errors, false, true).link(List.of(at(ROOT_PATH, element)));
        errors.throwIfNonEmpty();
        try {
            return build(schema, ROOT_PATH).findMessageTypeByName(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The linker finds files by their elements' locations, so each is parsed again at its own path.
    private static ProtoFile at(String path, ProtoFileElement element) {
        return ProtoFile.Companion.get(ProtoParser.Companion.parse(Location.get(path), element.toSchema()));
    }

    private static Descriptors.FileDescriptor build(Schema schema, String path) throws Exception {
        FileDescriptorProto proto = FileDescriptorProto.parseFrom(new SchemaEncoder(schema).encode(schema.protoFile(path)).toByteArray());
        Descriptors.FileDescriptor[] dependencies = new Descriptors.FileDescriptor[proto.getDependencyCount()];
        for (int i = 0; i < dependencies.length; i++) {
            dependencies[i] = build(schema, proto.getDependency(i));
        }
        return Descriptors.FileDescriptor.buildFrom(proto, dependencies);
    }
}
