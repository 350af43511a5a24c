package app.res;

/**
 * Holds one fixed resource id as a compile-time constant.
 */
public final class MiscRes {
	public static final int resId = 2131558477;
}
