/*
 * Runs a semantic pass that builds each user class's virtual method table, checks that concrete
 * classes implement their interfaces' methods, and asks bridge-method nodes to create their
 * methods. Overriding defaultVisit to return true makes every hook it does not override also
 * answer true. The explicit true returns on the anonymous class, interface and trigger hooks match
 * that answer. Errors from VirtualTableFactory.create go into a type-keyed multimap that lasts as
 * long as this visitor, and the UserClass hook hands the list stored under its own type to the
 * node's errors.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.compilation.VirtualTableFactory;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

public class BridgeVisitor extends AstVisitor<SymbolScope> {

    /**
     * Accumulates entries across every class this instance visits. ArrayListMultimap.get returns
     * an empty list rather than null for a type with no entries, so the UserClass hook needs no
     * null check.
     */
    private final ListMultimap<TypeInfo, CompilationException> errors = ArrayListMultimap.create();

    @Override
    public boolean defaultVisit() {
        return true;
    }

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        VirtualTableFactory.create(errors, node.getType(), scope.getSymbols());
        // The list for this class's type is passed to the node's error collection right after the
        // table is built, before the interface checks below add their own SemanticExceptions.
        node.getErrors().add(errors.get(node.getType()));

        // Abstract classes skip the whole interface check, so they get no missing, not-visible or
        // deprecated errors and no setMethodInterface link is made for them.
        if (!node.getType().getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
            // Check for missing/invalid interface implementations
            for (TypeInfo iface : node.getType().parents().allInterfaces()) {
                // Each non-constructor method of each interface is checked. A signature declared
                // by two interfaces is therefore checked, and can be reported, once per interface.
                for (MethodInfo interfaceMethod : iface.methods().notConstructors()) {
                    // Matching is by the interface method's signature among the class's virtual
                    // methods, resolved against the current code unit's applicable version.
                    MethodInfo implMethod = node.getType().getCodeUnitDetails().virtualMethods().getApproximate(
                            scope.getSymbols().types().currentCodeUnit().getApplicableVersion(),
                            interfaceMethod.getSignature(), false);
                    if (implMethod == null) {
                        // If we are here, has to be because non-abstract class
                        // declared to implement interface but corresponding
                        // interface methods not found
                        node.getErrors().add(new SemanticException(
                                node, I18nSupport.getLabel(
                                        "interface.implementation.missing.method",
                                        node.getType(),
                                        interfaceMethod.getSignature())));
                    } else {
                        // An implementation must carry global or public. Any other modifier set
                        // adds a not-visible error naming the interface, but the method is still
                        // linked below.
                        if (implMethod.getModifiers().none(ModifierTypeInfos.GLOBAL,
                                ModifierTypeInfos.PUBLIC)) {
                            node.getErrors().add(new SemanticException(
                                    node, I18nSupport.getLabel(
                                            "interface.implementation.method.not.visible",
                                            node.getType(),
                                            interfaceMethod.getSignature(),
                                            iface)));
                        }

                        // The deprecation check is independent of the visibility check, so one
                        // implementing method can produce two errors.
                        if (implMethod.getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
                            node.getErrors().add(new SemanticException(node, I18nSupport.getLabel(
                                    "interface.implementation.method.deprecated",
                                    interfaceMethod.getSignature())));
                        }

                        // The link is set whenever a match was found, even if errors were added
                        // just above.
                        implMethod.setMethodInterface(interfaceMethod);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        return true;
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        return true;
    }

    @Override
    public boolean visit(BridgeMethodCreator node, SymbolScope scope) {
        // Method creation uses the symbol table taken from the scope. Returning true matches every
        // other hook in this visitor.
        node.createMethods(scope.getSymbols());
        return true;
    }

}
