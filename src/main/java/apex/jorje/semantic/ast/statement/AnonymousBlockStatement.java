/*
 * Turns an anonymous block unit into one statement holding its members in source order. The
 * constructor keeps only statement members, skipping null entries and any other member kind, and
 * builds each one with AstNodeFactory. The symbol-table, validate and emit passes are passed on to
 * those statements; validation happens inside a fresh variable scope, and emitting first records
 * the members' code location.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.Location;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.EmitContext;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class AnonymousBlockStatement extends Statement {
    private final List<Statement> statements;
    private final CompilationUnit.AnonymousBlockUnit ab;
    private final Loc loc;

    public AnonymousBlockStatement(CompilationUnit.AnonymousBlockUnit ab) {
        this.ab = ab;
        this.loc = Location.from(ab);

        final ImmutableList.Builder<Statement> builder = ImmutableList.builder();
        for (BlockMember member : this.ab.members.values) {
            // Null entries in the member list are skipped.
            if (member == null) {
                continue;
            }

            member._switch(new BlockMember.SwitchBlockWithDefault() {
                @Override public void _case(BlockMember.StmntBlockMember x) {
                    builder.add(AstNodeFactory.create(x.stmnt));
                }

                // Members that are not statements produce nothing here.
                @Override protected void _default(BlockMember x) {}
            });
        }
        statements = builder.build();
    }

    @Override public void buildSymbolTable(SymbolResolver symbols) {
        for (Statement statement : statements) {
            statement.buildSymbolTable(symbols);
        }
    }

    @Override public void buildMemberTable(SymbolResolver symbols) {}

    @Override public void validate(SymbolResolver symbols) {
        // The pushed scope holds locals declared in the block during validation and is popped once
        // every statement has been validated.
        symbols.variables().pushScope();

        for (Statement statement : statements) {
            statement.validate(symbols);
        }

        symbols.variables().popScope();
    }

    @Override public void emit(EmitContext emitter) {
        String className = emitter.getClassStack().peek().getType().getByteCodeName();
        // The recorded location is that of the member list, not the whole unit's location held in
        // loc.
        emitter.emitAdditionalCodeLocation(ab.members.loc, className);

        for (Statement statement : statements) {
            statement.emit(emitter);
        }
    }

    @Override public Loc getLoc() { return loc; }
}
