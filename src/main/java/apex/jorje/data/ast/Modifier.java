/*
 * Represents the modifiers of a declaration as a closed family: fourteen keyword kinds that carry
 * only a Loc, and Annotation, which also carries a name and a parameter list. MethodDecl,
 * InterfaceDecl and FormalParameter hold a List<Modifier>, and consumers inspect each entry with
 * _switch, which calls the SwitchBlock overload for the entry's class. There is no match method,
 * so a visitor that computes something must keep the result in its own fields.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

import java.util.List;

public abstract class Modifier {
    /**
     * Private, so the fifteen nested classes are the only subclasses, and a SwitchBlock
     * implementing all fifteen cases covers any Modifier.
     */
    private Modifier() {
    }

    /**
     * Each factory builds a fresh node and nothing is cached, so two modifiers of the same kind
     * are still different objects.
     */
    public static final TestMethodModifier _TestMethodModifier(Loc loc) {
        return new TestMethodModifier(loc);
    }

    public static final GlobalModifier _GlobalModifier(Loc loc) {
        return new GlobalModifier(loc);
    }

    public static final WebServiceModifier _WebServiceModifier(Loc loc) {
        return new WebServiceModifier(loc);
    }

    public static final PublicModifier _PublicModifier(Loc loc) {
        return new PublicModifier(loc);
    }

    public static final PrivateModifier _PrivateModifier(Loc loc) {
        return new PrivateModifier(loc);
    }

    public static final ProtectedModifier _ProtectedModifier(Loc loc) {
        return new ProtectedModifier(loc);
    }

    public static final WithSharingModifier _WithSharingModifier(Loc loc) {
        return new WithSharingModifier(loc);
    }

    public static final WithoutSharingModifier _WithoutSharingModifier(Loc loc) {
        return new WithoutSharingModifier(loc);
    }

    public static final StaticModifier _StaticModifier(Loc loc) {
        return new StaticModifier(loc);
    }

    public static final TransientModifier _TransientModifier(Loc loc) {
        return new TransientModifier(loc);
    }

    public static final AbstractModifier _AbstractModifier(Loc loc) {
        return new AbstractModifier(loc);
    }

    public static final FinalModifier _FinalModifier(Loc loc) {
        return new FinalModifier(loc);
    }

    public static final OverrideModifier _OverrideModifier(Loc loc) {
        return new OverrideModifier(loc);
    }

    public static final VirtualModifier _VirtualModifier(Loc loc) {
        return new VirtualModifier(loc);
    }

    /**
     * The parameter list is stored by reference, so later changes to it are visible through the
     * Annotation.
     */
    public static final Annotation _Annotation(Loc loc, Identifier name, List<AnnotationParameter> parameters) {
        return new Annotation(loc, name, parameters);
    }

    /**
     * Only a void visitor is offered here; to derive a value, set a field of the SwitchBlock
     * inside _case and read it after the call returns.
     */
    public abstract void _switch(SwitchBlock switchBlock);

    /**
     * There is no default adapter for this interface, so every implementer writes all fifteen
     * methods, even as empty bodies, and adding a kind breaks each of them.
     */
    public interface SwitchBlock {
        void _case(TestMethodModifier x);

        void _case(GlobalModifier x);

        void _case(WebServiceModifier x);

        void _case(PublicModifier x);

        void _case(PrivateModifier x);

        void _case(ProtectedModifier x);

        void _case(WithSharingModifier x);

        void _case(WithoutSharingModifier x);

        void _case(StaticModifier x);

        void _case(TransientModifier x);

        void _case(AbstractModifier x);

        void _case(FinalModifier x);

        void _case(OverrideModifier x);

        void _case(VirtualModifier x);

        void _case(Annotation x);
    }

    /**
     * This and the other keyword kinds keep only a Loc and inherit Object equality. Two
     * PublicModifier nodes are equal only when they are the same object, so test the kind through
     * _switch instead.
     */
    public static final class TestMethodModifier extends Modifier {
        public final Loc loc;

        public TestMethodModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class GlobalModifier extends Modifier {
        public final Loc loc;

        public GlobalModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class WebServiceModifier extends Modifier {
        public final Loc loc;

        public WebServiceModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class PublicModifier extends Modifier {
        public final Loc loc;

        public PublicModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class PrivateModifier extends Modifier {
        public final Loc loc;

        public PrivateModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class ProtectedModifier extends Modifier {
        public final Loc loc;

        public ProtectedModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * WithSharingModifier and WithoutSharingModifier are separate kinds, so a handler learns which
     * one it has from the _case that runs, not from a flag.
     */
    public static final class WithSharingModifier extends Modifier {
        public final Loc loc;

        public WithSharingModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class WithoutSharingModifier extends Modifier {
        public final Loc loc;

        public WithoutSharingModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class StaticModifier extends Modifier {
        public final Loc loc;

        public StaticModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class TransientModifier extends Modifier {
        public final Loc loc;

        public TransientModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class AbstractModifier extends Modifier {
        public final Loc loc;

        public AbstractModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class FinalModifier extends Modifier {
        public final Loc loc;

        public FinalModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class OverrideModifier extends Modifier {
        public final Loc loc;

        public OverrideModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class VirtualModifier extends Modifier {
        public final Loc loc;

        public VirtualModifier(Loc loc) {
            this.loc = loc;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * The only kind with data beyond a Loc: the annotation's name and its parameters.
     */
    public static final class Annotation extends Modifier {
        public final Loc loc;
        public final Identifier name;
        public final List<AnnotationParameter> parameters;

        public Annotation(Loc loc, Identifier name, List<AnnotationParameter> parameters) {
            this.loc = loc;
            this.name = name;
            this.parameters = parameters;
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            // Dispatches like the keyword kinds; the handler reads name and parameters from the
            // node passed to _case(Annotation).
            switchBlock._case(this);
        }

        @Override
        public String toString() {
            return "@" + name;
        }
    }
}
