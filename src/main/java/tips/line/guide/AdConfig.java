/*
 * Holds the ad placement kinds that AdManager.load takes; DEFAULT is the only one.
 */
package tips.line.guide;

public final class AdConfig
{
	public enum AdPlacement
	{
		DEFAULT
	}
}
