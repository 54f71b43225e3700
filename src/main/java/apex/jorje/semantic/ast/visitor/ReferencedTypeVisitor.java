/*
 * Maps a type to the external types it names, for both sides of each dependency check. An SObject
 * type yields itself. A standard type yields itself only when it has code unit details. List, set
 * and map generics yield the recursive expansion of each type argument. Other types yield nothing.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

class ReferencedTypeVisitor extends TypeInfoVisitor.Default<List<TypeInfo>> {
    @Override
    protected List<TypeInfo> _default(TypeInfo type) {
        return Collections.emptyList();
    }

    @Override
    public List<TypeInfo> visit(StandardTypeInfo type) {
        return type.getCodeUnitDetails() != null ?
                Collections.singletonList(type) :
                Collections.emptyList();
    }

    @Override
    public List<TypeInfo> visit(GenericTypeInfo type) {
        List<TypeInfo> referredTypes = Lists.newArrayList();
        switch (type.getBasicType()) {
            case LIST:
            case SET:
            case MAP:
                for (TypeInfo typeInfo : type.getTypeArguments()) {
                    referredTypes.addAll(typeInfo.accept(this));
                }
                return referredTypes;
            // Counts only when the root unreified type has code unit details not marked trusted;
            // it then yields that root followed by each argument's expansion, so one SObject
            // argument gives two types.
            case APEX_OBJECT:
                TypeInfo rootUnReifiedType = type.getRootUnreifiedType();
                if (rootUnReifiedType.getCodeUnitDetails() != null && !rootUnReifiedType.getCodeUnitDetails().isTrusted()) {
                    referredTypes.add(rootUnReifiedType);
                    for (TypeInfo argumentTypeInfo : type.getTypeArguments()) {
                        referredTypes.addAll(argumentTypeInfo.accept(this));
                    }
                    return referredTypes;
                }
                return Collections.emptyList();
            default:
                return Collections.emptyList();
        }
    }

    @Override
    public List<TypeInfo> visit(SObjectTypeInfo type) {
        return Collections.singletonList(type);
    }
}
