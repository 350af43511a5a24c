package app.res;

/**
 * Fixed view id kept as a plain int constant.
 */
public final class ViewRes {
	public static final int viewId = 2131296260;
}
