/*
 * Turns an expression tree back into source text by recursive descent: print matches on the kind
 * of expression and calls itself on each sub-expression, passing the same context down. Private
 * helpers handle assignment operators, object creators, type arguments, qualifiers and argument
 * lists, and the printers held in fields supply operator symbols, literals, types and version
 * refs. Query and search expressions are written from their raw text in square brackets and are
 * not routed through QueryPrinter here.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

/**
 * Prints an expression as Apex text, with single spaces around binary operators and parentheses
 * only where the source had them (NestedExpr).
 */
public class ExprPrinter implements Printer<Expr> {
    /**
     * Each ExprPrinter builds its own helper printers once, and print reuses them on every
     * recursive call.
     */
    private final Printer<TypeRef> typeRefPrinter = new TypeRefPrinter();
    private final Printer<Literal> literalPrinter = new LiteralPrinter();
    private final Printer<PrefixOp> prefixOpPrinter = new PrefixOpPrinter();
    private final Printer<BinaryOp> binaryOpPrinter = new BinaryOpPrinter();
    private final Printer<BooleanOp> booleanOpPrinter = new BooleanOpPrinter();
    private final Printer<VersionRef> versionRefPrinter = new VersionRefPrinter();

    @Override
    public String print(Expr x, final PrintContext ctx) {
        return x.match(new Expr.MatchBlock<String>() {
            @Override
            public String _case(Expr.AssignmentExpr x) {
                // Single spaces on each side of the operator; x += 1 prints as the left side, "+="
                // from assignmentOp, then the right side.
                return print(x.left, ctx) + " " + assignmentOp(x.op, ctx) + " " + print(x.right, ctx);
            }

            @Override
            public String _case(Expr.TernaryExpr x) {
                return print(x.condition, ctx) + " ? " + print(x.trueExpr, ctx) + " : " + print(x.falseExpr, ctx);
            }

            @Override
            public String _case(Expr.PrefixExpr x) {
                // The prefix symbol is followed directly by the operand, with no space between
                // them.
                return prefixOpPrinter.print(x.op, ctx) + print(x.expr, ctx);
            }

            @Override
            public String _case(Expr.BinaryExpr x) {
                // No parentheses are added for precedence; they appear only where the tree has a
                // NestedExpr, so a source (a + b) * c keeps its parentheses.
                return print(x.left, ctx) + " " + binaryOpPrinter.print(x.op, ctx) + " " + print(x.right, ctx);
            }

            @Override
            public String _case(Expr.InstanceOf x) {
                return print(x.expr, ctx) + " instanceof " + typeRefPrinter.print(x.type, ctx);
            }

            @Override
            public String _case(Expr.BooleanExpr x) {
                return print(x.left, ctx) + " " + booleanOpPrinter.print(x.op, ctx) + " " + print(x.right, ctx);
            }

            @Override
            public String _case(Expr.TriggerVariableExpr x) {
                return "Trigger." + x.variable.value;
            }

            @Override
            public String _case(Expr.PackageVersionExpr x) {
                return "Package.Version." + versionRefPrinter.print(x.version, ctx);
            }

            @Override
            public String _case(Expr.PostfixExpr x) {
                // Any operator other than PostfixInc prints as "--".
                return print(x.expr, ctx) + (x.op instanceof PostfixOp.PostfixInc ? "++" : "--");
            }

            @Override
            public String _case(Expr.ArrayExpr x) {
                return print(x.expr, ctx) + "[" + print(x.index, ctx) + "]";
            }

            @Override
            public String _case(Expr.VariableExpr x) {
                // The qualifier, if present, is printed first and followed by ".", then come the
                // names as TypeRefPrinter.dotted writes them.
                return dotted(x.dottedExpr, ctx) + TypeRefPrinter.dotted(x.names);
            }

            @Override
            public String _case(Expr.MethodCallExpr x) {
                return dotted(x.dottedExpr, ctx) + TypeRefPrinter.dotted(x.names) + arguments(x.inputParameters, ctx);
            }

            @Override
            public String _case(Expr.JavaMethodCallExpr x) {
                // The "java:" prefix stays before the names of a Java method call or a Java
                // variable reference.
                return "java:" + TypeRefPrinter.dotted(x.names) + arguments(x.inputParameters, ctx);
            }

            @Override
            public String _case(Expr.JavaVariableExpr x) {
                return "java:" + TypeRefPrinter.dotted(x.names);
            }

            @Override
            public String _case(Expr.SuperMethodCallExpr x) {
                return "super" + arguments(x.inputParameters, ctx);
            }

            @Override
            public String _case(Expr.SuperVariableExpr x) {
                return "super";
            }

            @Override
            public String _case(Expr.ThisMethodCallExpr x) {
                return "this" + arguments(x.inputParameters, ctx);
            }

            @Override
            public String _case(Expr.ThisVariableExpr x) {
                return "this";
            }

            @Override
            public String _case(Expr.ClassRefExpr x) {
                // The type as TypeRefPrinter writes it, followed by ".class".
                return typeRefPrinter.print(x.type, ctx) + ".class";
            }

            @Override
            public String _case(Expr.LiteralExpr x) {
                return literalPrinter.print(x.literal, ctx);
            }

            @Override
            public String _case(Expr.NewExpr x) {
                return "new " + creator(x.creator, ctx);
            }

            @Override
            public String _case(Expr.NestedExpr x) {
                // The only place print adds parentheses; they wrap the inner expression exactly
                // once.
                return "(" + print(x.expr, ctx) + ")";
            }

            @Override
            public String _case(Expr.SoqlExpr x) {
                // The raw query text is kept as written; bracketed adds the square brackets only
                // when they are missing.
                return bracketed(x.rawQuery);
            }

            @Override
            public String _case(Expr.SoslExpr x) {
                return bracketed(x.rawQuery);
            }
        });
    }

