/*
 * Holds a parsed annotation and, on validation, matches its name case-insensitively against the
 * standard annotation table, lets the matching entry validate it, and caches that entry as the
 * type. getType returns null until validate has found a match.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.Modifier;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;

public final class Annotation {
    private final Modifier.Annotation anno;

    // Cache
    private AnnotationTypeInfo typeInfo;

    public Annotation(Modifier.Annotation anno) {
        this.anno = anno;
    }

    public void validate(SymbolResolver resolver) {
        // The lookup uses the lowercased name, so spellings that differ only in case reach the
        // same entry.
        final StandardAnnotationTypeInfo standardTypeInfo =
                StandardAnnotationTypeInfo.ALL_STANDARD.get(anno.name.value.toLowerCase());
        if (standardTypeInfo != null) {
            standardTypeInfo.validate(anno);
            typeInfo = standardTypeInfo;
        } else {
            assert (false);
        }
    }

    public AnnotationTypeInfo getType() {
        return typeInfo;
    }

    public Modifier.Annotation getAstAnnotation() {
        return anno;
    }
}
