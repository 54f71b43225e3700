/*
 * Resolves a dotted name such as a.b.c into a chain of variables and emits the code that walks
 * that chain. validate first checks the optional dotted prefix and then looks the names up as
 * instance variables. With no prefix it falls back to static variables or to a type name, and it
 * builds one VariableVisitor.Context per resolved variable. emit depends on the variables and
 * contexts that validate filled in. It pushes the prefix, adds a null check when an SObject is
 * dereferenced, and lets the emitter's variable visitor emit each variable in order.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.resolver.VariableResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

import org.objectweb.asm.Label;

public class ReferenceExpression extends Expression {
    private final DottedExpression dottedExpression;
    private final Expression expression;
    private final ReferenceType reference;
    /**
     * Not final: static resolution replaces it with the names left after those the static lookup
     * consumed, keeping it aligned index by index with variables.
     */
    private List<Identifier> names;
    private List<Variable> variables;
    private List<VariableVisitor.Context> contexts;
    /**
     * Starts as NONE or OBJECT depending on the prefix and becomes STATIC after a static lookup.
     * It is set to OBJECT after each accepted variable, and getContext returns whatever value it
     * ends with.
     */
    private IdentifierContext previousContext;

    public ReferenceExpression(Expression expression, ReferenceType reference, Optional<DottedExpr> dottedExpr, List<Identifier> names) {
        this.expression = expression;
        this.dottedExpression = new DottedExpression(dottedExpr);
        this.names = names;
        this.reference = reference;
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            this.dottedExpression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        this.dottedExpression.validate(symbols, scope);
        if (scope.isInvalid(this.dottedExpression)) {
            scope.markInvalid(this);
        } else {
            this.previousContext = this.dottedExpression.isNoop() ? IdentifierContext.NONE : IdentifierContext.OBJECT;
            if (this.names.isEmpty()) {
                // With no names the node simply takes the prefix's type and has no variables to
                // emit.
                this.setType(this.dottedExpression.getType());
                this.variables = Collections.emptyList();
                this.contexts = Collections.emptyList();
            } else {
                this.variables = symbols.lookupVariableInfo(this.previousContext, this.dottedExpression.getType(), this.names);
                TypeInfo type = UnresolvedTypeInfoFactory.get();
                // Static lookup is tried only when instance lookup found nothing and there is no
                // prefix. Example: for a.b.c with position 1, names becomes b.c, lining up with
                // the two variables returned.
                if (this.variables.isEmpty() && this.dottedExpression.isNoop()) {
                    VariableResolver.StaticResult staticResult = symbols.lookupStaticVariableInfo(this.names);
                    this.variables = staticResult.variables;
                    if (!this.variables.isEmpty()) {
                        this.previousContext = IdentifierContext.STATIC;
                        this.names = this.names.subList(staticResult.position, this.names.size());
                    } else {
                        // With no static variable either, the whole dotted name is tried as a
                        // type; variables stays empty, so a resolved result makes the node that
                        // type.
                        type = symbols.lookupTypeInfoIdentifiers(this.names);
                        this.previousContext = IdentifierContext.STATIC;
                    }
                }

                if (!this.variables.isEmpty()) {
                    // The node's type is the type of the last variable in the chain.
                    type = this.variables.get(this.variables.size() - 1).getType();
                }

                TypeInfo returnType = type;
                if (!type.isResolved()) {
                    scope.markInvalid(this, I18nSupport.getLabel("variable.does.not.exist", new Object[]{PrinterUtil.get().getFactory().dottedIdentifier().print(this.names, new PrintContext())}));
                } else if (this.previousContext == IdentifierContext.STATIC && !Visibility.isReferencedTypeVisible(symbols.types().currentType(), type, scope.isTestMethod())) {
                    scope.markInvalid(this, I18nSupport.getLabel("type.not.visible", new Object[]{type}));
                } else if (!this.variables.isEmpty() && this.variables.size() != this.names.size()) {
                    Identifier name = this.names.get(this.variables.size());
                    scope.markInvalid(this, name.loc, I18nSupport.getLabel("variable.does.not.exist", new Object[]{name.value}));
                } else {
                    ImmutableList.Builder<VariableVisitor.Context> builder = ImmutableList.builder();
                    VariableValidateLoadVisitor visitor = VariableValidateLoadVisitor.create(symbols, scope, this);

                    for(int i = 0; i < this.variables.size(); ++i) {
                        VariableVisitor.Context context = new VariableVisitor.Context(this.names.get(i).loc);
                        builder.add(context);
                        Variable variable = this.variables.get(i);
                        // emitLast is false only for a store target; isLast is set only on the
                        // final variable of a METHOD reference.
                        context.emitLast = this.reference != ReferenceType.STORE;
                        context.previous = this.previousContext;
                        context.isLast = i + 1 == this.variables.size() && this.reference == ReferenceType.METHOD;
                        // A variable the visitor rejects stops the loop, so later variables get no
                        // context.
                        if (!variable.accept(visitor, context)) {
                            break;
                        }

                        this.previousContext = IdentifierContext.OBJECT;
                    }

                    this.contexts = builder.build();
                    this.setType(returnType);
                }
            }
        }
    }

    public void emit(Emitter emitter) {
        this.dottedExpression.emit(emitter);
        int index = 0;
        boolean emitThrowNpe;
        // A null check is needed when an SObject is dereferenced. Either the prefix is an SObject,
        // or there is no prefix and the first variable is one; in that case the first variable is
        // emitted now so its value is on the stack to check.
        if (!this.dottedExpression.isNoop() && this.dottedExpression.getType().getBasicType() == BasicType.SOBJECT) {
            emitThrowNpe = true;
        } else if (!this.variables.isEmpty() && this.dottedExpression.isNoop() && this.variables.get(0).getType().getBasicType() == BasicType.SOBJECT) {
            this.emitVariable(emitter, index++);
            emitThrowNpe = true;
        } else {
            emitThrowNpe = false;
        }

        // Stores never get the check; otherwise it is emitted when more variables follow or the
        // reference is a load.
        if (this.reference != ReferenceType.STORE && emitThrowNpe && (this.variables.size() > index || this.reference == ReferenceType.LOAD)) {
            this.emitThrowNpe(emitter);
        }

        while(index < this.variables.size()) {
            this.emitVariable(emitter, index++);
        }

    }

    public Loc getLoc() {
        // Spans the first to last name, so it needs at least one name; after static resolution it
        // covers only the remaining names.
        return Location.from(this.names.get(0).loc, this.names.get(this.names.size() - 1).loc);
    }

    private void emitThrowNpe(Emitter emitter) {
        // DUP keeps the value for later use because IFNONNULL (199) pops the copy; a null value
        // falls through to SystemMethods.throwNPE.
        emitter.emit(this.expression.getLoc(), 89);
        Label branch = new Label();
        emitter.emitJump(this.expression.getLoc(), 199, branch);
        emitter.emit(this.expression.getLoc(), SystemMethods.throwNPE());
        emitter.emit(branch);
    }

    private void emitVariable(Emitter emitter, int index) {
        VariableVisitor.Context context = this.contexts.get(index);
        Variable variable = this.variables.get(index);
        variable.accept(emitter.getVariableVisitor(), context);
    }

    public List<Variable> getVariables() {
        return this.variables;
    }

    public List<VariableVisitor.Context> getContexts() {
        return this.contexts;
    }

    public IdentifierContext getContext() {
        return this.previousContext;
    }

    public DottedExpression getDottedExpression() {
        return this.dottedExpression;
    }

    public ReferenceType getReference() {
        return this.reference;
    }

    public List<Identifier> getJadtIdentifiers() {
        return this.names;
    }
}
