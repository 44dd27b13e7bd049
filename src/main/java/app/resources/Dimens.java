/*
 * Holds three integer ids, five apart, in reassignable public static fields.
 */
package app.resources;

public abstract class Dimens {

  public static int firstDimen = 2131099735;

  public static int secondDimen = 2131099740;

  public static int thirdDimen = 2131099745;


}
