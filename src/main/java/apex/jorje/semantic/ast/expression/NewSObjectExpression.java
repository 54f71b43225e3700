/*
 * Represents creating an object from a type name plus name-value pairs: the constructor turns each
 * value into an expression node, and validation resolves the type, validates every value and
 * records the type as this expression's result. Both table-building passes are empty, and emitting
 * produces no code.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.exception.CompilationException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class NewSObjectExpression extends Expression {
    /**
     * Pairs a field name from the source with the expression built for its value; validate checks
     * only the expression, not the name.
     */
    private static class Parameter {
        Identifier name;
        Expression expr;

        Parameter(Identifier name, Expression expr) {
            this.name = name;
            this.expr = expr;
        }
    }

    private final Loc loc;
    private final TypeRef typeRef;
    private final List<Parameter> parameters;

    // Validate
    private TypeInfo type;

    public NewSObjectExpression(Expr.NewExpr expr, ObjectCreator.NameValueCreator x) {
        this.loc = expr.loc;
        this.typeRef = x.type;

        final ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        // The builder appends in iteration order, so the pairs keep the order they were written
        // in.
        for (NameValueParameter parameter : x.keyValues.values) {
            final Expression expression = AstNodeFactory.create(parameter.value);
            builder.add(new Parameter(parameter.name, expression));
        }
        parameters = builder.build();
    }

    @Override
    public void buildSymbolTable(SymbolResolver symbols) {}

    @Override
    public void buildMemberTable(SymbolResolver symbols) {}

    @Override
    public void validate(SymbolResolver symbols) {
        type = symbols.lookupTypeInfo(typeRef);
        // An unknown type stops validation with a compilation error before any value is validated
        // or the result type is set.
        if (type == null) { throw new CompilationException(this, "type does not exist"); }

        for (final Parameter parameter : parameters) {
            parameter.expr.validate(symbols);
        }

        setType(type);
    }

    @Override
    public void emit(EmitContext emitter) {
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
