/*
 * Holds two int constants that are set once in a static initializer.
 */
package app.res2;

public final class PairResourceIds
{
  public static final int firstId;
  public static final int secondId;

  static
  {
    firstId = 2130968576;
    secondId = 2130968579;
  }
}
