/*
 * Holds five integer ids in non-final public static fields.
 */
package app.resources;

public abstract class Drawables {

  public static int firstDrawable = 2131230840;

  /**
   * One above firstDrawable; the later steps are five, four and five.
   */
  public static int secondDrawable = 2131230841;

  public static int thirdDrawable = 2131230846;

  public static int fourthDrawable = 2131230850;

  public static int fifthDrawable = 2131230855;


}
