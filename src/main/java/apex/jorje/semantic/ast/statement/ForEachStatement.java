/*
 * Models an enhanced for loop in the semantic tree. It builds the loop variable, the iterated
 * expression and the body from parse nodes, validates that the expression is a collection whose
 * elements fit the loop variable, and emits bytecode that takes an iterator from a source object
 * and loops over it. The validate method fills the cached fields that emit and isChunkIterator
 * read, so it must run before emit. ListCreator sorts the iterated expression into a kind that
 * picks the emission path. IteratorInfo derives the iterator and element types from that kind and
 * from whether chunk iteration applies. Query iterators that are not dotted query results are
 * wrapped in a try/finally whose finally block, built by getFinallyEmitter, releases the saved
 * locator.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.IteratorMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * Statement node for one enhanced for loop; its children are traversed and validated in a fixed
 * order, and emission depends on state cached by validate.
 */
public class ForEachStatement extends Statement {

    /**
     * Iterated expression, built from the control's init expression; its kind and type drive both
     * validation and the emission path.
     */
    private final Expression list;
    /**
     * Loop variable: the declaration and the expression through which each element, and finally
     * null, is stored.
     */
    private final ForEachInitFactory.ForEachVariable variable;
    /**
     * Parse node of the whole loop; getLoc reads its location and the constructor reads its
     * optional body.
     */
    private final Stmnt.ForLoop stmnt;
    /**
     * Body built by createLoopStatement from the parse node's optional statement, so it exists
     * even when the source loop has no body.
     */
    private final Statement bodyStatement;
    /**
     * Local variable scope created empty for this loop and exposed only through getLocals.
     */
    private final LocalVariableScope locals;
    /**
     * True when the parse node carries a body statement; validate rejects query-based loops where
     * this is false.
     */
    private final boolean hasBlock;

