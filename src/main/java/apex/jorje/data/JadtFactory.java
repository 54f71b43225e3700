/*
 * Builds AST nodes directly through the node types' underscore factories, for code the compiler
 * generates rather than parses. Both helpers return fresh nodes and keep no state between calls.
 */
package apex.jorje.data;

import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;

import java.util.Arrays;
import java.util.Collections;

/**
 * Builds the parse-tree nodes that the compiler makes up itself. The location is the first
 * name's, or synthetic.
 */
public final class JadtFactory {
    private JadtFactory() {
    }

    public static Expr.VariableExpr variableExpr(Optional<DottedExpr> dottedExpr, Identifier... names) {
        // With no names there is no source position to borrow, so the expression gets a synthetic
        // location; otherwise it reuses names[0].loc. Arrays.asList gives a fixed-size list backed
        // by the varargs array.
        Loc loc = names.length == 0 ? Loc._SyntheticLoc() : names[0].loc;
        return Expr._VariableExpr(loc, dottedExpr, Arrays.asList(names));
    }

    public static Modifier.Annotation annotation(String name, String key, String value) {
        // The only parameter is a key/value pair whose value is a string annotation value; each
        // node built here gets its own SyntheticLoc.
        AnnotationParameter parameter = AnnotationParameter._AnnotationKeyValue(
                Loc._SyntheticLoc(),
                Identifier._Identifier(Loc._SyntheticLoc(), key),
                AnnotationValue._StringAnnotationValue(Loc._SyntheticLoc(), value));
        return Modifier._Annotation(
                Loc._SyntheticLoc(),
                Identifier._Identifier(Loc._SyntheticLoc(), name),
                Collections.singletonList(parameter));
    }
}
