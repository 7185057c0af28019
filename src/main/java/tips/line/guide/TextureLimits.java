/*
 * Static and mutable, so every view and test shares one pair; both start at 0.
 */
package tips.line.guide;

/**
 * The hardware canvas's maximum bitmap size, as the MaxTextureSize views record it.
 */
public final class TextureLimits
{
	public static int maxWidth;
	public static int maxHeight;
}