    public ForEachStatement(Stmnt.ForLoop stmnt, ForControl.EnhancedForControl forControl) {
        // The variable is created first from the control, then the list from the control's init
        // expression, so both exist before the flag below is set.
        this.variable = ForEachInitFactory.create(forControl);
        this.list = AstNodeFactory.create(forControl.init.expr);
        this.stmnt = stmnt;
        this.bodyStatement = AstNodeFactory.createLoopStatement(stmnt.loc, stmnt.stmnt);
        this.locals = new LocalVariableScope();

        // Some maps to true and None to false, so a loop written with no statement has hasBlock
        // false.
        hasBlock =
                stmnt.stmnt.match(
                        new Optional.MatchBlock<Stmnt, Boolean>() {
                            public Boolean _case(Optional.Some<Stmnt> x) {
                                return true;
                            }

                            public Boolean _case(Optional.None<Stmnt> x) {
                                return false;
                            }
                        });

        // Flags the iterated expression as the source of a for-each before any validation or
        // emission reads its options; the GET_SOBJECTS path sets the same flag on the call's
        // receiver.
        list.getOptions().isListForEachStatement = true;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The push is paired with the pop at the end, which runs even when visit returns false and
        // the children are skipped.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            // Children are visited in the order declaration, variable expression, list, body,
            // which matches the order in which validate checks them.
            this.variable.declaration.traverse(visitor, scope);
            this.variable.expression.traverse(visitor, scope);
            this.list.traverse(visitor, scope);
            this.bodyStatement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    /** Cached Values */
    private ForEachStatement.ListCreator listCreator;

    /**
     * Generic type of the list expression. It is cast only after validate has confirmed the type
     * is a collection.
     */
    private GenericTypeInfo listType;

    /**
     * Type of the loop variable expression. For example, in a loop with an Account variable over a
     * List<Contact>, this is Account and listElementType is Contact.
     */
    private TypeInfo elementType;
    /**
     * Element type of the iterated collection; the assignability checks in validate and
     * isChunkIterator compare it against the loop variable's type.
     */
    private TypeInfo listElementType;

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Paired with the pop in the finally block, so every early return still leaves the scope
        // balanced.
        scope.push(this);

        try {
            // The list is validated before the declaration, so its type is known when the type
            // checks below run.
            list.validate(symbols, scope);

            this.variable.declaration.validate(symbols, scope);
            // The loop variable expression is only validated when its declaration is valid.
            if (!scope.isInvalid(variable.declaration)) {
                this.variable.expression.validate(symbols, scope);
            }
            // The body is validated even when the variable is invalid, so errors in the body are
            // still recorded.
            this.bodyStatement.validate(symbols, scope);

            // Any invalid child marks the loop invalid and stops here, before the type checks read
            // types from nodes that failed to resolve.
            if (scope.isInvalid(variable.declaration, variable.expression, list, bodyStatement)) {
                scope.markInvalid(this);
                return;
            }

            // A non-collection source, such as an Integer expression, is reported with its type,
            // and validation stops before any cached field is set.
            if (!CollectionTypeInfoUtil.isCollection(list.getType())) {
                scope.markInvalid(
                        this,
                        I18nSupport.getLabel(
                                "loop.must.iterate.over.collection", new Object[] {list.getType()}));
                return;
            }

            // The cached fields are set only past this point, so emit and isChunkIterator rely on
            // validate having reached here.
            listCreator = ListCreator.get(list);
            listType = (GenericTypeInfo) list.getType();
            elementType = variable.expression.getType();
            listElementType = CollectionTypeInfoUtil.getElementType(listType);

            // For a query-based source, a missing body is reported without returning, so the
            // variable type checks below still run and can add their own errors.
            if (listCreator.isQueryBased()) {
                if (!hasBlock) {
                    scope.markInvalid(this, I18nSupport.getLabel("loop.with.query.requires.statement"));
                }

                // For a concrete SObject list such as List<Account>, a List<X> variable is
                // unwrapped to X for batch loops. The loop is accepted when X is SObject, when the
                // variable is a generic SObject list, or when X equals the list's element type.
                // For example, Account or List<Account> over List<Account> passes, while Contact
                // fails.
                if (SObjectTypeInfoUtil.isConcreteSObjectList(listType)) {
                    TypeInfo innerElementType =
                            CollectionTypeInfoUtil.isList(elementType)
                                    ? CollectionTypeInfoUtil.getElementType(elementType)
                                    : elementType;
                    if (!TypeInfoEquivalence.isEquivalent(innerElementType, TypeInfos.SOBJECT)
                            && !SObjectTypeInfoUtil.isGenericSObjectList(elementType)
                            && !TypeInfoEquivalence.isEquivalent(
                                    CollectionTypeInfoUtil.getElementType(listType), innerElementType)) {
                        scope.markInvalid(
                                this,
                                I18nSupport.getLabel(
                                        "loop.variable.mismatch.concrete.sobject.type",
                                        new Object[] {CollectionTypeInfoUtil.getElementType(listType)}));
                    }
                } else {
                    // Otherwise the source's element type is not a concrete SObject, so the
                    // variable only needs an SObject basic type or an SObject list type.
                    if (elementType.getBasicType() != BasicType.SOBJECT
                            && !SObjectTypeInfoUtil.isSObjectList(elementType)) {
                        scope.markInvalid(
                                this,
                                I18nSupport.getLabel("loop.variable.mismatch.sobject.type"));
                    }
                }
            } else {
                // Non-query sources check that the collection's element type can be assigned to
                // the loop variable with the symbol resolver. A mismatch reports both types.
                if (!Distance.get().canAssign(symbols, listElementType, elementType)) {
                    scope.markInvalid(
                            this,
                            I18nSupport.getLabel(
                                    "invalid.loop.type", new Object[] {listElementType, elementType}));
                }
            }
        } finally {
            // Runs on every exit, including the early returns above.
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Chunk iteration is decided from the emitter's applicable version and the types cached by
        // validate.
        boolean isChunkIterator = isChunkIterator(emitter.getApplicableVersion());
        LoopStack loopStack = emitter.getLoopStack();
        // The loop context covers the body location and the statement location; its iteration
        // counter is emitted before any iterator code.
        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, bodyStatement.getLoc(), getLoc());

        loop.emitIterationCounter();

        // Set only by the SOQL_EXPRESSION path and later passed to chunkIterator; all other paths
        // pass false.
        boolean isAggregateQuery = false;
        IteratorInfo iterator;
        // Each case leaves the source object on the operand stack and builds the IteratorInfo that
        // names the iterator's defining type and return type for the shared code below.
        switch (listCreator) {
            // The expression itself is the source, marked as a dotted query result, so
            // requiresSystemMode is false and no try/finally is opened.
            case AGGREGATE_FIELD:
                {
                    list.emit(emitter);
                    iterator = IteratorInfo.builder().setIsQueryResult(true).setIsDottedQueryResult(true).setIsChunkIterator(isChunkIterator).build();
                }
                break;
            // A set is copied into a new list of the set's element type: NEW, DUP, constructor,
            // DUP, the set, then addAll. The copy stays on the stack as the source. For example,
            // Set<String> is copied into a List<String>.
            case SET:
                {
                    iterator =
                            IteratorInfo.builder()
                                    .setIsQueryResult(false)
                                    .setIsChunkIterator(isChunkIterator)
                                    .setListType(listType)
                                    .build();

                    emitter.emitType(getLoc(), Opcodes.NEW, iterator.iteratorDefiningType);
                    emitter.emit(getLoc(), Opcodes.DUP); // Invoke list constructor.
                    emitter.emit(getLoc(), ObjectMethods.constructor(iterator.iteratorDefiningType));

                    emitter.emit(getLoc(), Opcodes.DUP); // Add items.
                    list.emit(emitter);
                    emitter.emit(getLoc(), ListMethods.addAll(TypeInfos.LIST));
                }
                break;
            case SOQL_DOTTED_EXPRESSION:
                {
                    list.emit(emitter);
                    iterator = IteratorInfo.builder().setIsQueryResult(true).setIsDottedQueryResult(true).setIsChunkIterator(isChunkIterator).build();
                }
                break;
            // Arguments for getQueryLocator are pushed in order: the bind expression, a boxed
            // true, a boxed chunk flag, and the profiling entry for the query text. The query's
            // aggregate flag is kept for the chunk iterator.
            case SOQL_EXPRESSION:
                {
                    final SoqlExpression soql = ExpressionUtil.getSoqlExpression(list);
                    isAggregateQuery = soql.isAggregateQuery();

                    soql.getBindExpression().emit(emitter);
                    emitter.push(Loc._SyntheticLoc(), true);
                    emitter.box(TypeInfos.BOOLEAN);
                    emitter.push(Loc._SyntheticLoc(), isChunkIterator);
                    emitter.box(TypeInfos.BOOLEAN);
                    ProfilingType.SOQL.emit(emitter, getLoc(), soql.getQuery());
                    emitter.emit(Loc._SyntheticLoc(), DatabaseMethods.getQueryLocator());
                    iterator = IteratorInfo.builder().setIsQueryResult(true).setIsChunkIterator(isChunkIterator).build();
                }
                break;
            case DATABASE_QUERY:
                {
                    // Mirrors the SOQL path, except that null takes the slot the bind expression
                    // fills there. Only the first argument of the query call is emitted.
                    final MethodCallExpression queryCall = ExpressionUtil.getMethodCallExpression(list);

                    // NOTE: The query is the first parameter.
                    queryCall.getInputParameters().get(0).emit(emitter);
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.ACONST_NULL);
                    emitter.push(Loc._SyntheticLoc(), true);
                    emitter.box(TypeInfos.BOOLEAN);
                    emitter.push(Loc._SyntheticLoc(), isChunkIterator);
                    emitter.box(TypeInfos.BOOLEAN);
                    ProfilingType.METHOD.emit(emitter, getLoc(), queryCall.getMethod().getProfilingName());
                    emitter.emit(Loc._SyntheticLoc(), DatabaseMethods.getQueryLocator());
                    iterator = IteratorInfo.builder().setIsQueryResult(true).setIsChunkIterator(isChunkIterator).build();
                }
                break;
            case GET_SOBJECTS:
                {
                    final MethodCallExpression getSObjectsCall =
                            ExpressionUtil.getMethodCallExpression(list);
                    // The asserts require exactly one parameter, typed either String or the Schema
                    // SObject field type; the branch below selects the getSObjectsSelectLoop
                    // overload to match.
                    MethodInfo method = getSObjectsCall.getMethod();

                    assert method.getParameters().size() == 1;
                    assert method
                                    .getParameters()
                                    .get(0)
                                    .getType()
                                    .equals(TypeInfos.STRING)
                            || TypeInfoEquivalence.isEquivalent(
                                    InternalTypeInfos.SCHEMA_SOBJECT_FIELD,
                                    method.getParameters().get(0).getType());

                    // The receiver is flagged, like the list in the constructor, before it is
                    // emitted; then the call's single argument is pushed.
                    getSObjectsCall.getReferenceExpression().getOptions().isListForEachStatement =
                            true;
                    getSObjectsCall.emitReferenceExpression(emitter);
                    getSObjectsCall.getInputParameters().get(0).emit(emitter);

                    if (method.getParameters().get(0).getType().equals(TypeInfos.STRING)) {
                        emitter.emit(getLoc(), SObjectMethods.getSObjectsSelectLoop(TypeInfos.STRING));
                    } else if (TypeInfoEquivalence.isEquivalent(
                            InternalTypeInfos.SCHEMA_SOBJECT_FIELD,
                            method.getParameters().get(0).getType())) {
                        emitter.emit(getLoc(), SObjectMethods.getSObjectsSelectLoop(TypeInfos.OBJECT));
                    } else {
                        // Any other parameter type ends emission here.
                        throw new UnexpectedCodePathException();
                    }
                    iterator = IteratorInfo.builder().setIsQueryResult(true).setIsChunkIterator(isChunkIterator).build();
                }
                break;
            case LIST:
                {
                    // A list is used directly as the source, and its own type defines the
                    // iterator.
                    list.emit(emitter);
                    iterator =
                            IteratorInfo.builder()
                                    .setIsQueryResult(false)
                                    .setIsChunkIterator(isChunkIterator)
                                    .setListType(listType)
                                    .build();
                }
                break;
            default:
                // Only reachable if ListCreator gains a kind that has no case above.
                throw new UnexpectedCodePathException();
        }

