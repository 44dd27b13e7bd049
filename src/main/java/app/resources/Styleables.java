package app.resources;

/**
 * Holds {@code styleable} resource values.
 */
public abstract class Styleables {

  public static int packageStyleable = 1;

  /**
   * Attribute ids of a styleable.
   */
  public static int[] styleableAttrs = new int[] {
    2130968764,
    2130969086,
    2130969087
  };

  /**
   * Attribute ids of another styleable.
   */
  public static int[] styleableThemeAttrs = new int[] {
    2130968715,
    2130968822,
    2130969454
  };


  /**
   * With no initializer this holds 0 until some code assigns it.
   */
  public static int styleable;

}
