/*
 * Holds the modifiers and annotations attached to one declaration and answers membership queries
 * over their types. The builder hands over the location, the Java access flags and both lists. The
 * constructor maps plain modifiers by type at once, while annotations join the map only when
 * resolve() runs, and the resolved flag guards queries in between. When a type repeats, the map
 * keeps the first entry and the type is recorded as a duplicate. traverse walks the annotations
 * for visitors, validate checks every mapped entry, and emit writes the sorted entries plus source
 * position and developer name through the emitter's annotation visitor.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.AnnotationVisitor;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Modifiers implements AstNode {
    /**
     * Keys that emit writes into the annotation visitor for the developer name and the real source
     * position.
     */
    static final String DEVELOPER_NAME = "developerName";
    static final String LINE = "line";
    static final String COLUMN = "column";

    private final Loc loc;

    /**
     * Access flags computed once by the builder from the plain modifiers; annotations never add to
     * them.
     */
    private final int javaModifiers;
    private final List<Annotation> annotations;

    private final List<Modifier> modifiers;

    /**
     * One entry per type, the first one met; before resolve() it holds only plain modifiers.
     */
    private final Map<ModifierOrAnnotationTypeInfo, ModifierOrAnnotation> all;
    /**
     * Types seen more than once; a type lands here on its second and every later occurrence, while
     * the map keeps the first.
     */
    private final Set<ModifierOrAnnotationTypeInfo> duplicates;

    /**
     * False while there are annotations not yet added to the map; it only ever goes from false to
     * true.
     */
    private boolean resolved;

    Modifiers(ModifiersBuilder builder) {
        this.loc = builder.getLoc();
        this.javaModifiers = builder.getJavaModifiers();
        this.annotations = builder.getAnnotations();
        this.modifiers = builder.getModifiers();
        all = Maps.newHashMap();
        duplicates = Sets.newHashSet();
        // Plain modifiers are mapped right away, so queries about them work before resolve().
        resolve(modifiers);
        // With no annotations the map is already complete after the modifiers pass, so the node
        // starts out resolved.
        resolved = annotations.isEmpty();
    }

    public static ModifiersBuilder builder() {
        return new ModifiersBuilder();
    }

    /**
     * Adds each entry under its type; every entry must already carry a non-null type. Example:
     * PUBLIC, STATIC, PUBLIC maps PUBLIC and STATIC to their first entries and leaves duplicates
     * holding PUBLIC.
     */
    private void resolve(List<? extends ModifierOrAnnotation> modifiers) {
        for (ModifierOrAnnotation modifier : modifiers) {
            assert modifier.getType() != null;
            if (all.containsKey(modifier.getType())) {
                duplicates.add(modifier.getType());
            } else {
                all.put(modifier.getType(), modifier);
            }
        }
    }

    public int getJavaModifiers() {
        return javaModifiers;
    }

    /**
     * Single-type form of all.
     */
    public boolean has(ModifierOrAnnotationTypeInfo modifiers) {
        return all(Arrays.asList(modifiers));
    }

    public boolean all(ModifierOrAnnotationTypeInfo... modifiers) {
        return all(Arrays.asList(modifiers));
    }

    /**
     * True when every given type is mapped, and true for an empty list. The assertion rejects
     * annotation types asked about before resolve().
     */
    public boolean all(List<ModifierOrAnnotationTypeInfo> modifiers) {
        assert assertIsResolvedForInput(modifiers);
        for (ModifierOrAnnotationTypeInfo modifier : modifiers) {
            if (!all.containsKey(modifier)) {
                return false;
            }
        }
        return true;
    }

    public boolean some(ModifierOrAnnotationTypeInfo... modifiers) {
        return some(Arrays.asList(modifiers));
    }

    /**
     * True when at least one given type is mapped, so an empty list yields false, the opposite of
     * all.
     */
    public boolean some(List<ModifierOrAnnotationTypeInfo> modifiers) {
        return !none(modifiers);
    }

    public boolean not(ModifierOrAnnotationTypeInfo modifiers) {
        return none(Arrays.asList(modifiers));
    }

    public boolean none(ModifierOrAnnotationTypeInfo... modifiers) {
        return none(Arrays.asList(modifiers));
    }

    /**
     * True when no given type is mapped, and also true for an empty list.
     */
    public boolean none(List<ModifierOrAnnotationTypeInfo> modifiers) {
        assert assertIsResolvedForInput(modifiers);
        for (ModifierOrAnnotationTypeInfo modifier : modifiers) {
            if (all.containsKey(modifier)) {
                return false;
            }
        }
        return true;
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public boolean isTest() {
        return some(ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST);
    }

    /**
     * Like isTest, but also counts the TEST_SETUP annotation type.
     */
    public boolean isTestOrTestSetup() {
        return some(
            ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST, AnnotationTypeInfos.TEST_SETUP);
    }

    /**
     * Idempotent: later calls find resolved set and skip. Mapping the annotations a second time
     * would find each type already present and mark every one of them as a duplicate.
     */
    public void resolve() {
        if (!resolved) {
            resolve(annotations);
        }
        resolved = true;
    }

    /**
     * Returns a new builder seeded with this node's location and source lists, duplicates
     * included. A node built from it recomputes its access flags and maps its annotations again
     * only after its own resolve().
     */
    public ModifiersBuilder copy() {
        return new ModifiersBuilder().setLoc(this.loc).addModifiers(this.modifiers).addAnnotations(this.annotations);
    }

    @Override
    public String toString() {
        // Prints the map, so before resolve() the output leaves out annotations.
        return MoreObjects.toStringHelper(this)
                .add("loc", loc)
                .add("javaModifiers", javaModifiers)
                .add("allModifiers", all)
                .toString();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // visit decides whether the annotations are walked; visitEnd runs even when they are
        // skipped.
        if (visitor.visit(this, scope)) {
            for (Annotation annotation : annotations) {
                annotation.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Only mapped entries are checked, one per type. So any repeat beyond the first is left
        // out, and before resolve() every annotation is too.
        for (ModifierOrAnnotation annotation : all.values()) {
            annotation.validate(symbols, scope);
        }
        // The node is marked invalid if the scope reports any of its entries invalid.
        if (scope.isInvalid(all.values())) {
            scope.markInvalid(this);
        }
    }

    @Override
    public void emit(final Emitter emitter) {
        assert resolved;
        final AnnotationVisitor.VisitorContext visitor = emitter.getAnnotationVisitor().get();
        // Nothing is written unless some mapped type is visible, a developer name is set, or the
        // location is a real source position.
        if (!needsEmitting(visitor)) {
            return;
        }

        // Sorting by name makes the output order independent of source order; the two source lists
        // are used here, not the map.
        for (final ModifierOrAnnotation modifierOrAnnotation : Ordering.from(ModifierOrAnnotation.NAME_COMPARATOR).sortedCopy(
            Iterables.concat(this.modifiers, this.annotations))) {
            modifierOrAnnotation.emit(emitter);
        }

        final org.objectweb.asm.AnnotationVisitor av = visitor.getAnnotationVisitor();
        // Only a real location contributes line and column; a synthetic one writes nothing.
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                av.visit(LINE, x.line);
                av.visit(COLUMN, x.column);
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {
                // Intentionally blank
            }
        });

        if (visitor.getDeveloperName() != null) {
            av.visit(DEVELOPER_NAME, visitor.getDeveloperName());
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Example: a synthetic location, no developer name and no IS_VISIBLE type give false, and emit
     * then writes nothing.
     */
    private boolean needsEmitting(AnnotationVisitor.VisitorContext visitor) {
        assert resolved;
        return Iterables.find(all.keySet(), ModifierOrAnnotationTypeInfo.IS_VISIBLE, null) != null ||
            visitor.getDeveloperName() != null ||
            loc.match(new Loc.MatchBlock<Boolean>() {
                @Override
                public Boolean _case(Loc.RealLoc x) {
                    return true;
                }

                @Override
                public Boolean _case(Loc.SyntheticLoc x) {
                    return false;
                }
            });
    }

    /**
     * Returns the internal set itself, not a copy.
     */
    public Set<ModifierOrAnnotationTypeInfo> getDuplicates() {
        assert resolved;
        return duplicates;
    }

    /**
     * The map's key set, a live view that reflects later additions.
     */
    public Set<ModifierOrAnnotationTypeInfo> all() {
        assert resolved;
        return all.keySet();
    }

    /**
     * Returns the first entry of that type, or null when absent; plain modifier types may be asked
     * about before resolve().
     */
    public ModifierOrAnnotation get(ModifierOrAnnotationTypeInfo type) {
        assert assertIsResolvedForInput(Collections.singletonList(type));
        return all.get(type);
    }

    /**
     * Meant to run inside assert, so it only executes with assertions enabled. Before resolve() it
     * returns false as soon as any requested type is a StandardAnnotationTypeInfo, because those
     * are not mapped yet; plain ModifierTypeInfo inputs pass.
     */
    private boolean assertIsResolvedForInput(List<ModifierOrAnnotationTypeInfo> modifiers) {
        if (resolved) {
            return true;
        }
        for (ModifierOrAnnotationTypeInfo modifier : modifiers) {
            final boolean needsResolving = modifier.accept(new ModifierOrAnnotationVisitor<Boolean>() {
                @Override
                public Boolean visit(StandardAnnotationTypeInfo type) {
                    return true;
                }

                @Override
                public Boolean visit(ModifierTypeInfo type) {
                    return false;
                }
            });
            if (needsResolving) {
                return false;
            }
        }
        return true;
    }
}