        // For SOQL, Database.query and getSObjects sources, the source is duplicated into a fresh
        // local so the finally block can release it. The finally handler is pushed before the try
        // block starts, and the try covers iterator creation and the whole loop.
        if (iterator.requiresSystemMode()) {
            final int index = emitter.getMethodStack().peek().getLocalVariables().add();
            emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
            emitter.emitVar(getLoc(), Opcodes.ASTORE, index);
            emitter.getTryCatchFinallyStack().push(getFinallyEmitter(index));
            emitter.getTryCatchFinallyStack().startTryBlock();
        }

        // A chunk iterator takes the boxed aggregate flag as an extra argument; both calls use the
        // defining and return types from IteratorInfo.
        if (isChunkIterator) {
            emitter.push(getLoc(), isAggregateQuery);
            emitter.box(TypeInfos.BOOLEAN);
            emitter.emit(
                    list.getLoc(),
                    ListMethods.chunkIterator(iterator.iteratorDefiningType, iterator.iteratorReturnType));
        } else {
            emitter.emit(
                    list.getLoc(),
                    ListMethods.iterator(iterator.iteratorDefiningType, iterator.iteratorReturnType));
        }
        // The iterator gets its own fresh local, separate from any local that holds the locator.
        final int iteratorVariable = emitter.getMethodStack().peek().getLocalVariables().add();
        emitter.emitVar(list.getLoc(), Opcodes.ASTORE, iteratorVariable);

