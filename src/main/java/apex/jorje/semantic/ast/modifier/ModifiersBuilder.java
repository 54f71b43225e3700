/*
 * Accumulates modifier and annotation nodes and a location, then turns them into a Modifiers node.
 * Modifiers can arrive as ready nodes, as bare types wrapped at a synthetic location, as an
 * intersection with another node, or translated from parser modifiers, which route annotations
 * into their own list. Removal touches only the modifier list. build() just wraps the lists, while
 * build(SymbolResolver) also runs the type-resolution and member passes over the new node and
 * validates it. getJavaModifiers folds the modifiers into access flags and keeps only the
 * strongest visibility bit.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.visitor.MemberVisitor;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.TypeResolveVisitor;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ModifiersBuilder {
    /**
     * Wraps a bare type as a modifier node at a synthetic location, since it comes from no source
     * text; emit then writes no line or column for it.
     */
    private static final Function<ModifierTypeInfo, Modifier> TO_AST =
            new Function<ModifierTypeInfo, Modifier>() {
                @Override
                public Modifier apply(ModifierTypeInfo type) {
                    return new Modifier(Loc._SyntheticLoc(), type);
                }
            };

    private final List<Modifier> modifiers;
    private final List<Annotation> annotations;
    /**
     * Stays synthetic until setLoc is called.
     */
    private Loc loc = Loc._SyntheticLoc();

    /* package */ ModifiersBuilder() {
        this.modifiers = Lists.newArrayList();
        this.annotations = Lists.newArrayList();
    }

    /* package */ ModifiersBuilder addModifiers(List<Modifier> modifiers) {
        this.modifiers.addAll(modifiers);
        return this;
    }

    public ModifiersBuilder addModifiers(Modifier... modifiers) {
        return addModifiers(Arrays.asList(modifiers));
    }

    public ModifiersBuilder addModifiers(ModifierTypeInfo... modifiers) {
        return addModifierTypes(Arrays.asList(modifiers));
    }

    /**
     * Converts eagerly through toList, so later changes to the argument list do not reach this
     * builder.
     */
    public ModifiersBuilder addModifierTypes(List<ModifierTypeInfo> modifiers) {
        return addModifiers(FluentIterable.from(modifiers).transform(TO_AST).toList());
    }

    /**
     * Adds, at a synthetic location, only those listed types the original already has. Example: an
     * original with PUBLIC and STATIC and arguments STATIC and FINAL adds just STATIC. Plain
     * modifier types pass the original's resolution assertion, so the original need not be
     * resolved.
     */
    public ModifiersBuilder addIntersectionOfModifiers(
            Modifiers originalModifiers,
            ModifierTypeInfo... modifiers) {
        ImmutableList.Builder<ModifierTypeInfo> builder = ImmutableList.builder();
        for (ModifierTypeInfo modifier : modifiers) {
            if (originalModifiers.has(modifier)) {
                builder.add(modifier);
            }
        }
        return addModifierTypes(builder.build());
    }

    /* package */ ModifiersBuilder removeModifiers(List<ModifierTypeInfo> modifiers) {
        Iterator<Modifier> iterator = this.modifiers.iterator();
        while (iterator.hasNext()) {
            Modifier oldModifier = iterator.next();
            for (ModifierTypeInfo removeModifier : modifiers) {
                if (removeModifier.equals(oldModifier.getType())) {
                    iterator.remove();
                    break;
                }
            }
        }
        return this;
    }

    public ModifiersBuilder removeModifiers(ModifierTypeInfo... modifiers) {
        return removeModifiers(Arrays.asList(modifiers));
    }

    public ModifiersBuilder addAnnotations(List<Annotation> annotations) {
        this.annotations.addAll(annotations);
        return this;
    }

    public ModifiersBuilder addAnnotation(Annotation... annotations) {
        return addAnnotations(Arrays.asList(annotations));
    }

    public ModifiersBuilder addAstModifiers(final apex.jorje.data.ast.Modifier... value) {
        return addAstModifiers(Arrays.asList(value));
    }

    /**
     * Each parser modifier becomes a modifier node carrying its own source location; the
     * annotation case goes to the annotation list through AstNodeFactory instead.
     */
    public ModifiersBuilder addAstModifiers(List<apex.jorje.data.ast.Modifier> modifiers) {
        for (apex.jorje.data.ast.Modifier modifier : AstNodeFactory.filterNotNull(modifiers)) {
            modifier._switch(new apex.jorje.data.ast.Modifier.SwitchBlock() {
                @Override
                public void _case(apex.jorje.data.ast.Modifier.TestMethodModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.TEST_METHOD));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.GlobalModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.GLOBAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WebServiceModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.WEB_SERVICE));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.PublicModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.PUBLIC));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.PrivateModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.PRIVATE));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.ProtectedModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.PROTECTED));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WithSharingModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.WITH_SHARING));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WithoutSharingModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.WITHOUT_SHARING));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.StaticModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.STATIC));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.TransientModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.TRANSIENT));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.AbstractModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.ABSTRACT));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.FinalModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.FINAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.OverrideModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.OVERRIDE));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.VirtualModifier x) {
                    addModifiers(new Modifier(x.loc, ModifierTypeInfos.VIRTUAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.Annotation x) {
                    addAnnotation(AstNodeFactory.create(x));
                }
            });
        }
        return this;
    }

    public Modifiers build() {
        return new Modifiers(this);
    }

    /**
     * Runs fixed passes over one symbol scope: type resolution first, then members, then
     * validation into a fresh collector. That collector's errors are handed to throwIfAny before
     * the node is returned.
     */
    public Modifiers build(SymbolResolver symbols) {
        TypeResolveVisitor typeResolveVisitor = new TypeResolveVisitor();
        MemberVisitor memberVisitor = new MemberVisitor();

        Modifiers modifiers = new Modifiers(this);
        SymbolScope symbolScope = new SymbolScope(symbols);

        modifiers.traverse(typeResolveVisitor, symbolScope);
        modifiers.traverse(memberVisitor, symbolScope);

        ErrorCollector errors = ErrorCollector.create();
        modifiers.validate(symbols, new ValidationScope(symbols, errors));
        errors.throwIfAny();
        return modifiers;
    }

    /**
     * Live list: Modifiers keeps this same list object, so changes made here after build() alter
     * the built node's list but not its already-filled map.
     */
    public List<Modifier> getModifiers() {
        return modifiers;
    }

    /**
     * Shared with the built node in the same way as the modifier list.
     */
    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public Loc getLoc() {
        return loc;
    }

    public ModifiersBuilder setLoc(Loc loc) {
        this.loc = loc;
        return this;
    }

    /**
     * Uses plain modifiers only, OR-ing together each type's opcode; repeated modifiers change
     * nothing, since OR is idempotent. Example: opcodes 1 and 2 give 3, and the public check then
     * clears bit 2, leaving 1.
     */
    public int getJavaModifiers() {
        int javaModifiers = 0;
        for (Modifier modifier : modifiers) {
            javaModifiers |= modifier.getModifierType().getOpcode();
        }
        // public (1) wins over protected (4) and private (2)
        if ((javaModifiers & 1) > 0) {
            javaModifiers &= ~4;
            javaModifiers &= ~2;
        }
        // protected (4) wins over private (2)
        if ((javaModifiers & 4) > 0) {
            javaModifiers &= ~2;
        }
        return javaModifiers;
    }
}
