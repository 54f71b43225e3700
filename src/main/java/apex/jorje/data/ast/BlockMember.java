/*
 * Enumerates the kinds of member a declaration body can hold: statement blocks, static statement
 * blocks, fields, methods, properties, and nested classes, interfaces and enums. Unlike the
 * operator types, it offers only _switch, so a visitor collects results in its own state rather
 * than through a return value. Each variant pairs a location with the statement or declaration it
 * wraps.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

public abstract class BlockMember {
    /**
     * Private, so the eight nested variants are the only members, and a SwitchBlock that handles
     * all of them is exhaustive.
     */
    private BlockMember() {
    }

    /**
     * The factories only forward to the constructors and do no checks.
     */
    public static final StmntBlockMember _StmntBlockMember(Loc loc, Stmnt stmnt) {
        return new StmntBlockMember(loc, stmnt);
    }

    public static final StaticStmntBlockMember _StaticStmntBlockMember(Loc loc, Stmnt stmnt) {
        return new StaticStmntBlockMember(loc, stmnt);
    }

    public static final FieldMember _FieldMember(Loc loc, VariableDecls variableDecls) {
        return new FieldMember(loc, variableDecls);
    }

    public static final MethodMember _MethodMember(Loc loc, MethodDecl methodDecl) {
        return new MethodMember(loc, methodDecl);
    }

    public static final PropertyMember _PropertyMember(Loc loc, PropertyDecl propertyDecl) {
        return new PropertyMember(loc, propertyDecl);
    }

    public static final InnerClassMember _InnerClassMember(Loc loc, ClassDecl body) {
        return new InnerClassMember(loc, body);
    }

    public static final InnerInterfaceMember _InnerInterfaceMember(Loc loc, InterfaceDecl body) {
        return new InnerInterfaceMember(loc, body);
    }

    public static final InnerEnumMember _InnerEnumMember(Loc loc, EnumDecl body) {
        return new InnerEnumMember(loc, body);
    }

    /**
     * Calls exactly one overload of the given block, the one for the receiver's class, and returns
     * nothing.
     */
    public abstract void _switch(SwitchBlock switchBlock);

    /**
     * No MatchBlock exists for this type, so a visitor that needs a value must store it in a field
     * set by the _case it handles.
     */
    public interface SwitchBlock {
        void _case(StmntBlockMember x);

        void _case(StaticStmntBlockMember x);

        void _case(FieldMember x);

        void _case(MethodMember x);

        void _case(PropertyMember x);

        void _case(InnerClassMember x);

        void _case(InnerInterfaceMember x);

        void _case(InnerEnumMember x);
    }

    /**
     * Every case falls through to _default. A subclass that overrides only _case(MethodMember)
     * still has the other seven kinds passed to _default.
     */
    public abstract static class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(StmntBlockMember x) {
            _default(x);
        }

        @Override
        public void _case(StaticStmntBlockMember x) {
            _default(x);
        }

        @Override
        public void _case(FieldMember x) {
            _default(x);
        }

        @Override
        public void _case(MethodMember x) {
            _default(x);
        }

        @Override
        public void _case(PropertyMember x) {
            _default(x);
        }

        @Override
        public void _case(InnerClassMember x) {
            _default(x);
        }

        @Override
        public void _case(InnerInterfaceMember x) {
            _default(x);
        }

        @Override
        public void _case(InnerEnumMember x) {
            _default(x);
        }

        /**
         * Receives members typed as BlockMember, which declares no fields; a subclass that needs
         * the wrapped node should override the specific _case.
         */
        protected abstract void _default(BlockMember x);
    }

    /**
     * Statement members come in two cases with identical fields, StmntBlockMember and
     * StaticStmntBlockMember. They are told apart only by which _case receives them.
     */
    public static final class StmntBlockMember extends BlockMember {
        public final Loc loc;
        public final Stmnt stmnt;

        public StmntBlockMember(Loc loc, Stmnt stmnt) {
            this.loc = loc;
            this.stmnt = stmnt;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class StaticStmntBlockMember extends BlockMember {
        public final Loc loc;
        public final Stmnt stmnt;

        public StaticStmntBlockMember(Loc loc, Stmnt stmnt) {
            this.loc = loc;
            this.stmnt = stmnt;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class FieldMember extends BlockMember {
        public final Loc loc;
        public final VariableDecls variableDecls;

        public FieldMember(Loc loc, VariableDecls variableDecls) {
            this.loc = loc;
            this.variableDecls = variableDecls;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class MethodMember extends BlockMember {
        public final Loc loc;
        public final MethodDecl methodDecl;

        public MethodMember(Loc loc, MethodDecl methodDecl) {
            this.loc = loc;
            this.methodDecl = methodDecl;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class PropertyMember extends BlockMember {
        public final Loc loc;
        public final PropertyDecl propertyDecl;

        public PropertyMember(Loc loc, PropertyDecl propertyDecl) {
            this.loc = loc;
            this.propertyDecl = propertyDecl;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * The three nested-type variants name their payload body, holding a ClassDecl, an
     * InterfaceDecl or an EnumDecl respectively.
     */
    public static final class InnerClassMember extends BlockMember {
        public final Loc loc;
        public final ClassDecl body;

        public InnerClassMember(Loc loc, ClassDecl body) {
            this.loc = loc;
            this.body = body;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class InnerInterfaceMember extends BlockMember {
        public final Loc loc;
        public final InterfaceDecl body;

        public InnerInterfaceMember(Loc loc, InterfaceDecl body) {
            this.loc = loc;
            this.body = body;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * The last variant. Like the others, both of its fields are final and are set only by the
     * constructor.
     */
    public static final class InnerEnumMember extends BlockMember {
        public final Loc loc;
        public final EnumDecl body;

        public InnerEnumMember(Loc loc, EnumDecl body) {
            this.loc = loc;
            this.body = body;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }
}
