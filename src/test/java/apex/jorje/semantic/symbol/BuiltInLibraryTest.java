/*
 * Looks up built-in methods through a type's own method table at Version.CURRENT and checks what
 * comes back. A static method is found with its return type, and the type arguments of List and
 * Map narrow parameter and return types.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Version;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The built-in library loads, and its methods resolve through the types' own method tables.
 */
public class BuiltInLibraryTest {
    /**
     * Every lookup passes VOID as the signature's return type, and the tests read the real return
     * type from the found MethodInfo, for example String for String.valueOf(Integer).
     */
    private static MethodInfo find(TypeInfo type, String name, boolean isStatic, TypeInfo... args) {
        return type.methods().getApproximate(Version.CURRENT, SignatureFactory.create(name, TypeInfos.VOID, args), isStatic);
    }

    @Test
    public void builtInMethodsResolve() {
        MethodInfo valueOf = find(TypeInfos.STRING, "valueOf", true, TypeInfos.INTEGER);
        assertNotNull(valueOf);
        assertEquals(TypeInfos.STRING, valueOf.getReturnType());

        TypeInfo integers = GenericTypeInfoFactory.createList(TypeInfos.INTEGER);
        assertNotNull(find(integers, "add", false, TypeInfos.INTEGER));
        // Adding a String to List<Integer> finds no method, so the element type argument narrows
        // the parameter.
        assertNull(find(integers, "add", false, TypeInfos.STRING));

        MethodInfo get = find(GenericTypeInfoFactory.createMap(TypeInfos.STRING, TypeInfos.INTEGER), "get", false, TypeInfos.STRING);
        // Map<String, Integer>.get returns Integer, the map's value type argument.
        assertEquals(TypeInfos.INTEGER, get.getReturnType());
    }
}
