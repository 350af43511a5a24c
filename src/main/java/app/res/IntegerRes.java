package app.res;

/**
 * Fixed integer resource id kept as a plain int constant.
 */
public final class IntegerRes {
	/**
	 * This is a literal, so it does not follow regenerated resource ids.
	 */
	public static final int statusBarNotificationInfoMaxnum = 2131296260;
}
