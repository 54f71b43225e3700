/*
 * Emits the code that builds one string from an ordered list of operand expressions. join first
 * merges runs of adjacent string literals into fewer literal nodes, each within a length cap. emit
 * then either appends values in groups of up to six, or, when more than 36 operands remain, adds
 * them all to a new string list and joins it. emitToString turns each non-string value into a
 * string through valueOf. emitLiteral pushes short literals directly and splits very long ones
 * into chunks, which it sends back through emit.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.util.Constants;

import com.google.common.collect.ImmutableList;

import java.nio.charset.Charset;
import java.util.List;

class StringConcatenation {
    /**
     * Each append call combines at most this many values. Because emit uses this path only for up
     * to 36 operands, the outer append also never takes more than six groups.
     */
    private static final int BIGGEST_APPEND_SIZE = 6;
    // Longest string chunk written as a single constant; longer literals are split and concatenated.
    private static final int ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED = 0x5528;

    /**
     * Every instruction of a concatenation goes to this emitter, including instructions from
     * nested literals and operand expressions.
     */
    final Emitter emitter;

    public StringConcatenation(Emitter emitter) {
        this.emitter = emitter;
    }

    /**
     * A literal is split only when both its character length reaches the cap and its UTF-8 byte
     * length reaches MAX_JAVA_STRING_LENGTH. The cheap length test comes first, so short strings
     * are never encoded.
     */
    public static void emitLiteral(Emitter emitter, Loc loc, String value) {
        if (value.length() >= ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED
                && value.getBytes(Charset.forName("UTF-8")).length >= Constants.MAX_JAVA_STRING_LENGTH) {
            ImmutableList.Builder<Expression> builder = ImmutableList.builder();

            // Chunks start at multiples of the cap, and the last chunk takes the remainder; a
            // string of two and a half caps gives two full chunks and one half chunk. Each chunk
            // is already a full cap, so join cannot merge it with a neighbour and the chunks stay
            // separate.
            for (int startIdx = 0; startIdx < value.length();
                    startIdx += ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED) {
                int endIdx = Math.min(
                        startIdx + ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED, value.length());

                Expression newExpression =
                        new LiteralExpression((Expr.LiteralExpr) Expr._LiteralExpr(
                                Literal._StringLiteral(loc, value.substring(startIdx, endIdx))));

                // Typing each chunk as STRING lets join recognise it as a literal and lets
                // emitToString skip the valueOf call.
                newExpression.setType(TypeInfos.STRING);
                builder.add(newExpression);
            }

            StringConcatenation sc = new StringConcatenation(emitter);
            sc.emit(builder.build());
        } else {
            emitter.push(loc, value);
        }
    }

    public void emit(List<Expression> allExpressions) {
        // Literal merging always runs first, so every size check below counts the merged list.
        List<Expression> expressions = join(allExpressions);
        // 36 is six groups of six, the most that two levels of six-way appends can cover.
        if (expressions.size() <= 36) {
            // This is the ceiling of size over six. For 14 operands it gives (13)/6+1 = 3 groups,
            // covering indexes 0 to 5, 6 to 11 and 12 to 13. For an empty list, -1/6 truncates to
            // 0, giving one group with no members, so nothing is emitted.
            int outerAppends = (expressions.size() - 1) / BIGGEST_APPEND_SIZE + 1;
            for (int i = 0; i < outerAppends; i++) {
                int last = Math.min(expressions.size(), (i + 1) * BIGGEST_APPEND_SIZE);
                // This is the number of values in this group. For the 14-operand example it is 6,
                // 6 and then 2.
                int innerAppends = last - (i * BIGGEST_APPEND_SIZE);

                for (int j = i * BIGGEST_APPEND_SIZE; j < last; j++) {
                    expressions.get(j).emit(emitter);
                    emitToString(expressions.get(j));
                }

                // A group holding a single value needs no append, because that value is already a
                // string on the stack.
                if (innerAppends > 1) {
                    emitter.emit(expressions.get(0).getLoc(), StringMethods.append(innerAppends));
                }
            }

            // With one group the string is already complete. Otherwise the group results are
            // combined, for example append(3) for 14 operands.
            if (outerAppends > 1) {
                emitter.emit(expressions.get(0).getLoc(), StringMethods.append(outerAppends));
            }
        } else {
            // Creates a string list the usual way: allocate, dup, then call the constructor, which
            // leaves one list reference on the stack.
            emitter.emitType(
                    expressions.get(0).getLoc(),
                    187,
                    ReifiedTypeInfos.STRING_LIST.getByteCodeName());
            emitter.emit(expressions.get(0).getLoc(), 89); // dup
            emitter.emit(
                    expressions.get(0).getLoc(),
                    ObjectMethods.constructor(ReifiedTypeInfos.STRING_LIST));

            for (Expression expression : expressions) {
                // The list is duplicated before each add, because the add consumes one reference
                // and returns nothing. This keeps the list on the stack for the next element and
                // for the final join.
                emitter.emit(expression.getLoc(), 89); // dup

                expression.emit(emitter);
                emitToString(expression);
                emitter.emit(expression.getLoc(), ListMethods.addNoReturn(TypeInfos.LIST));
            }

            // Turns the filled list into a single string.
            emitter.emit(expressions.get(0).getLoc(), StringMethods.join());
        }
    }

    private void emitToString(Expression expression) {
        // String values are used as they are. Any other value is run through valueOf after the
        // traversal below.
        if (!expression.getType().equals(TypeInfos.STRING)) {
            // For each prefix or postfix increment or decrement node reached in the expression's
            // tree, the whole expression's value is converted from its type to Integer before
            // valueOf. Other operators emit nothing.
            expression.traverse(
                    new AstVisitor<Scope>() {
                        final void convertToInteger() {
                            TypeConversion.emit(
                                    expression.getLoc(),
                                    emitter,
                                    expression.getType(),
                                    TypeInfos.INTEGER);
                        }

                        @Override
                        public void visitEnd(PrefixExpression node, Scope scope) {
                            node.getExpr()
                                    .op
                                    ._switch(
                                            new PrefixOp.SwitchBlockWithDefault() {
                                                @Override
                                                public void _case(PrefixOp.PrefixInc x) {
                                                    convertToInteger();
                                                }

                                                @Override
                                                public void _case(PrefixOp.PrefixDec x) {
                                                    convertToInteger();
                                                }

                                                @Override
                                                protected void _default(PrefixOp x) {}
                                            });
                        }

                        @Override
                        public void visitEnd(PostfixExpression node, Scope scope) {
                            node.getExpr()
                                    .op
                                    ._switch(
                                            new PostfixOp.SwitchBlockWithDefault() {
                                                @Override
                                                public void _case(PostfixOp.PostfixInc x) {
                                                    convertToInteger();
                                                }

                                                @Override
                                                public void _case(PostfixOp.PostfixDec x) {
                                                    convertToInteger();
                                                }

                                                @Override
                                                protected void _default(PostfixOp x) {}
                                            });
                        }
                    },
                    NoopScope.INSTANCE);

            emitter.emit(expression.getLoc(), StringMethods.valueOf());
        }
    }

    private boolean isStringLiteral(Expression expression) {
        // The result defaults to false. It becomes true only when evaluation reaches a
        // LiteralExpression whose type is STRING.
        return ValueScope.evaluate(
                expression,
                new AstVisitor<ValueScope<Boolean>>() {
                    @Override
                    public void visitEnd(LiteralExpression node, ValueScope<Boolean> scope) {
                        scope.setValue(node.getType().equals(TypeInfos.STRING));
                    }
                },
                false);
    }

    /** Concatenates string expressions together. For example, join("1", "2", 1) -> ["12", 1] */
    private List<Expression> join(List<Expression> expressions) {
        ImmutableList.Builder<Expression> builder = ImmutableList.builder();

        // The index moves forward inside the branches: through the inner loop for literal runs, or
        // by i++ for other operands.
        for (int i = 0; i < expressions.size(); /* no-op */ ) {
            if (isStringLiteral(expressions.get(i))) {
                StringBuilder sb = new StringBuilder();
                int firstExpressionIndex = i;

                // A literal longer than the cap by itself is taken whole as its own group, so i
                // always advances.
                while (i < expressions.size() && isStringLiteral(expressions.get(i))) {
                    String value =
                            (String) ExpressionUtil.getLiteralExpression(expressions.get(i))
                                    .getLiteral();

                    // The first literal of a run is always taken, because sb is empty. For
                    // example, with literals of lengths cap-1, 1 and 1, the first two fill exactly
                    // the cap and the third starts a new group.
                    if (sb.length() > 0
                            && value.length() + sb.length() > ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED) {
                        break;
                    }
                    sb.append(value);
                    i++;
                }

                // The merged literal takes the location of the first literal in its run and is
                // typed STRING, just like the chunks in emitLiteral.
                Expression newExpression =
                        new LiteralExpression((Expr.LiteralExpr) Expr._LiteralExpr(
                                Literal._StringLiteral(expressions.get(firstExpressionIndex).getLoc(), sb.toString())));
                newExpression.setType(TypeInfos.STRING);

                builder.add(newExpression);
            } else {
                // Non-literal operands pass through unchanged and keep their order between the
                // merged literals.
                builder.add(expressions.get(i++));
            }
        }

        return builder.build();
    }
}
