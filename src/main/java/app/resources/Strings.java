/*
 * Holds seventeen integer ids in public static fields. None is final, so any class can reassign
 * one, and later reads see the new value.
 */
package app.resources;

public abstract class Strings {

  public static int stringId01 = 2131820654;

  public static int stringId02 = 2131820655;

  public static int stringId03 = 2131820656;

  public static int stringId04 = 2131820657;

  public static int stringId05 = 2131820658;

  public static int stringId06 = 2131820659;

  public static int stringId07 = 2131820660;

  public static int stringId08 = 2131820661;

  /**
   * Two above stringId08, so one integer is skipped here; every other neighbouring pair differs by
   * exactly one.
   */
  public static int stringId09 = 2131820663;

  public static int stringId10 = 2131820664;

  public static int stringId11 = 2131820665;

  public static int stringId12 = 2131820666;

  public static int stringId13 = 2131820667;

  public static int stringId14 = 2131820668;

  public static int stringId15 = 2131820669;

  public static int stringId16 = 2131820670;

  public static int stringId17 = 2131820671;


}