    /**
     * Plain assignment is "="; a compound one is its binary symbol plus "=", so Subtraction gives
     * "-=" and UnsignedRightShift gives ">>>=".
     */
    private String assignmentOp(AssignmentOp op, final PrintContext ctx) {
        return op.match(new AssignmentOp.MatchBlock<String>() {
            @Override
            public String _case(AssignmentOp.Equals x) {
                return "=";
            }

            @Override
            public String _case(AssignmentOp.OpEquals x) {
                return binaryOpPrinter.print(x.op, ctx) + "=";
            }
        });
    }

    private String creator(ObjectCreator creator, final PrintContext ctx) {
        return creator.match(new ObjectCreator.MatchBlock<String>() {
            @Override
            public String _case(ObjectCreator.ListInitCreator x) {
                // With no initializer the optional prints "", so the result ends in "()".
                return "List" + typeArguments(x.types, ctx) + "(" + optional(x.expr, ctx) + ")";
            }

            @Override
            public String _case(ObjectCreator.ListLiteralCreator x) {
                return "List" + typeArguments(x.types, ctx) + "{" + list(x.values, ctx) + "}";
            }

            @Override
            public String _case(ObjectCreator.SetInitCreator x) {
                return "Set" + typeArguments(x.types, ctx) + "(" + optional(x.expr, ctx) + ")";
            }

            @Override
            public String _case(ObjectCreator.SetLiteralCreator x) {
                return "Set" + typeArguments(x.types, ctx) + "{" + list(x.values, ctx) + "}";
            }

            @Override
            public String _case(ObjectCreator.MapInitCreator x) {
                return "Map" + typeArguments(x.types, ctx) + "(" + optional(x.expr, ctx) + ")";
            }

            @Override
            public String _case(ObjectCreator.MapLiteralCreator x) {
                StringBuilder sb = new StringBuilder("Map").append(typeArguments(x.types, ctx)).append('{');
                String separator = "";
                // Each pair prints as key " => " value, and pairs are joined by ", ": two pairs
                // give "Map<String, Integer>{'a' => 1, 'b' => 2}".
                for (MapLiteralKeyValue pair : x.pairs.values) {
                    sb.append(separator).append(print(pair.key, ctx)).append(" => ").append(print(pair.value, ctx));
                    separator = ", ";
                }
                return sb.append('}').toString();
            }

            @Override
            public String _case(ObjectCreator.NameValueCreator x) {
                StringBuilder sb = new StringBuilder(typeRefPrinter.print(x.type, ctx)).append('(');
                String separator = "";
                for (NameValueParameter parameter : x.keyValues.values) {
                    // Each parameter prints as name " = " value inside parentheses after the type,
                    // joined by ", ".
                    sb.append(separator).append(parameter.name.value).append(" = ").append(print(parameter.value, ctx));
                    separator = ", ";
                }
                return sb.append(')').toString();
            }

            @Override
            public String _case(ObjectCreator.NormalObjectCreator x) {
                return typeRefPrinter.print(x.type, ctx) + arguments(x.inputParameters, ctx);
            }
        });
    }

    private String typeArguments(List<TypeRef> types, PrintContext ctx) {
        // The angle brackets are always written, so an empty type list prints "<>".
        StringBuilder sb = new StringBuilder("<");
        for (int i = 0; i < types.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(typeRefPrinter.print(types.get(i), ctx));
        }
        return sb.append('>').toString();
    }

    private String dotted(Optional<DottedExpr> dottedExpr, PrintContext ctx) {
        // An absent qualifier gives "", so the names print without a leading dot.
        return dottedExpr instanceof Optional.Some
                ? print(((Optional.Some<DottedExpr>) dottedExpr).value.expr, ctx) + "."
                : "";
    }

    private String optional(Optional<Expr> expr, PrintContext ctx) {
        return expr instanceof Optional.Some ? print(((Optional.Some<Expr>) expr).value, ctx) : "";
    }

    private String arguments(GroupedList<Expr> parameters, PrintContext ctx) {
        // The parentheses are always written, so a call with no arguments prints "()".
        return "(" + list(parameters, ctx) + ")";
    }

    private String list(GroupedList<Expr> exprs, PrintContext ctx) {
        StringBuilder sb = new StringBuilder();
        for (Expr expr : exprs.values) {
            // A separator goes in once the builder holds text, which puts ", " before every
            // element but the first.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(print(expr, ctx));
        }
        return sb.toString();
    }

    private static String bracketed(String rawQuery) {
        // Only the leading character is checked: text starting with "[" is returned as is, and any
        // other text is wrapped, so SELECT Id FROM Account becomes "[SELECT Id FROM Account]".
        return rawQuery.startsWith("[") ? rawQuery : "[" + rawQuery + "]";
    }
}
