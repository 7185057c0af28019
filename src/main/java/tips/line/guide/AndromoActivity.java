/*
 * Base activity that fixes the order of screen setup: onCreate runs the platform's creation and
 * then the subclass's initContentView. Subclasses also answer which class names, type name and ad
 * setting apply.
 */
package tips.line.guide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the content view right after creation, so subclasses find
 * their views after super.onCreate.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
	/**
	 * A value computed once; initialized tells whether value is set yet.
	 */
	static class CacheHolder
	{
		/**
		 * Starts false, so a new holder forgets any earlier value; the tests rely on this.
		 */
		boolean initialized;
		boolean value;
	}

	public abstract String[] getActivityClassNames();

	protected abstract String getActivityTypeName();

	protected abstract boolean isAdEnabled();

	protected abstract void initContentView();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initContentView();
	}
}
