package app.res;

/**
 * Holds three consecutive fixed resource ids as compile-time constants.
 */
public final class LayoutRes {
	public static final int firstId = 2131361865;
	public static final int secondId = 2131361866;
	public static final int thirdId = 2131361867;
}
