/*
 * JVM internal-name prefixes, slash-separated, for runtime packages; every derived constant
 * extends BUILT_IN, while BUILT_IN_SPI starts a separate root.
 */
package apex.jorje.semantic.bcl;

public class PackageConstants {
  public static final String BUILT_IN = "com/salesforce/api/";
  public static final String JAVA_BINDING_PACKAGE = BUILT_IN + "interop/";
  public static final String EXCEPTION_PACKAGE = BUILT_IN + "exception/";
  /**
   * Composed from two prefixes, giving "com/salesforce/api/interop/apex/bcl/".
   */
  public static final String BCL_PACKAGE = JAVA_BINDING_PACKAGE + "apex/bcl/";
  public static final String BUILT_IN_FAST = BUILT_IN + "fast/";
  public static final String BUILT_IN_SPI = "com/salesforce/spi/";

  private PackageConstants() {}
}
