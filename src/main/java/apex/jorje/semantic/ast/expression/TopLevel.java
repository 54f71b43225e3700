/*
 * Decides whether a parsed expression may stand alone as a statement; the YES and NO constants
 * carry no logic here. canBeTopLevel dispatches on the kind of expression with a match block, and
 * for prefix and postfix expressions it runs a second match on the operator. Any kind not
 * overridden falls to the default branch and is rejected.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;

public enum TopLevel {
  YES,
  NO;


  /**
   * Returns true if the expression can stand as a statement unto itself.
   */
  public static boolean canBeTopLevel(Expr expr) {
    // The accepted kinds are assignment, prefix or postfix increment and decrement, the four
    // method call forms and object creation. Anything else, such as a bare variable, a literal or
    // a field access, returns false from the default branch.
    return expr.match(
        new Expr.MatchBlockWithDefault<Boolean>() {
          @Override
          public Boolean _case(Expr.AssignmentExpr x) {
            return true;
          }

          @Override
          public Boolean _case(Expr.PrefixExpr x) {
            // Only increment and decrement are accepted among prefix operators. Any other prefix
            // operator, such as the negation in "-x", reaches the default branch and returns
            // false.
            return x.op.match(new PrefixOp.MatchBlockWithDefault<Boolean>() {
              @Override
              public Boolean _case(PrefixOp.PrefixInc x) {
                return true;
              }

              @Override
              public Boolean _case(PrefixOp.PrefixDec x) {
                return true;
              }

              @Override
              protected Boolean _default(PrefixOp x) {
                return false;
              }
            });
          }

          @Override
          public Boolean _case(Expr.PostfixExpr x) {
            // This block has no default branch; both postfix operators it handles, increment and
            // decrement, are accepted.
            return x.op.match(new PostfixOp.MatchBlock<Boolean>() {
              @Override
              public Boolean _case(PostfixOp.PostfixInc x) {
                return true;
              }

              @Override
              public Boolean _case(PostfixOp.PostfixDec x) {
                return true;
              }
            });
          }

          @Override
          public Boolean _case(Expr.MethodCallExpr x) {
            return true;
          }

          @Override
          public Boolean _case(Expr.JavaMethodCallExpr x) {
            return true;
          }

          @Override
          public Boolean _case(Expr.SuperMethodCallExpr x) {
            return true;
          }

          @Override
          public Boolean _case(Expr.ThisMethodCallExpr x) {
            return true;
          }

          @Override
          public Boolean _case(Expr.NewExpr x) {
            return true;
          }

          @Override
          protected Boolean _default(Expr x) {
            return false;
          }
        });
  }
}
