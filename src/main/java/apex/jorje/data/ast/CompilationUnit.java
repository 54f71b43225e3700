/*
 * A closed sum type of top-level parse results, with six nested final variants that each hold what
 * their kind of unit needs. Callers build variants through the static _Name factories and take
 * them apart with match, which calls the visitor's _case overload for the concrete variant and
 * returns its result. MatchBlock must handle every variant but InvalidDeclUnit, whose default case
 * throws. MatchBlockWithDefault instead routes every variant, the invalid one included, to a
 * single _default.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

import java.util.List;

public abstract class CompilationUnit {
    /**
     * Private, so no class outside this body can extend CompilationUnit and the six variants stay
     * the only ones. The nested variants may still call it, because nesting gives them access to
     * private members.
     */
    private CompilationUnit() {
    }

    /**
     * Each factory forwards its arguments unchanged to one variant's constructor and returns the
     * concrete variant type, not CompilationUnit.
     */
    public static final ClassDeclUnit _ClassDeclUnit(Optional<PackageDecl> packageName, List<ImportDecl> imports, ClassDecl body) {
        return new ClassDeclUnit(packageName, imports, body);
    }

    public static final InterfaceDeclUnit _InterfaceDeclUnit(Optional<PackageDecl> packageName, List<ImportDecl> imports, InterfaceDecl body) {
        return new InterfaceDeclUnit(packageName, imports, body);
    }

    public static final EnumDeclUnit _EnumDeclUnit(Optional<PackageDecl> packageName, List<ImportDecl> imports, EnumDecl body) {
        return new EnumDeclUnit(packageName, imports, body);
    }

    /**
     * Trigger and anonymous-block units take their Loc directly, while the class, interface and
     * enum units have no loc field of their own.
     */
    public static final TriggerDeclUnit _TriggerDeclUnit(Loc loc, Optional<PackageDecl> packageName, List<ImportDecl> imports, Identifier name, Identifier target, GroupedList<TriggerUsage> usages, GroupedList<BlockMember> members) {
        return new TriggerDeclUnit(loc, packageName, imports, name, target, usages, members);
    }

    public static final AnonymousBlockUnit _AnonymousBlockUnit(Loc loc, GroupedList<BlockMember> members) {
        return new AnonymousBlockUnit(loc, members);
    }

    public static final InvalidDeclUnit _InvalidDeclUnit(Loc loc) {
        return new InvalidDeclUnit(loc);
    }

    /**
     * Each variant overrides this as matchBlock._case(this), where this has the variant's static
     * type, so Java picks that overload. For example, an EnumDeclUnit reaches _case(EnumDeclUnit),
     * and that call's result is returned unchanged.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Every case is abstract except the InvalidDeclUnit one, so implementers must handle the five
     * valid kinds. Matching an invalid unit throws UnsupportedOperationException unless that case
     * is overridden.
     */
    public interface MatchBlock<R> {
        R _case(ClassDeclUnit x);

        R _case(InterfaceDeclUnit x);

        R _case(EnumDeclUnit x);

        R _case(TriggerDeclUnit x);

        R _case(AnonymousBlockUnit x);

        default R _case(InvalidDeclUnit x) {
            throw new UnsupportedOperationException("invalid compilation unit");
        }
    }

    /**
     * Every case, InvalidDeclUnit included, delegates to _default. A subclass therefore overrides
     * only the kinds it treats specially, and an invalid unit reaches _default rather than
     * throwing.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(ClassDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(InterfaceDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(EnumDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(TriggerDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(AnonymousBlockUnit x) {
            return _default(x);
        }

        @Override
        public R _case(InvalidDeclUnit x) {
            return _default(x);
        }

        /**
         * Receives any variant whose case was not overridden, typed only as CompilationUnit.
         */
        protected abstract R _default(CompilationUnit x);
    }

    public static final class ClassDeclUnit extends CompilationUnit {
        public final Optional<PackageDecl> packageName;
        public final List<ImportDecl> imports;
        public final ClassDecl body;

        public ClassDeclUnit(Optional<PackageDecl> packageName, List<ImportDecl> imports, ClassDecl body) {
            this.packageName = packageName;
            this.imports = imports;
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class InterfaceDeclUnit extends CompilationUnit {
        public final Optional<PackageDecl> packageName;
        public final List<ImportDecl> imports;
        public final InterfaceDecl body;

        public InterfaceDeclUnit(Optional<PackageDecl> packageName, List<ImportDecl> imports, InterfaceDecl body) {
            this.packageName = packageName;
            this.imports = imports;
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class EnumDeclUnit extends CompilationUnit {
        public final Optional<PackageDecl> packageName;
        public final List<ImportDecl> imports;
        public final EnumDecl body;

        public EnumDeclUnit(Optional<PackageDecl> packageName, List<ImportDecl> imports, EnumDecl body) {
            this.packageName = packageName;
            this.imports = imports;
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Besides the package and imports, stores the name, target, grouped usages and grouped members
     * exactly as passed.
     */
    public static final class TriggerDeclUnit extends CompilationUnit {
        public final Loc loc;
        public final Optional<PackageDecl> packageName;
        public final List<ImportDecl> imports;
        public final Identifier name;
        public final Identifier target;
        public final GroupedList<TriggerUsage> usages;
        public final GroupedList<BlockMember> members;

        public TriggerDeclUnit(Loc loc, Optional<PackageDecl> packageName, List<ImportDecl> imports, Identifier name, Identifier target, GroupedList<TriggerUsage> usages, GroupedList<BlockMember> members) {
            this.loc = loc;
            this.packageName = packageName;
            this.imports = imports;
            this.name = name;
            this.target = target;
            this.usages = usages;
            this.members = members;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class AnonymousBlockUnit extends CompilationUnit {
        public final Loc loc;
        public final GroupedList<BlockMember> members;

        public AnonymousBlockUnit(Loc loc, GroupedList<BlockMember> members) {
            this.loc = loc;
            this.members = members;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Carries only a location; see MatchBlock for how visitors treat it by default.
     */
    public static final class InvalidDeclUnit extends CompilationUnit {
        public final Loc loc;

        public InvalidDeclUnit(Loc loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
