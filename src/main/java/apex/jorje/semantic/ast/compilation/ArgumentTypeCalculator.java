/*
 * Converts an optional list of formal type parameter names into argument types used in symbol
 * resolution, reporting a semantic error for each repeated name. A single shared instance is
 * reached through get().
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.common.iterable.CaseInsensitiveList;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Converter between grouped list of type parameters in the formal type argument list
 * and argument type used in the symbol resolution.
 */
public class ArgumentTypeCalculator {

    private static final ArgumentTypeCalculator INSTANCE = new ArgumentTypeCalculator();

    private ArgumentTypeCalculator() {
    }

    public static ArgumentTypeCalculator get() {
        return INSTANCE;
    }

    /**
     * The list's contains decides what counts as a repeat; a repeat is reported at its own
     * location and left out, so the first occurrence is kept. For example, parameters T, U, T give
     * one error at the second T and return types for T and U. An absent list gives an empty
     * result.
     */
    public List<TypeInfo> toArgumentTypes(final ErrorCollector errors, Optional<GroupedList<Identifier>> formalTypeArguments) {
        final List<String> names = new CaseInsensitiveList();

        formalTypeArguments._switch(new Optional.SwitchBlock<GroupedList<Identifier>>() {
            @Override
            public void _case(Optional.Some<GroupedList<Identifier>> some) {
                for (Identifier ident : some.value.values) {
                    if (names.contains(ident.value)) {
                        errors.add(new SemanticException(
                            ident.loc,
                            "Duplicate type parameter: " + ident.value
                        ));
                    } else {
                        names.add(ident.value);
                    }
                }
            }

            @Override
            public void _case(Optional.None<GroupedList<Identifier>> none) {
                // Nothing to do
            }
        });

        // Guava's Lists.transform returns a lazy view, so ArgumentTypeInfo.create runs again each
        // time an element is read.
        return Lists.transform(names, new Function<String, TypeInfo>() {
            @Override
            public TypeInfo apply(String s) {
                return ArgumentTypeInfo.create(s);
            }
        });
    }
}