        // The try stack depth is recorded after the optional try push and before the loop context
        // is pushed, so the depth includes that try.
        loop.setTryStackSize();
        loopStack.push(loop);

        // The start label comes before the continue label, so continue goes straight back to the
        // hasNext test, which exits through IFEQ when the unboxed result is false.
        Label start = new Label();
        emitter.emit(start);
        loop.emitContinueLabel();
        emitter.emitVar(list.getLoc(), Opcodes.ALOAD, iteratorVariable);
        emitter.emit(Loc._SyntheticLoc(), IteratorMethods.hasNext(iterator.iteratorReturnType));
        emitter.unbox(TypeInfos.BOOLEAN);

        Label exit = new Label();
        emitter.emitJump(Loc._SyntheticLoc(), Opcodes.IFEQ, exit);

        emitter.emitVar(list.getLoc(), Opcodes.ALOAD, iteratorVariable);

        // next yields Object, or SObject for a non-chunk query iterator, as chosen by
        // IteratorInfo.
        emitter.emit(Loc._SyntheticLoc(), IteratorMethods.next(iterator.iteratorReturnType, iterator.elementType));
        if (!TypeInfoEquivalence.isEquivalent(elementType, TypeInfos.OBJECT)) {
            // Validate the element and convert it to the loop variable's type.
            emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
            emitter.push(Loc._SyntheticLoc(), elementType.getByteCodeName());
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.validateVariableTypeForSelectLoop());
            emitter.push(Loc._SyntheticLoc(), elementType.getByteCodeName());
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.convert());
        }
        // Stores the element left on the stack into the loop variable.
        variable.expression.emit(emitter);

        // The counter is incremented before the body, once per fetched element.
        loop.emitIterationCounterIncrement();
        bodyStatement.emit(emitter);

        emitter.emitJump(getLoc(), Opcodes.GOTO, start);
        emitter.emit(exit);

        // The loop context popped here must be the same one pushed above; anything else means
        // nested code left the loop stack unbalanced.
        LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;

        // Push null and reset the iterator variable to prevent leaks.
        emitter.emit(list.getLoc(), Opcodes.ACONST_NULL);
        emitter.emitVar(list.getLoc(), Opcodes.ASTORE, iteratorVariable);

        // Push null to reset variable.
        emitter.emit(list.getLoc(), Opcodes.ACONST_NULL);
        variable.expression.emit(emitter);

        // The iteration counter is reset once the loop exits.
        loop.emitZeroIterationCounter();

        // Closes the try block opened before the iterator was created and pops its handler,
        // matching the requiresSystemMode check above.
        if (iterator.requiresSystemMode()) {
            emitter.getTryCatchFinallyStack().endBlock();
            emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
        }
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }

    /**
     * Kinds of iterated expression. SET and LIST are not query-based; every other kind is, and
     * requires a body and SObject-typed loop variables in validate.
     */
    private enum ListCreator {
        SET(false),
        SOQL_EXPRESSION(true),
        SOQL_DOTTED_EXPRESSION(true),
        DATABASE_QUERY(true),
        GET_SOBJECTS(true),
        AGGREGATE_FIELD(true),
        LIST(false);

        private final boolean isQueryBased;

        private ListCreator(boolean isQueryBased) {
            this.isQueryBased = isQueryBased;
        }

        /**
         * Evaluates with a default of false. Each method call that ends during traversal
         * overwrites the value, so the result reflects the last call visited. That call must be
         * defined on an SObject type and be named getSObjects, ignoring case.
         */
        private static boolean isGetSObjects(Expression expression) {
            return ValueScope.evaluate(
                    expression,
                    new AstVisitor<ValueScope<Boolean>>() {
                        @Override
                        public void visitEnd(MethodCallExpression node, ValueScope<Boolean> scope) {
                            MethodInfo method = node.getMethod();
                            scope.setValue(
                                    method.getDefiningType().getBasicType() == BasicType.SOBJECT
                                            && method.getName().equalsIgnoreCase("getSObjects"));
                        }
                    },
                    false);
        }

        /**
         * Same pattern as isGetSObjects, matching a method named query, ignoring case, whose
         * defining type is equivalent to the internal Database type.
         */
        private static boolean isDatabaseQuery(Expression expression) {
            return ValueScope.evaluate(
                    expression,
                    new AstVisitor<ValueScope<Boolean>>() {
                        @Override
                        public void visitEnd(MethodCallExpression node, ValueScope<Boolean> scope) {
                            MethodInfo method = node.getMethod();
                            scope.setValue(
                                    TypeInfoEquivalence.isEquivalent(
                                                    InternalTypeInfos.DATABASE, method.getDefiningType())
                                            && method.getName().equalsIgnoreCase("query"));
                        }
                    },
                    false);
        }

        /**
         * Only variable loads count. An SObject field whose category is AGGREGATE yields true, any
         * other variable yields false, and with no load the default false stands.
         */
        private static boolean isAggregateField(Expression expression) {
            return ValueScope.evaluate(
                    expression,
                    new AstVisitor<ValueScope<Boolean>>() {
                        @Override
                        public void visitEnd(VariableExpression node, ValueScope<Boolean> scope) {
                            if (node.getReferenceType() == ReferenceType.LOAD) {
                                scope.setValue(
                                        node.getVariable()
                                                .accept(
                                                        new VariableVisitor.Default<Boolean>() {
                                                            @Override
                                                            public Boolean _default(
                                                                    Variable info, VariableVisitor.Context context) {
                                                                return false;
                                                            }

                                                            @Override
                                                            public Boolean visit(
                                                                    SObjectFieldInfo info, VariableVisitor.Context context) {
                                                                return info.getCategory()
                                                                        == SObjectFieldInfo.Category.AGGREGATE;
                                                            }
                                                        },
                                                        null));
                            }
                        }
                    },
                    false);
        }

        /**
         * The checks run in a fixed order and the first match wins, so a set-typed expression is
         * always SET before any query test. For example, Database.query(...) gives DATABASE_QUERY,
         * and a plain list variable falls through to LIST.
         */
        private static ForEachStatement.ListCreator get(Expression expression) {
            if (CollectionTypeInfoUtil.isSet(expression.getType())) {
                return SET;
            }

            if (ExpressionUtil.isSoqlExpression(expression)) {
                return SOQL_EXPRESSION;
            }

            if (ExpressionUtil.isSoqlDottedExpression(expression)) {
                return SOQL_DOTTED_EXPRESSION;
            }

            if (isDatabaseQuery(expression)) {
                return DATABASE_QUERY;
            }

            if (isGetSObjects(expression)) {
                return GET_SOBJECTS;
            }

            if (isAggregateField(expression)) {
                return AGGREGATE_FIELD;
            }

            return LIST;
        }

        public boolean isQueryBased() {
            return this.isQueryBased;
        }
    }

    /**
     * Immutable result of Builder: it tells emit how to obtain and read the iterator.
     */
    private static class IteratorInfo {
        private final boolean isQueryResult;
        private final TypeInfo iteratorReturnType;
        private final TypeInfo elementType;
        private final TypeInfo iteratorDefiningType;
        private final boolean isDottedQueryResult;

        public IteratorInfo(Builder builder) {
            this.isQueryResult = builder.isQueryResult;
            this.iteratorReturnType = builder.iteratorReturnType;
            this.elementType = builder.elementType;
            this.iteratorDefiningType = builder.iteratorDefiningType;
            this.isDottedQueryResult = builder.isDottedQueryResult;
        }

        private static Builder builder() {
            return new Builder();
        }

        /**
         * True only for query results that are not dotted, which means the SOQL_EXPRESSION,
         * DATABASE_QUERY and GET_SOBJECTS paths.
         */
        public boolean requiresSystemMode() {
            return isQueryResult && !isDottedQueryResult;
        }

        /**
         * The setters supply the inputs; elementType, iteratorReturnType and iteratorDefiningType
         * are computed by build.
         */
        private static class Builder {

            private boolean isQueryResult;
            private boolean isChunkIterator;
            private TypeInfo iteratorDefiningType;
            private TypeInfo elementType;
            private InternalTypeInfo iteratorReturnType;
            private GenericTypeInfo oldListType;
            private boolean isDottedQueryResult;

            public IteratorInfo build() {
                // Query plus chunk gives the chunk iterator with Object elements; query alone
                // gives the locator iterator with SObject elements; non-query gives the system
                // iterator with Object elements.
                if (isQueryResult) {
                    if (isChunkIterator) {
                        iteratorReturnType = InternalTypeInfos.DATABASE_QUERY_LOCATOR_CHUNK_ITERATOR;
                        elementType = TypeInfos.OBJECT;
                    } else {
                        iteratorReturnType = InternalTypeInfos.DATABASE_QUERY_LOCATOR_ITERATOR;
                        elementType = TypeInfos.SOBJECT;
                    }
                } else {
                    iteratorReturnType = InternalTypeInfos.SYSTEM_ITERATOR;
                    elementType = TypeInfos.OBJECT;
                }

                // Query results are iterated through the query locator type. A set becomes a list
                // of its element type, matching the copy the SET path builds. Any other list type
                // is used as it is.
                if (isQueryResult) {
                    iteratorDefiningType = InternalTypeInfos.DATABASE_QUERY_LOCATOR;
                } else if (CollectionTypeInfoUtil.isSet(oldListType)) {
                  iteratorDefiningType =
                      GenericTypeInfoFactory.createList(
                          CollectionTypeInfoUtil.getElementType(oldListType));
                } else {
                    iteratorDefiningType = oldListType;
                }

                return new IteratorInfo(this);
            }

            public Builder setIsQueryResult(boolean isQueryResult) {
                this.isQueryResult = isQueryResult;
                return this;
            }

            public Builder setIsChunkIterator(boolean isChunkIterator) {
                this.isChunkIterator = isChunkIterator;
                return this;
            }

            public Builder setListType(GenericTypeInfo listType) {
                this.oldListType = listType;
                return this;
            }

            public Builder setIsDottedQueryResult(boolean isDottedQueryResult) {
                this.isDottedQueryResult = isDottedQueryResult;
                return this;
            }
        }
    }

    /**
     * The finally body loads the saved locator, calls removeKeepAliveCursor on it, and then clears
     * the local.
     */
    private Emit getFinallyEmitter(final int index) {
        return new Emit() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(ForEachStatement.this.getLoc(), Opcodes.ALOAD, index);
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.removeKeepAliveCursor());
                emitter.emit(ForEachStatement.this.getLoc(), Opcodes.ACONST_NULL);
                emitter.emitVar(ForEachStatement.this.getLoc(), Opcodes.ASTORE, index);
            }
        };
    }

    /**
     * Reads listType, elementType and listElementType cached by validate. Only a list source with
     * a set or list loop variable can qualify, and every other case is false. Assignability here
     * uses the emitter's version instead of the symbol resolver.
     */
    private boolean isChunkIterator(Version applicableVersion) {
        if (CollectionTypeInfoUtil.isList(listType)
                && (CollectionTypeInfoUtil.isSet(elementType)
                        || CollectionTypeInfoUtil.isList(elementType))) {
            TypeInfo elementElementType = CollectionTypeInfoUtil.getElementType(elementType);
            // A chunk iterator needs the inner element type of the loop variable to accept the
            // list's element type, or an SObject list iterated with an SObject-typed batch;
            // for example List<Contact> or List<SObject> over List<Contact> qualifies, while
            // Integer over List<Contact> does not.
            return Distance.get().canAssign(applicableVersion, elementElementType, listElementType)
                    || (elementElementType.getBasicType() == BasicType.SOBJECT
                            && SObjectTypeInfoUtil.isSObjectList(listType));
        }

        return false;
    }

    /**
     * Returns the scope created empty in the constructor.
     */
    public LocalVariableScope getLocals() {
        return locals;
    }
}
