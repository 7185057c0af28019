/*
 * Plain int constants from 0 to 3 rather than an enum, so getPhase returns a bare int.
 */
package tips.line.guide;

/**
 * Phases of an interstitial ad, as InterstitialHelperBase.getPhase reports them.
 */
public final class InterstitialState
{
	public static final int IDLE = 0;
	public static final int LOADING = 1;
	public static final int LOADED = 2;
	public static final int SHOWING = 3;
}
