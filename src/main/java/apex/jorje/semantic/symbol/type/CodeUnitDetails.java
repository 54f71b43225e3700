/*
 * Read-only view of a compiled code unit: its source, parsed compilation unit, resulting type,
 * virtual method table, applicable version and trust flag.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.services.Version;

public interface CodeUnitDetails {
    SourceFile getSource();

    boolean isTrusted();

    MethodTable virtualMethods();

    Version getApplicableVersion();

    TypeInfo getType();

    CompilationUnit getCompilationUnit();
}
