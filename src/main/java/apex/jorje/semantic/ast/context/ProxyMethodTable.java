/*
 * Creates and writes private static bridge methods that forward a call to a target method, but
 * only while proxy mode is switched on. get returns a new proxy only when setProxy(true) has been
 * called and the target's Generated value is marked as proxied; otherwise it returns null. create
 * builds the proxy's signature, records it under the emitter's current type and returns it. emit
 * later writes a body for every pair recorded under the emitter's current type. That body loads
 * all arguments, calls the target inside an inherited-sharing system-mode block, and returns the
 * result if there is one. The current type must therefore be the same when proxies are created and
 * when emit runs.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.member.MethodEmit;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.ParameterFactory;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;

import java.util.List;

import javax.xml.ws.Holder;

import org.objectweb.asm.Opcodes;

public class ProxyMethodTable {
    /**
     * MethodStack's calculator also uses this prefix to recognise these proxies in anonymous
     * units.
     */
    static final String NAME_PREFIX = "__sfdc__proxy_";
    static final Modifiers MODIFIERS = Modifiers.builder().addModifiers(
        ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
        ModifierTypeInfos.STATIC,
        ModifierTypeInfos.PRIVATE,
        ModifierTypeInfos.BRIDGE).build();

    private final Multimap<TypeInfo, ProxyPair> proxies;
    private final Emitter emitter;
    private boolean proxy;

    public ProxyMethodTable(final Emitter emitter) {
        this.emitter = emitter;
        proxies = ArrayListMultimap.create();
        proxy = false;
    }

    public MethodInfo get(final Loc loc, final MethodInfo method) {
        // A null result means no proxy is used. Every qualifying call creates a new proxy, so two
        // calls for the same method yield two proxies.
        return proxy && method.getGenerated().isProxied ? create(loc, method) : null;
    }

    int parameterSize(final MethodInfo method) {
        // Counts argument slots, with instance methods gaining one for the receiver. For example,
        // an instance method with two parameters gives 3, and a static one gives 2.
        return method.getParameters().size() + (method.getModifiers().has(ModifierTypeInfos.STATIC) ? 0 : 1);
    }

    MethodInfo create(final Loc loc, final MethodInfo method) {
        final TypeInfo type = emitter.getType();
        final ImmutableList.Builder<Parameter> builder = ImmutableList.builder();

        // The proxy is static, so an instance target's receiver becomes an explicit first
        // parameter typed as the target's defining type.
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            builder.add(ParameterFactory.create(method.getDefiningType()));
        }

        builder.addAll(method.getParameters());
        final List<Parameter> parameters = ParameterFactory.removeNames(builder.build());
        // The count of proxies already recorded for this type, read before the put below. The
        // first proxy of a type is therefore named with suffix 0, the next with suffix 1, and so
        // on.
        final int index = proxies.get(type).size();

        final MethodInfo proxy = StandardMethodInfo.builder()
            .setDefiningType(type)
            .setParameters(parameters)
            .setReturnType(method.getReturnType())
            .setName(Identifier._Identifier(loc, NAME_PREFIX + index))
            .setModifiers(MODIFIERS)
            .setGenerated(Generated.ANONYMOUS)
            .build();

        proxies.put(type, new ProxyPair(method, proxy));

        return proxy;
    }

    public void emit() {
        final TypeInfo type = emitter.getType();

        for (final ProxyPair pair : proxies.get(type)) {
            final Emit move = new Emit() {
                @Override
                public void emit(final Emitter emitter) {
                    // Registers one local per argument with the innermost method context before
                    // the result temporary is added in the body.
                    for (int i = 0; i < parameterSize(pair.proxy); i++) {
                        emitter.getMethodStack().peek().getLocalVariables().add();
                    }

                    // A Holder carries the result slot out of the inner Emit, because a local
                    // captured by an anonymous class cannot be reassigned.
                    final Holder<Integer> retValue = new Holder<>();
                    final Emit body = new Emit() {
                        @Override
                        public void emit(final Emitter emitter) {
                            for (int i = 0; i < parameterSize(pair.proxy); i++) {
                                // Loads slots 0 to n-1 in order, which matches the proxy's
                                // parameter list with the receiver first.
                                emitter.emitVar(pair.proxy.getLoc(), Opcodes.ALOAD, i);
                            }

                            emitter.emit(pair.proxy.getLoc(), pair.method.getAsmMethod());

                            if (pair.proxy.hasReturnValue()) {
                                // The result is stored inside the system-mode body, and it is
                                // loaded and returned only after that block's code is written.
                                retValue.value = emitter.getMethodStack().peek().getLocalVariables().add();
                                emitter.emitVar(pair.proxy.getLoc(), Opcodes.ASTORE, retValue.value);
                            }
                        }
                    };

                    SystemModeEmit.builder().setType(SharingType.INHERIT).setBody(body).build().emit(emitter);

                    if (pair.proxy.hasReturnValue()) {
                        // retValue is filled only by the body emit, which has run by now through
                        // SystemModeEmit.
                        assert (retValue.value != null);
                        emitter.emitVar(pair.proxy.getLoc(), Opcodes.ALOAD, retValue.value);
                        emitter.emit(pair.proxy.getLoc(), Opcodes.ARETURN);
                    } else {
                        emitter.emit(pair.proxy.getLoc(), Opcodes.RETURN);
                    }
                }
            };

            // MethodEmit receives the proxy's signature and the move emit that writes its
            // instructions.
            new MethodEmit(pair.proxy, move).emit(emitter);
        }
    }

    public void setProxy(final boolean proxy) {
        this.proxy = proxy;
    }

    private static class ProxyPair {
        final MethodInfo method;
        final MethodInfo proxy;
        
        public ProxyPair(final MethodInfo method, final MethodInfo proxy) {
            this.method = method;
            this.proxy = proxy;
        }
    }
}
