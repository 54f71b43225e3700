/*
 * Base type descriptor holding names, namespace, modifiers, kind, and tables of parents, fields
 * and methods, all fixed at construction from a fluent Builder. Subclass builders fill parts by
 * hand. They can also call setFileBase to derive names, unit type, modifiers and fresh tables from
 * a parsed compilation unit, or call buildResolved to default unset parts before build. The tables
 * are held as Initializers, and each accessor passes this type to them, so a table can depend on
 * the type it belongs to. When source details are given, an inner CodeUnitDetailsImpl ties the
 * source file and compilation unit back to the type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.util.PairIterator.Pair;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.MultipleFieldTableImpl;
import apex.jorje.semantic.symbol.type.naming.TypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.parent.ParentTableImpl;
import apex.jorje.services.Version;

import com.google.common.base.Equivalence;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class AbstractTypeInfo implements TypeInfo {
    /**
     * One equivalence is shared by all instances; each instance wraps itself once, below.
     */
    private static final Equivalence<TypeInfo> TYPE_INFO_WRAPPER = new TypeInfoEquivalence();
    private final String apexName;
    private final String byteCodeMethodName;
    private final String byteCodeName;
    private final String typeSignature;

    private final TypeInfo enclosingType;
    private final Namespace namespace;
    private final Modifiers modifiers;
    private final BasicType basicType;
    private final UnitType unitType;
    private final boolean resolved;
    private final Initializer<ParentTable, TypeInfo> parents;

    private final Initializer<FieldTable, TypeInfo> fields;
    private final Initializer<MethodTable, TypeInfo> methods;

    private final CodeUnitDetails codeUnit;
    private final Equivalence.Wrapper<? extends TypeInfo> typeComparator;

    public AbstractTypeInfo(Builder builder) {
        this.apexName = builder.apexName;
        this.byteCodeName = builder.byteCodeName;
        // When no separate method name was given, it falls back to the byte code name.
        this.byteCodeMethodName = MoreObjects.firstNonNull(builder.byteCodeMethodName, byteCodeName);
        // An explicit signature is taken as is; otherwise it is derived from the byte code name.
        this.typeSignature = builder.buildTypeSignature();
        this.resolved = builder.resolved;

        this.enclosingType = builder.enclosingType;
        this.namespace = builder.namespace;
        this.modifiers = builder.modifiers;
        this.parents = builder.parents;

        this.methods = builder.methods;
        this.fields = builder.fields;
        this.unitType = builder.unitType;
        this.basicType = builder.basicType;
        // Details exist only when the builder received a source and compilation unit; without
        // them, pushing this type onto a TypeStack fails its assertion.
        this.codeUnit = builder.codeUnit != null ? new CodeUnitDetailsImpl(builder.codeUnit) : null;

        // getEquivalenceWrapper returns this same wrapper object on every call.
        this.typeComparator = TYPE_INFO_WRAPPER.wrap(this);

        // These checks run only with assertions enabled; modifiers, enclosing type and code unit
        // may stay null.
        assert apexName != null : "no apex name defined";
        assert byteCodeName != null : "no byte code name defined";
        assert unitType != null : "no unit type defined";
        assert basicType != null : "no basic type defined";
        assert namespace != null : "no namespace defined";
        assert parents != null : "no parents defined";
        assert methods != null : "no methods defined";
        assert fields != null : "no fields defined";
    }

    @Override
    public BasicType getBasicType() {
        return basicType;
    }

    @Override
    public String getByteCodeMethodName() {
        return byteCodeMethodName;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

    @Override
    public MethodTable methods() {
        // Each call hands this type to the initializer rather than returning a stored table.
        return methods.get(this);
    }

    @Override
    public FieldTable fields() {
        return fields.get(this);
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public ParentTable parents() {
        return this.parents.get(this);
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        // Returns an empty list for every subtype that does not override it.
        return Collections.emptyList();
    }

    @Override
    public TypeInfo getEnclosingType() {
        return enclosingType;
    }

    @Override
    public Equivalence.Wrapper<? extends TypeInfo> getEquivalenceWrapper() {
        return typeComparator;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public CodeUnitDetails getCodeUnitDetails() {
        return codeUnit;
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String toString() {
        return getApexName();
    }

    /**
     * B is the concrete builder type that every setter returns through an unchecked cast, so
     * chained calls keep the subclass type; T is what build produces.
     */
    public abstract static class Builder<B extends Builder, T extends AbstractTypeInfo> implements TypeNameProvider {

        private String apexName;
        private String byteCodeName;
        private String byteCodeMethodName;

        private BasicType basicType;
        private Initializer<FieldTable, TypeInfo> fields;
        private Initializer<MethodTable, TypeInfo> methods;
        private Initializer<ParentTable, TypeInfo> parents;
        private Namespace namespace;
        private UnitType unitType;
        private Modifiers modifiers;
        /**
         * Types count as resolved unless setResolved(false) is called.
         */
        private boolean resolved = true;
        private TypeInfo enclosingType;
        private String typeSignature;
        private CodeUnitDetailsBuilder codeUnit;

        protected Builder() {
        }

        public abstract T build();

        /**
         * Fills unset parts with defaults before delegating to the subclass build: no fields,
         * methods or parents, class unit type, empty namespace, global final modifiers and Apex
         * object.
         */
        public T buildResolved() {
            setResolvedDefaults();
            return build();
        }

        public String buildTypeSignature() {
            // The byte code name is read at call time, so it should be set before this runs.
            return typeSignature != null ? typeSignature : TypeNameUtil.createTypeSignature(getByteCodeName());
        }

        public B setResolved(boolean resolved) {
            this.resolved = resolved;
            return (B) this;
        }

        public B setCodeUnitDetails(SourceFile source, CompilationUnit compilationUnit) {
            this.codeUnit = new CodeUnitDetailsBuilder(source, compilationUnit);
            return (B) this;
        }

        public B setFileBase(SourceFile source, CompilationUnit compilationUnit) {
            return setFileBase(source, compilationUnit, null);
        }

        /**
         * Derives a source-defined type from its compilation unit. A trigger gets a single field
         * table and other units a multiple one. Each unit gets fresh method and parent tables.
         * Modifiers come from the unit, the namespace from the source, and names from
         * TypeNameFactory. Passing enclosing details makes the result an inner type of their type.
         * The basic type is always set to Apex object, overriding any earlier setBasicType.
         */
        public B setFileBase(SourceFile source, CompilationUnit compilationUnit, CodeUnitDetails enclosingType) {
            FieldTable fields;
            switch (compilationUnit.match(UnitType.TO_UNIT_TYPE)) {
                case TRIGGER:
                    fields = new FieldTableImpl();
                    break;

                default:
                    fields = new MultipleFieldTableImpl();
            }

            this.unitType = compilationUnit.match(UnitType.TO_UNIT_TYPE);
            setFields(fields);
            setMethods(new MethodTableImpl());
            setParents(new ParentTableImpl());

            this.modifiers = compilationUnit.match(new ModifiersMatchBlock());
            this.namespace = source.getNamespace();
            this.enclosingType = enclosingType == null ? null : enclosingType.getType();

            // Source-defined types get their code unit details here; types built without
            // setFileBase or setCodeUnitDetails have none.
            setCodeUnitDetails(source, compilationUnit);

            Pair<String, String> typeNames = TypeNameFactory.create(source, enclosingType, compilationUnit);
            this.apexName = typeNames.left;
            this.byteCodeName = typeNames.right;

            basicType = BasicType.APEX_OBJECT;

            return (B) this;
        }

        public B setEnclosingType(TypeInfo enclosingType) {
            this.enclosingType = enclosingType;
            return (B) this;
        }

        public B setModifiers(Modifiers modifiers) {
            this.modifiers = modifiers;
            return (B) this;
        }

        public B setNameViaClass(Class<?> clazz) {
            // For example, class com.x.Foo gets byte code name com/x/Foo and Apex name Foo; a
            // nested class keeps its dollar sign in the byte code name.
            this.byteCodeName = clazz.getName().replace(".", "/");
            this.apexName = clazz.getSimpleName();
            return (B) this;
        }

        public B setByteCodeMethodName(String byteCodeMethodName) {
            this.byteCodeMethodName = byteCodeMethodName;
            return (B) this;
        }

        public B setBasicType(BasicType basicType) {
            this.basicType = basicType;
            return (B) this;
        }

        public B setApexByteCodeName(String apexByteCodeName) {
            // One string serves as both names; the outer cast is needed because B's bound is the
            // raw Builder.
            return (B) setApexName(apexByteCodeName).setByteCodeName(apexByteCodeName);
        }

        public B setParents(Initializer<ParentTable, TypeInfo> parents) {
            this.parents = parents;
            return (B) this;
        }

        @Override
        public String getApexName() {
            return apexName;
        }

        public B setParents(ParentTable parents) {
            // Wraps a fixed table in an initializer, as the table overloads of setFields and
            // setMethods also do.
            return setParents(Initializers.ofInstance(parents));
        }

        public B setParents(TypeInfo superType) {
            return setParents(superType, Collections.<TypeInfo>emptySet());
        }

        public B setApexName(String apexName) {
            this.apexName = apexName;
            return (B) this;
        }

        public B setParents(TypeInfo superType, TypeInfo... interfaces) {
            // Duplicate interfaces collapse in the set, and the argument order is not kept.
            return setParents(superType, Sets.<TypeInfo>newHashSet(interfaces));
        }

        public B setParents(TypeInfo superType, Set<TypeInfo> interfaces) {
            return setParents(ParentTableFactory.create(superType, interfaces));
        }

        @Override
        public String getByteCodeName() {
            return byteCodeName;
        }

        public B setFields(Initializer<FieldTable, TypeInfo> fields) {
            this.fields = fields;
            return (B) this;
        }

        public B setFields(FieldTable fields) {
            return setFields(Initializers.ofInstance(fields));
        }

        @Override
        public String getTypeSignature() {
            // Returns the same result as buildTypeSignature, which already handles the unset case.
            return typeSignature == null ? buildTypeSignature() : typeSignature;
        }

        public B setUnitType(UnitType unitType) {
            this.unitType = unitType;
            return (B) this;
        }

        protected Namespace getNamespace() {
            return namespace;
        }

        public B setTypeSignature(String typeSignature) {
            this.typeSignature = typeSignature;
            return (B) this;
        }

        public B setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return (B) this;
        }

        public B setMethods(MethodTable methods) {
            return setMethods(Initializers.ofInstance(methods));
        }

        public B setByteCodeName(String byteCodeName) {
            this.byteCodeName = byteCodeName;
            return (B) this;
        }

        public B setMethods(Initializer<MethodTable, TypeInfo> methods) {
            this.methods = methods;
            return (B) this;
        }

        /**
         * Fills only the parts still null, so values set earlier are kept.
         */
        protected B setResolvedDefaults() {
            this.fields = MoreObjects.firstNonNull(fields, FieldTable.EMPTY);
            this.methods = MoreObjects.firstNonNull(methods, MethodTable.EMPTY);
            this.parents = MoreObjects.firstNonNull(parents, ParentTable.NONE);
            this.unitType = MoreObjects.firstNonNull(unitType, UnitType.CLASS);
            this.namespace = MoreObjects.firstNonNull(namespace, Namespace.EMPTY);
            this.modifiers = MoreObjects.firstNonNull(modifiers, ModifiersConstants.GLOBAL_FINAL);
            this.basicType = MoreObjects.firstNonNull(basicType, BasicType.APEX_OBJECT);
            return (B) this;
        }

        /**
         * Holds the source and compilation unit until construction, where they become a
         * CodeUnitDetailsImpl bound to the new type.
         */
        private static class CodeUnitDetailsBuilder {
            private final SourceFile source;
            private final CompilationUnit compilationUnit;

            public CodeUnitDetailsBuilder(SourceFile source, CompilationUnit compilationUnit) {
                this.source = source;
                this.compilationUnit = compilationUnit;
            }
        }
    }


    /**
     * A non-static inner class, so getType can return the instance that created it.
     */
    private class CodeUnitDetailsImpl implements CodeUnitDetails {

        private final SourceFile source;
        private final CompilationUnit compilationUnit;
        private final MethodTable virtualTable;

        public CodeUnitDetailsImpl(Builder.CodeUnitDetailsBuilder builder) {
            // Each code unit starts with its own empty method table for virtual methods, separate
            // from the type's methods().
            this.virtualTable = new MethodTableImpl();
            this.source = builder.source;
            this.compilationUnit = builder.compilationUnit;
        }

        @Override
        public SourceFile getSource() {
            return source;
        }

        @Override
        public boolean isTrusted() {
            return source.isTrusted();
        }

        @Override
        public MethodTable virtualMethods() {
            return virtualTable;
        }

        @Override
        public Version getApplicableVersion() {
            // Reads from the source file on each call rather than storing a copy.
            return source.getVersion();
        }

        @Override
        public TypeInfo getType() {
            return AbstractTypeInfo.this;
        }

        @Override
        public CompilationUnit getCompilationUnit() {
            return compilationUnit;
        }
    }
}
