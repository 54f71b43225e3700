package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

/**
 * Builds resolved method tables for built-in types.
 */
public class MethodTableFactory {
    private MethodTableFactory() {
    }

    /**
     * Throws the first duplicate found.
     */
    public static MethodTable create(MethodInfo... methods) {
        return create(Arrays.asList(methods), false);
    }

    /**
     * With allowDuplicates a later method replaces an earlier one of the same signature, e.g. Java
     * overloads whose parameter types map to the same Apex types; without it the first duplicate
     * found is thrown.
     */
    public static MethodTable create(List<MethodInfo> methods, boolean allowDuplicates) {
        // A new table starts empty, so the methods alone decide the contents.
        return create(new MethodTableImpl(), methods, allowDuplicates);
    }

    /**
     * Adds the methods to the given, possibly seeded, table and resolves it.
     */
    public static MethodTable create(MethodTable table, List<MethodInfo> methods) {
        // Duplicates are thrown here, including those that clash with seeded methods.
        return create(table, methods, false);
    }

    /**
     * The builders get the defining type the initializer is first called with; the table is built
     * once.
     */
    public static Initializer<MethodTable, TypeInfo> create(final StandardMethodInfoBuilder... builders) {
        // Memoized, so later types passed to the initializer get the first table back and the
        // builders run once.
        return Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
            @Override
            public MethodTable get(TypeInfo type) {
                List<MethodInfo> methods = Lists.newArrayList();
                for (StandardMethodInfoBuilder builder : builders) {
                    // Each builder gets the defining type before build, so methods point at the
                    // type the table belongs to.
                    methods.add(builder.setDefiningType(type).build());
                }
                return create(methods, false);
            }
        });
    }

    private static MethodTable create(MethodTable table, List<MethodInfo> methods, boolean allowDuplicates) {
        // A fresh collector per table; errors from the duplicates-allowed path are dropped, not
        // thrown.
        ErrorCollector errors = ErrorCollector.create();
        for (MethodInfo method : methods) {
            if (allowDuplicates) {
                // Built-in tables are filled without a resolver, so null is passed.
                table.addDuplicatesAllowed(errors, null, method);
            } else {
                table.addNoDuplicatesAllowed(errors, method);
            }
        }

        if (!allowDuplicates) {
            // Throws before resolving, so no half-filled table is handed out.
            errors.throwIfAny();
        }
        return table.resolve();
    }
}
