/*
 * Holds three int constants, each set once in a static initializer when the class is initialized.
 */
package app.res2;

public final class TripleResourceIds
{
  public static final int firstId;
  public static final int secondId;
  public static final int thirdId;

  static
  {
    firstId = 2131623940;
    secondId = 2131624176;
    thirdId = 2131624188;
  }
}
