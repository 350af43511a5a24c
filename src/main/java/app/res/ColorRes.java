package app.res;

/**
 * Holds one fixed resource id as a compile-time constant.
 */
public final class ColorRes {
	/**
	 * Inlined into callers at compile time, so changing it means recompiling them.
	 */
	public static final int colorId = 2131034256;
}
