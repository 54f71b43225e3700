/*
 * Holds the compile-time symbol for one type: its TypeInfo, a scoped table of local variables,
 * nested symbols for inner types, and the set of declared methods. Inner symbols are keyed by the
 * inner type's bytecode name. Methods are matched by name plus an exact, ordered list of parameter
 * types, which lets addMethod reject duplicate overloads.
 */
package apex.jorje.semantic.symbol;

import apex.jorje.semantic.exception.CompilationException;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Symbol {

  private final TypeInfo type;
  private final VariableTable variables;
  private final Map<String, Symbol> symbols;
  private final Set<MethodInfo> methods;

  public Symbol(TypeInfo type) {
    this.type = type;
    this.variables = new VariableTableImpl();
    this.symbols = Maps.newHashMap();
    this.methods = Sets.newHashSet();
  }

  public TypeInfo getType() {
    return type;
  }

  public Symbol getInnerSymbol(TypeInfo type) {
    // Returns null when no inner symbol was added under that bytecode name.
    return symbols.get(type.getByteCodeName());
  }

  public Symbol addInnerSymbol(TypeInfo type) {
    Symbol newSymbol = new Symbol(type);
    // A second type with the same bytecode name replaces the earlier symbol and everything it
    // held.
    symbols.put(type.getByteCodeName(), newSymbol);
    return newSymbol;
  }

  public void addMethod(MethodInfo method) {

    // Reuses getMethod, so a clash means the same name, compared case-sensitively, and the same
    // parameter types in order; return types are not compared.
    if (getMethod(method.getName().value, method.getTypes()) != null) {
      throw new CompilationException(method.getName().loc, "duplicate method.");
    }

    methods.add(method);
  }

  /**
   * Linear scan of all methods; foo(INTEGER) and foo(LONG) are distinct, and an empty list matches
   * only a zero-parameter foo.
   */
  public MethodInfo getMethod(String name, List<TypeInfo> types) {
    methodloop:
    for (MethodInfo method : methods) {
      if (!method.getName().value.equals(name)) {
        continue;
      }
      if (types.size() != method.getTypes().size()) {
        continue;
      }

      for (int i = 0; i < types.size(); i++) {
        if (!types.get(i).equals(method.getTypes().get(i))) {
          // A mismatch at any position drops this candidate and moves the outer loop on to the
          // next method.
          continue methodloop;
        }
      }

      return method;
    }
    return null;
  }

  public VariableTable getVariableTable() {
    return variables;
  }
}
