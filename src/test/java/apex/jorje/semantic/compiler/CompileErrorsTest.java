/*
 * Compiles Apex resource files to the validate stage and checks that valid sources give no errors,
 * while each bad source gives exactly one semantic error at an expected line and column, usually
 * with an expected localized message. Most tests call onlyError with a resource path. That
 * overload compiles the resource through TestCompiler and passes the first code unit to the
 * CodeUnit overload, which asserts the count and position and returns the error for message
 * checks. The undelete test builds its own compiler around a symbol provider that injects a custom
 * SObject type, then reuses the same CodeUnit check.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.data.Loc;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.stubs.StubSymbolProvider;

import org.junit.Test;

import java.io.IOException;
import java.util.EnumSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Correct code validates without errors; wrong code gets the code's own message at its place.
 */
public class CompileErrorsTest {
    @Test
    public void correctCodeHasNoErrors() throws IOException {
        TestCompiler.assertNoErrors(TestCompiler.compile(CompilerStage.VALIDATE,
            "compiler/errors/Shape.cls", "compiler/errors/Color.cls", "compiler/errors/ShapeException.cls",
            "compiler/errors/Circle.cls", "compiler/errors/ShapeService.cls"));
    }

    @Test
    public void stringJoinTakesListAndSet() throws IOException {
        TestCompiler.assertNoErrors(TestCompiler.compile(CompilerStage.VALIDATE, "compiler/errors/Joiner.cls"));
    }

    @Test
    public void positionsCountLeadingBlankLines() throws IOException {
        // Only the position is asserted here, so the test fails if blank lines before the class
        // are skipped when counting lines.
        onlyError("compiler/errors/bad/LeadingBlankLines.cls", 5, 17);
    }

    @Test
    public void unknownVariable() throws IOException {
        SemanticException error = onlyError("compiler/errors/bad/UnknownVariable.cls", 3, 16);
        assertEquals(I18nSupport.getLabel("variable.does.not.exist", "missing"), error.getError());
    }

    @Test
    public void typeMismatch() throws IOException {
        SemanticException error = onlyError("compiler/errors/bad/TypeMismatch.cls", 3, 17);
        assertEquals(I18nSupport.getLabel("illegal.assignment", TypeInfos.STRING, TypeInfos.INTEGER), error.getError());
    }

    @Test
    public void unknownMethod() throws IOException {
        SemanticException error = onlyError("compiler/errors/bad/UnknownMethod.cls", 4, 14);
        // The message is matched by substring on the method name rather than against an exact
        // label.
        assertTrue(error.getError(), error.getError().contains("frobnicate"));
    }

    @Test
    public void missingReturn() throws IOException {
        SemanticException error = onlyError("compiler/errors/bad/MissingReturn.cls", 2, 20);
        assertEquals(I18nSupport.getLabel("invalid.return.non.void", TypeInfos.INTEGER), error.getError());
    }

    @Test
    public void duplicateVariable() throws IOException {
        SemanticException error = onlyError("compiler/errors/bad/DuplicateVariable.cls", 4, 17);
        assertEquals(I18nSupport.getLabel("duplicate.variable", "total"), error.getError());
    }

    @Test
    public void searchWithABadBindIsReportedOnce() throws IOException {
        // The "once" part rests on onlyError asserting that exactly one error exists, so a second
        // report of the bad bind fails the test.
        SemanticException error = onlyError("compiler/errors/bad/SearchBadBind.cls", 3, 32);
        assertEquals(I18nSupport.getLabel("variable.does.not.exist", "missing"), error.getError());
    }

    @Test
    public void unresolvedCollectionElementTypeIsReportedOnce() throws IOException {
        SemanticException error = onlyError("compiler/errors/bad/UnresolvedListElement.cls", 3, 24);
        assertEquals(I18nSupport.getLabel("invalid.unresolved.type", "Missing"), error.getError());
    }

    @Test
    public void threePartSystemNameIsLookedUpWhole() throws IOException {
        // The expected label carries the full dotted name, so the name must be reported whole
        // rather than split at the first part.
        SemanticException error = onlyError("compiler/errors/bad/ThreePartSystemName.cls", 3, 9);
        assertEquals(I18nSupport.getLabel("variable.does.not.exist", "System.System.Nope"), error.getError());
    }

    @Test
    public void badInterfaceReachedTwiceIsNoCycle() throws IOException {
        // The error count is not checked here; the test only requires that the joined error text
        // contains the invalid-interface label and not the circular-definition label.
        CodeUnit unit = TestCompiler.compile(CompilerStage.VALIDATE, "compiler/errors/bad/SharedBadInterface.cls").get(0);
        String errors = TestCompiler.errors(unit);
        assertTrue(errors, errors.contains(I18nSupport.getLabel("invalid.interface", "SharedBadInterface.I")));
        assertFalse(errors, errors.contains(I18nSupport.getLabel("circular.definition", "SharedBadInterface.I")));
    }

    @Test
    public void undeleteChecksTheUndeletePermission() throws IOException {
        // Archive__c allows delete but not undelete.
        final SObjectTypeInfo archive = SObjectTypeInfo.builder()
            .setApexName("Archive__c")
            .setNamespace(Namespace.EMPTY)
            .setMetadata(SObjectMetadata.builder()
                .setSupportedDml(EnumSet.complementOf(EnumSet.of(DmlOperation.UNDELETE))).build())
            .setFields(new FieldTableImpl().resolve())
            .build();
        // The anonymous subclass answers Archive__c case-insensitively with the type built above
        // and delegates every other name to the schema provider.
        StubSymbolProvider provider = new StubSymbolProvider(StubSymbolProvider.SCHEMA) {
            @Override
            public TypeInfo getSObjectType(SymbolResolver tables, String name) {
                return "Archive__c".equalsIgnoreCase(name) ? archive : super.getSObjectType(tables, name);
            }
        };
        // The compiler is assembled from TestCompiler.input with the custom provider set, so the
        // resource resolves Archive__c to the type that lacks undelete.
        SemanticException error = onlyError(new ApexCompiler(TestCompiler.input("compiler/errors/bad/UndeleteNotAllowed.cls")
            .setSymbolProvider(provider).build()).compile(CompilerStage.VALIDATE).get(0), 3, 9);
        // The expected label takes the operation name and the SObject type object itself as its
        // arguments.
        assertEquals(I18nSupport.getLabel("dml.operation.not.allowed", "Undelete", archive), error.getError());
    }

    private static SemanticException onlyError(String resource, int line, int column) throws IOException {
        return onlyError(TestCompiler.compile(CompilerStage.VALIDATE, resource).get(0), line, column);
    }

    private static SemanticException onlyError(CodeUnit unit, int line, int column) {
        // The joined error text is the failure message, so a wrong count shows every error that
        // was produced.
        assertEquals(TestCompiler.errors(unit), 1, unit.getErrors().get().size());
        SemanticException error = (SemanticException) unit.getErrors().get().get(0);
        // The cast assumes the error carries a real source location; any other Loc kind throws
        // ClassCastException and fails the test.
        Loc.RealLoc loc = (Loc.RealLoc) error.getLoc();
        assertEquals(error.getMessage(), line, loc.line);
        assertEquals(error.getMessage(), column, loc.column);
        return error;
    }
}
