/*
 * Serves label fields on demand, without any add step. On a lookup miss it asks the symbol
 * provider whether the namespace has that label. If so, it builds a global static String field
 * whose value is loaded by a call to the external-label system method, and caches the field. Names
 * the provider does not know return null and are asked about again on each lookup. The table
 * counts as resolved from the start and does not support adding or listing.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.Map;

/**
 * Field table for labels; fields are created on first lookup.
 */
public class LabelFieldTable implements FieldTable {
    private final TypeInfo definingType;
    private final Namespace namespace;
    /**
     * Case-insensitive, so Greeting and greeting share one cached field.
     */
    private final Map<String, FieldInfo> fields;

    public LabelFieldTable(TypeInfo definingType, Namespace namespace) {
        this.definingType = definingType;
        this.namespace = namespace;
        fields = new CaseInsensitiveMap<>();
    }

    @Override
    public void add(ErrorCollector errors, FieldInfo field) {
        // Fields exist only through lookups, so adding one directly is not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, boolean checkStaticsFirst, String name) {
        FieldInfo field = fields.get(name);
        // Only a cache miss consults the symbol provider.
        if (field == null) {
            if (symbols.getSymbolProvider().hasLabelField(namespace, name)) {
                field = LoadOnlyFieldInfo.builder()
                        .setDefiningType(definingType)
                        .setType(TypeInfos.STRING)
                        .setModifiers(ModifiersConstants.GLOBAL_STATIC)
                        .setName(name)
                        .setEmitter(new LoadOnlyFieldInfo.VariableLoadEmitter() {
                            @Override
                            public void emit(Emitter emitter, LoadOnlyFieldInfo info, VariableVisitor.Context context) {
                                // The namespace and the label name are both lowercased and pushed
                                // in this order before the external-label call, so any spelling of
                                // the label produces the same values.
                                emitter.push(context.loc, namespace.toString().toLowerCase());
                                emitter.push(context.loc, info.getName().toLowerCase());
                                emitter.emit(context.loc, SystemMethods.getExternalLabel());
                            }
                        })
                        .build();
                // Caching means the provider is asked only once for each label that exists.
                fields.put(name, field);
            }
        }
        return field;
    }

    @Override
    public FieldTable resolve() {
        // There is nothing to resolve, so the table returns itself.
        return this;
    }

    @Override
    public boolean isResolved() {
        return true;
    }

    @Override
    public Iterable<FieldInfo> all() {
        // Labels are not known ahead of time, so listing all fields is not supported.
        throw new UnsupportedOperationException();
    }
}
