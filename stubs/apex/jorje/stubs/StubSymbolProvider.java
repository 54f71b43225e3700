// Stand-in for the org's symbol provider (compiler.sfdc.SymbolProvider): SObject types from stubs/schema.txt.
package apex.jorje.stubs;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the org's symbol provider (compiler.sfdc.SymbolProvider): it knows the SObject
 * types of a schema file, with their fields, and a few platform types of the System namespace:
 * the base class and base exception the compiler asks for, which it attaches to the running
 * compilation as trusted Apex source the first time they are asked for, System.Type, and System
 * with debug, assert, assertEquals, now and today. Every other question gets null or false. Use
 * one instance per compilation. The file has one type a line, "Name: Field Type, Field Type, ...",
 * where a field type is an Apex scalar or another type of the file; every type also gets Id.
 */
public class StubSymbolProvider implements SymbolProvider {
    /**
     * The schema that comes with the stand-in, relative to the project folder.
     */
    public static final Path SCHEMA = Paths.get("stubs", "schema.txt");

    /**
     * Both by type name in any case: the name as declared, and the fields as field name to type
     * name.
     */
    private final Map<String, String> names = new CaseInsensitiveMap<>();
    private final Map<String, Map<String, String>> fields = new CaseInsensitiveMap<>();
    private final Map<String, SObjectTypeInfo> types = new CaseInsensitiveMap<>();
    /**
     * By the lower-cased "namespace/name" the resolver asks for.
     */
    private final Map<String, TypeInfo> platformTypes = new HashMap<>();
    /**
     * Removed once attached, so a question asked while one is being compiled does not attach it
     * twice.
     */
    private final Map<String, String> platformSources = new HashMap<>(ImmutableMap.of(
        "system/apexbaseclass", "global virtual class ApexBaseClass {\n}",
        "system/apexbaseexception", "global virtual class ApexBaseException extends Exception {\n}"));

    public StubSymbolProvider(Path schemaFile) throws IOException {
        for (String line : Files.readAllLines(schemaFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A line without a colon throws StringIndexOutOfBoundsException, and a field without a
            // type throws ArrayIndexOutOfBoundsException; a repeated type name keeps the later
            // line.
            int colon = line.indexOf(':');
            String name = line.substring(0, colon).trim();
            Map<String, String> typeFields = new LinkedHashMap<>();
            for (String field : line.substring(colon + 1).split(",")) {
                String[] parts = field.trim().split("\\s+");
                typeFields.put(parts[0], parts[1]);
            }
            names.put(name, name);
            fields.put(name, typeFields);
        }
        platformTypes.put("system/type", InternalTypeInfos.SYSTEM_TYPE);
        platformTypes.put("system/system", StandardTypeInfoImpl.builder()
            .setApexName("System")
            .setByteCodeName(SystemMethods.SYSTEM_CLASS_REF)
            .setNamespace(Namespace.SYSTEM)
            .setMethods(MethodTableFactory.create(
                staticMethod("debug", TypeInfos.VOID, TypeInfos.OBJECT),
                staticMethod("assert", TypeInfos.VOID, TypeInfos.BOOLEAN),
                staticMethod("assertEquals", TypeInfos.VOID, TypeInfos.OBJECT, TypeInfos.OBJECT),
                staticMethod("now", TypeInfos.DATE_TIME),
                staticMethod("today", TypeInfos.DATE)))
            .build());
    }

    private static StandardMethodInfoBuilder staticMethod(String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        return StandardMethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setModifiers(ModifiersConstants.GLOBAL_STATIC)
            .setReturnType(returnType)
            .setName(name)
            .setNamedParameterTypes(parameterTypes);
    }

    @Override
    public void reportParsed(CodeUnit unit) {
    }

    @Override
    public TypeInfo find(SymbolResolver tables, String qualifiedName) {
        String source = platformSources.remove(qualifiedName);
        if (source != null) {
            platformTypes.put(qualifiedName, tables.getCompilerService().attachAdditionalSource(tables,
                SourceFile.builder().setNamespace(Namespace.SYSTEM).setTrusted(true).build(), source));
        }
        return platformTypes.get(qualifiedName);
    }

    @Override
    public TypeInfo fetch(SymbolResolver tables, String name) {
        return null;
    }

    @Override
    public TypeInfo getVfComponentType(SymbolResolver tables, Namespace namespace, String tagName) {
        return null;
    }

    @Override
    public TypeInfo getAuraComponentType(SymbolResolver tables, Namespace namespace, String tagName) {
        return null;
    }

    @Override
    public TypeInfo getFlowInterviewType(SymbolResolver tables, Namespace namespace, String name) {
        return null;
    }

    /**
     * Each type is built once, on first use; its fields are built when first read.
     */
    @Override
    public TypeInfo getSObjectType(SymbolResolver tables, String qualifiedName) {
        SObjectTypeInfo type = types.get(qualifiedName);
        if (type == null && names.containsKey(qualifiedName)) {
            final Map<String, String> typeFields = fields.get(qualifiedName);
            type = SObjectTypeInfo.builder()
                .setApexName(names.get(qualifiedName))
                .setNamespace(Namespace.EMPTY)
                .setMetadata(SObjectMetadata.builder().build())
                .setFields(Initializers.memoize(new Initializer<FieldTable, TypeInfo>() {
                    @Override
                    public FieldTable get(TypeInfo type) {
                        return buildFields(type, typeFields);
                    }
                }))
                .build();
            types.put(qualifiedName, type);
        }
        return type;
    }

    private FieldTable buildFields(TypeInfo type, Map<String, String> typeFields) {
        ErrorCollector errors = ErrorCollector.create();
        FieldTable table = new FieldTableImpl();
        table.add(errors, field(type, "Id", TypeInfos.ID));
        for (Map.Entry<String, String> field : typeFields.entrySet()) {
            TypeInfo fieldType = TypeInfoTables.TYPES_BY_APEX_NAME.get(field.getValue());
            if (fieldType == null) {
                // A type name that is neither an Apex scalar nor in the schema leaves the field
                // typed null.
                fieldType = getSObjectType(null, field.getValue());
            }
            table.add(errors, field(type, field.getKey(), fieldType));
        }
        errors.throwIfAny();
        return table.resolve();
    }

    private static SObjectFieldInfo field(TypeInfo definingType, String name, TypeInfo type) {
        return SObjectFieldInfo.builder()
            .setName(name)
            .setModifiers(ModifiersConstants.GLOBAL)
            .setDefiningType(definingType)
            .setType(type)
            .setCategory(type instanceof SObjectTypeInfo
                ? SObjectFieldInfo.Category.FOREIGN_KEY
                : SObjectFieldInfo.Category.REGULAR)
            .build();
    }

    @Override
    public String getPageReference(String urlString) {
        return null;
    }

    @Override
    public boolean hasLabelField(Namespace namespace, String value) {
        return false;
    }
}
