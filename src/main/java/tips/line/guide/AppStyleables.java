package tips.line.guide;

public final class AppStyleables
{
	public static final class StyleableAttributes
	{
		public static final int[] ScrimInsetsFrameLayout = R.styleable.ScrimInsetsFrameLayout;
	}
}
