/*
 * Holds one int constant that is set once in a static initializer.
 */
package app.res2;

public final class SingleResourceIds
{
  public static final int firstId;

  static
  {
    firstId = 2131558402;
  }
}
