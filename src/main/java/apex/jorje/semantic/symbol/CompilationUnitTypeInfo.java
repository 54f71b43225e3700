/*
 * Describes a user-defined type taken from one parsed compilation unit: a class, interface, enum,
 * trigger or anonymous block. The constructor pattern-matches the unit once per derived value to
 * fix its dotted Apex name, its slash-separated class name, its byte-code name and its declared
 * supertype. These use the source file's namespace and, for nested types, the outer type's names.
 * Methods and fields start empty and are filled later through addMethod and addField, so readers
 * see whatever has been added so far. Equality and assignability rest on the wrapped
 * CompilationUnit, not on the computed names.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.TodoException;

import com.google.common.collect.Lists;

import java.util.List;

public class CompilationUnitTypeInfo implements StandardTypeInfo {
    /**
     * Used for all three names of an anonymous block, which ignore namespace and outer type, so
     * its byte-code name is just this string and its signature is "Lanon;".
     */
    private static final String ANONYMOUS_BLOCK_NAME = "anon";
    /**
     * Inserted only into the byte-code name of triggers, after the namespace or outer prefix and
     * before the trigger name; the class name leaves it out.
     */
    private static final String TRIGGER_PREFIX = "__sfdc_trigger/";

    private final SourceFile sourceFile;
    /**
     * Despite its name this holds the whole compilation unit; equals compares it, and isClass and
     * isInterface match on its variant.
     */
    private final CompilationUnit typeRef;
    private final String apexName;
    private final String byteCodeName;
    private final String className;
    private final List<MethodInfo> methods;
    private final FieldTable fields;
    /**
     * Null for triggers, enums, anonymous blocks, and classes or interfaces that declare no
     * supertype.
     */
    private final TypeRef superName;


    public CompilationUnitTypeInfo(SourceFile file, final TypeInfo outerType, CompilationUnit typeRef) {
        this.sourceFile = file;
        this.typeRef = typeRef;

        // Example: namespace "ns", no outer type and class Foo give "ns.Foo"; nested in an outer
        // type whose Apex name is "ns.Outer", class In gives "ns.Outer.In".
        this.apexName = typeRef.match(new CompilationUnit.MatchBlock<String>() {
            @Override
            public String _case(CompilationUnit.ClassDeclUnit x) {
                return createApexName(sourceFile, outerType, x.body.name.value);
            }

            @Override
            public String _case(CompilationUnit.InterfaceDeclUnit x) {
                return createApexName(sourceFile, outerType, x.body.name.value);
            }

            @Override
            public String _case(CompilationUnit.TriggerDeclUnit x) {
                return createApexName(sourceFile, outerType, x.name.value);
            }

            @Override
            public String _case(CompilationUnit.AnonymousBlockUnit ab) {
                return ANONYMOUS_BLOCK_NAME;
            }

            @Override
            public String _case(CompilationUnit.EnumDeclUnit x) {
                return createApexName(sourceFile, outerType, x.body.name.value);
            }
        });

        // Matches the byte-code name except that triggers get no prefix: namespace "ns" and
        // trigger T give "ns/T" here but "ns/__sfdc_trigger/T" for the byte-code name.
        this.className = typeRef.match(new CompilationUnit.MatchBlock<String>() {
            @Override
            public String _case(CompilationUnit.ClassDeclUnit x) {
                return createClassName(sourceFile, outerType, x.body.name.value);
            }

            @Override
            public String _case(CompilationUnit.InterfaceDeclUnit x) {
                return createClassName(sourceFile, outerType, x.body.name.value);
            }

            @Override
            public String _case(CompilationUnit.TriggerDeclUnit x) {
                return createClassName(sourceFile, outerType, x.name.value);
            }

            @Override
            public String _case(CompilationUnit.AnonymousBlockUnit ab) {
                return ANONYMOUS_BLOCK_NAME;
            }

            @Override
            public String _case(CompilationUnit.EnumDeclUnit x) {
                return createClassName(sourceFile, outerType, x.body.name.value);
            }
        });

        this.byteCodeName = typeRef.match(new CompilationUnit.MatchBlock<String>() {
            @Override
            public String _case(CompilationUnit.ClassDeclUnit x) {
                return createByteCodeName(sourceFile, outerType, "", x.body.name.value);
            }

            @Override
            public String _case(CompilationUnit.InterfaceDeclUnit x) {
                return createByteCodeName(sourceFile, outerType, "", x.body.name.value);
            }

            @Override
            public String _case(CompilationUnit.TriggerDeclUnit x) {
                return createByteCodeName(sourceFile, outerType, TRIGGER_PREFIX, x.name.value);
            }

            @Override
            public String _case(CompilationUnit.AnonymousBlockUnit ab) {
                return ANONYMOUS_BLOCK_NAME;
            }

            @Override
            public String _case(CompilationUnit.EnumDeclUnit x) {
                return createByteCodeName(sourceFile, outerType, "", x.body.name.value);
            }
        });

        // Classes report their superClass and interfaces their superInterface; an absent Optional
        // becomes null rather than an empty value.
        this.superName = typeRef.match(new CompilationUnit.MatchBlock<TypeRef>() {
            @Override
            public TypeRef _case(CompilationUnit.ClassDeclUnit x) {
                return x.body.superClass.match(new Optional.MatchBlock<TypeRef, TypeRef>() {
                    @Override
                    public TypeRef _case(Optional.Some<TypeRef> x) {
                        return x.value;
                    }

                    @Override
                    public TypeRef _case(Optional.None<TypeRef> x) {
                        return null;
                    }
                });
            }

            @Override
            public TypeRef _case(CompilationUnit.InterfaceDeclUnit x) {
                return x.body.superInterface.match(new Optional.MatchBlock<TypeRef, TypeRef>() {
                    @Override
                    public TypeRef _case(Optional.Some<TypeRef> x) {
                        return x.value;
                    }

                    @Override
                    public TypeRef _case(Optional.None<TypeRef> x) {
                        return null;
                    }
                });
            }

            @Override
            public TypeRef _case(CompilationUnit.TriggerDeclUnit x) {
                return null;
            }

            @Override
            public TypeRef _case(CompilationUnit.AnonymousBlockUnit ab) {
                return null;
            }

            @Override
            public TypeRef _case(CompilationUnit.EnumDeclUnit x) {
                return null;
            }
        });

        // Both collections start empty and are changed in place by addMethod and addField after
        // construction.
        this.methods = Lists.newArrayList();
        this.fields = new FieldTableImpl();
    }

    private static String createApexName(SourceFile sourceFile, TypeInfo outerType, String className) {
        // The namespace is prepended only for a top-level unit whose source file has a non-empty
        // namespace; a nested name takes its leading part from the outer type's Apex name instead.
        String nameSpace = outerType != null || Namespace.isEmptyOrNull(sourceFile.getNamespace()) ? "" : sourceFile.getNamespace() + ".";
        String outerClassName = outerType == null ? "" : outerType.getApexName() + ".";
        return nameSpace + outerClassName + className;
    }

    private static String createByteCodeName(SourceFile sourceFile, TypeInfo outerType, String prefix, String className) {
        // Uses JVM internal-name separators: outer byte-code name "ns/Outer", prefix "" and name
        // "In" give "ns/Outer$In".
        String nameSpace = outerType != null || Namespace.isEmptyOrNull(sourceFile.getNamespace()) ? "" : sourceFile.getNamespace() + "/";
        String outerClassName = outerType == null ? "" : outerType.getByteCodeName() + "$";
        return nameSpace + outerClassName + prefix + className;
    }

    /**
     * Same result as createByteCodeName with an empty prefix.
     */
    private static String createClassName(SourceFile sourceFile, TypeInfo outerType, String className) {
        String nameSpace = outerType != null || Namespace.isEmptyOrNull(sourceFile.getNamespace()) ? "" : sourceFile.getNamespace() + "/";
        String outerClassName = outerType == null ? "" : outerType.getByteCodeName() + "$";
        return nameSpace + outerClassName + className;
    }

    public SourceFile getSourceFile() {
        return sourceFile;
    }

    public BasicType getBasicType() {
        return BasicType.USER_DEFINED;
    }

    public String getApexName() {
        return apexName;
    }

    public String getClassName() {
        return className;
    }

    public String getByteCodeName() {
        return byteCodeName;
    }

    /**
     * Wraps the byte-code name as an object descriptor, so "ns/Foo" becomes "Lns/Foo;".
     */
    public String getTypeSignature() {
        return "L" + getByteCodeName() + ";";
    }

    public boolean isClass() {
        return typeRef.match(new CompilationUnit.MatchBlockWithDefault<Boolean>() {
            public Boolean _case(CompilationUnit.ClassDeclUnit x) {
                return true;
            }

            protected Boolean _default(CompilationUnit x) {
                return false;
            }
        });
    }

    public boolean isInterface() {
        return typeRef.match(new CompilationUnit.MatchBlockWithDefault<Boolean>() {
            public Boolean _case(CompilationUnit.InterfaceDeclUnit x) {
                return true;
            }

            protected Boolean _default(CompilationUnit x) {
                return false;
            }
        });
    }

    /**
     * True only for another CompilationUnitTypeInfo that wraps an equal compilation unit, as
     * equals decides; no supertype is consulted here.
     */
    public boolean isAssignableFrom(TypeInfo other) {
        return equals(other);
    }

    /**
     * Returns the live list, so callers see later additions and can change it directly.
     */
    public List<MethodInfo> methods() {
        return methods;
    }

    /**
     * Appends without any check for duplicates or overloads.
     */
    public void addMethod(MethodInfo methodInfo) {
        methods.add(methodInfo);
    }

    public FieldTable fields() {
        return fields;
    }

    /**
     * Goes to FieldTableImpl, which throws IllegalArgumentException if a field with the same name
     * is already there.
     */
    public void addField(FieldInfo fieldInfo) {
        fields.add(fieldInfo);
    }

    public TypeRef getSuperName() {
        return superName;
    }

    public List<String> interfaces() {
        throw new TodoException("add interfaces");
    }

    public <T> T accept(TypeInfo.TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

   /**
    * Two instances built from equal compilation units are equal even when their outer types
    * differ, because only the unit is compared.
    */
   public boolean equals(Object other) {
        return other instanceof CompilationUnitTypeInfo && ((CompilationUnitTypeInfo) other).typeRef.equals(typeRef);
    }

}
