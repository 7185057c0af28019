/*
 * Launches Html48843 once in Robolectric, taking the navigation page from the page system property
 * when it is set. It then prints the action bar title, the URL the web view last loaded and
 * whether the ad area is visible. Nothing is asserted, so it fails only if the launch itself
 * throws.
 */
package tips.line.guide;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: Robolectric, its host here, launches Html48843 as Android would, with the page
 * of -Dpage when one is given, and this prints what the screen then shows. Not named like a test,
 * so the test run skips it: mvn -q test -Dtest=StartApp -Dpage=/page2.html
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Html48843.class);
		String page = System.getProperty("page");
		if (page != null)
		{
			intent.putExtra("tips.line.guide.NAVIGATION_PAGE", page);
		}
		Html48843 activity = Robolectric.buildActivity(Html48843.class, intent).setup().get();
		WebView webView = activity.findViewById(R.id.webView1);
		// Visible only when the activity's ad decision is on; otherwise AdManager.load has set it
		// to GONE.
		boolean adShown = activity.findViewById(R.id.contentAdLayout).getVisibility() == View.VISIBLE;
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		System.out.println("Page: " + shadowOf(webView).getLastLoadedUrl());
		System.out.println("Ad area shown: " + adShown);
	}
}
