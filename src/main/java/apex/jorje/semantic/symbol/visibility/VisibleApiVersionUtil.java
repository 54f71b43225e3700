/*
 * Decides whether an element carrying the visible-API-version annotation may be used from the code
 * unit being compiled. It compares that unit's applicable version with the annotation's
 * minApiVersion and maxApiVersion parameters, returning an absent Optional when the element is
 * visible and a located SemanticException when it is not.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierOrAnnotation;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Optional;

import java.text.DecimalFormat;

public final class VisibleApiVersionUtil {
  /**
   * Formats with one decimal place, so 40 is shown as "40.0".
   */
  private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#.0");

  /**
   * Checks the minimum before the maximum, so only the first failing bound is reported.
   */
  public static Optional<SemanticException> checkApiVisible(
      SymbolResolver symbols, Loc loc, Modifiers targetModifiers, Member.Type type) {
    ModifierOrAnnotation annotation = targetModifiers.get(AnnotationTypeInfos.VISIBLE_API_VERSION);
    if (annotation == null) {
      return Optional.absent();
    }
    Version version = symbols.types().currentCodeUnit().getApplicableVersion();
    SourceFile sourceFile = symbols.types().currentCodeUnit().getSource();

    // Trusted sources bypass both bounds even when the annotation is present.
    if (sourceFile.isTrusted()) {
      return Optional.absent();
    }
    // check minApiVersion
    AnnotationParameter minApiParameter = annotation.getParameter("minApiVersion");
    if (minApiParameter != null) {
      // This assertion runs only when the JVM has assertions enabled.
      assert type != Member.Type.NONE && type != Member.Type.LOCAL;
      int minApi = minApiParameter.getIntegerValue();
      Version minApiVersion = Version.fromInternal(minApi);
      // The bound is inclusive: a version equal to the minimum is visible.
      if (version.isLessThan(minApiVersion)) {
        return Optional.of(
            new SemanticException(
                loc,
                I18nSupport.getLabel(
                    "not.visible.min.version",
                    type.getNameForMessage(),
                    NUMBER_FORMAT.format(minApiVersion.toExternal()))));
      }
    }
    AnnotationParameter maxApiParameter = annotation.getParameter("maxApiVersion");
    if (maxApiParameter != null) {
      assert type != Member.Type.NONE && type != Member.Type.LOCAL;
      int maxApi = maxApiParameter.getIntegerValue();
      Version maxApiVersion = Version.fromInternal(maxApi);
      // Also inclusive: a version equal to the maximum stays visible.
      if (version.isGreaterThan(maxApiVersion)) {
        return Optional.of(
            new SemanticException(
                loc,
                I18nSupport.getLabel(
                    "not.visible.max.version",
                    type.getNameForMessage(),
                    NUMBER_FORMAT.format(maxApiVersion.toExternal()))));
      }
    }
    // Reached when neither parameter is set or the version lies within both bounds.
    return Optional.absent();
  }
}
