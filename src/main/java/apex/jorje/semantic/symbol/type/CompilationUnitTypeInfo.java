/*
 * Represents a user-defined compilation unit (class, interface, enum, trigger or anonymous block)
 * as a type. Its names are computed once at construction by CompilationUnitNameFactory and served
 * from that value, while the method, virtual-method, field and parent tables start empty and are
 * filled by callers through their accessors. Equality rests on the syntax-tree node, and a
 * per-instance counter hands out increasing positions.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.FieldTable;
import apex.jorje.semantic.symbol.member.FieldTableImpl;
import apex.jorje.semantic.symbol.member.MethodTable;
import apex.jorje.semantic.symbol.member.MethodTableImpl;
import apex.jorje.semantic.symbol.member.SingleFieldTableImpl;

public class CompilationUnitTypeInfo implements StandardTypeInfo {
    private final CompilationUnitName name;
    private final SourceFile sourceFile;
    private final CompilationUnit typeRef;
    private final MethodTable methods;
    private final FieldTable fields;
    private final MethodTable virtualTable;
    private final ParentTable parents;
    private int position;

    public CompilationUnitTypeInfo(SourceFile sourceFile, TypeInfo outerType, CompilationUnit typeRef) {
        // Runs first and may throw CompilationException for a bad package before any table is
        // created.
        this.name = CompilationUnitNameFactory.create(sourceFile, outerType, typeRef);
        this.sourceFile = sourceFile;
        this.typeRef = typeRef;
        this.parents = new ParentTableImpl();
        this.methods = new MethodTableImpl();
        this.virtualTable = new MethodTableImpl();
        // getUnitType reads typeRef, so typeRef must already be assigned here; triggers get a
        // SingleFieldTableImpl and every other kind gets a FieldTableImpl.
        switch (getUnitType()) {
            case TRIGGER:
                this.fields = new SingleFieldTableImpl();
                break;
            default:
                this.fields = new FieldTableImpl();
                break;
        }
        position = 0;
    }

    public CompilationUnit getTypeRef() {
        return typeRef;
    }

    public SourceFile getSourceFile() {
        return sourceFile;
    }

    public BasicType getBasicType() {
        return BasicType.USER_DEFINED;
    }

    public String getApexName() {
        return name.getApexName();
    }

    public String getClassName() {
        return name.getClassName();
    }

    public String getSimpleName() {
        return name.getSimpleName();
    }

    public String getByteCodeName() {
        return name.getByteCodeName();
    }

    public String getByteCodeMethodName() {
        return getByteCodeName();
    }

    /**
     * JVM reference descriptor form, e.g. bytecode name ns/Outer$Inner gives Lns/Outer$Inner;.
     */
    public String getTypeSignature() {
        return "L" + getByteCodeName() + ";";
    }

    @Override
    public UnitType getUnitType() {
        return this.typeRef.match(new CompilationUnit.MatchBlock<UnitType>() {
            @Override
            public UnitType _case(CompilationUnit.TriggerDeclUnit x) {
                return UnitType.TRIGGER;
            }

            @Override
            public UnitType _case(CompilationUnit.AnonymousBlockUnit x) {
                return UnitType.CLASS;
            }

            @Override
            public UnitType _case(CompilationUnit.EnumDeclUnit x) {
                return UnitType.ENUM;
            }

            @Override
            public UnitType _case(CompilationUnit.ClassDeclUnit x) {
                return UnitType.CLASS;
            }

            @Override
            public UnitType _case(CompilationUnit.InterfaceDeclUnit x) {
                return UnitType.INTERFACE;
            }
        });
    }

    /**
     * No parent table is consulted: a unit is assignable only from a type equal to it.
     */
    public boolean isAssignableFrom(TypeInfo other) {
        return equals(other);
    }

    public MethodTable methods() {
        return methods;
    }

    public MethodTable virtualMethods() {
        return virtualTable;
    }

    public FieldTable fields() {
        return fields;
    }

    public ParentTable parents() {
        return parents;
    }

    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object other) {
        // Two infos are equal when they wrap equal syntax-tree units, whatever their source file
        // or outer type.
        return other instanceof CompilationUnitTypeInfo && ((CompilationUnitTypeInfo) other).typeRef.equals(typeRef);
    }

    public int getNextPosition() {
        // Post-increment, so the first call returns 0, the next 1, and so on.
        return position++;
    }
}
