/*
 * Robolectric tests for the Html48843 web screen. They cover which asset page it opens and how its
 * WebViewClient routes links to the web view, this app or other apps. They also cover how
 * downloads, geolocation and database quota requests are answered, the refresh and back keys, and
 * when the ad area is filled. The activity is driven through ActivityController and the web view
 * is read through its shadow, which records loaded URLs, history and call counts instead of
 * rendering. The ad decision lives in a static field, so the ad tests reset it through
 * forgetAdDecision.
 */
package tips.line.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Html48843Test
{
	/**
	 * The page opened when no navigation extra is given and whenever the given page is refused.
	 */
	private static final String INDEX = "file:///android_asset/Html48843/index.html";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);

	/**
	 * setup runs the activity through create, start and resume; a null page leaves the extra out,
	 * so the default applies.
	 */
	private static ActivityController<Html48843> launch(String page)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Html48843.class);
		if (page != null)
		{
			intent.putExtra("tips.line.guide.NAVIGATION_PAGE", page);
		}
		return Robolectric.buildActivity(Html48843.class, intent).setup();
	}

	private static ShadowWebView webOf(Activity activity)
	{
		return shadowOf((WebView) activity.findViewById(R.id.webView1));
	}

	/** Lets a web URL resolve to an app activity, as a browser or an in-app viewer would. */
	private void addViewer(String packageName)
	{
		// Registers an activity with a VIEW filter for https in the named package. With this app's
		// package it satisfies a package-limited lookup such as tryOpenInApp's; with another
		// package it matches only intents open to any app.
		ComponentName viewer = new ComponentName(packageName, packageName + ".Viewer");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	@Test
	public void opensTheDefaultContent()
	{
		Html48843 activity = launch(null).get();
		assertEquals(activity.getString(R.string.Html48843_activity_title), activity.getSupportActionBar().getTitle());
		assertEquals(INDEX, webOf(activity).getLastLoadedUrl());
		WebSettings settings = activity._webView.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getDomStorageEnabled());
		assertTrue(settings.getDatabaseEnabled());
		// Zoom works by gesture: the built-in controls are on but not displayed.
		assertTrue(settings.getBuiltInZoomControls() && settings.supportZoom() && settings.getUseWideViewPort() && settings.getLoadWithOverviewMode());
		assertFalse(settings.getDisplayZoomControls());
	}

	@Test
	public void opensTheGivenArchivePageAndRefusesOthers()
	{
		// A valid page is appended to the index's asset folder.
		assertEquals("file:///android_asset/Html48843/page2.html", webOf(launch("/page2.html").get()).getLastLoadedUrl());
		// An empty page, one with .. in its path and one with a backslash all fall back to the
		// index.
		assertEquals(INDEX, webOf(launch("").get()).getLastLoadedUrl());
		assertEquals(INDEX, webOf(launch("/../secret.html").get()).getLastLoadedUrl());
		assertEquals(INDEX, webOf(launch("/a\\b.html").get()).getLastLoadedUrl());
	}

	@Test
	public void recreatedActivityRestoresTheHistory()
	{
		ActivityController<Html48843> controller = launch(null);
		webOf(controller.get()).pushEntryToHistory(INDEX);
		webOf(controller.get()).pushEntryToHistory("file:///android_asset/Html48843/page2.html");
		// recreate destroys and rebuilds the activity with its saved state, so the new web view's
		// page and back entry come from that state.
		controller.recreate();
		WebView webView = controller.get()._webView;
		assertEquals("file:///android_asset/Html48843/page2.html", webView.getOriginalUrl());
		assertTrue(webView.canGoBack());
	}

	@Test
	public void refreshReloadsAndShowsProgressWhileLoading()
	{
		Html48843 activity = launch(null).get();
		WebViewClient client = webOf(activity).getWebViewClient();
		// clickMenuItem returns true when the activity handles the item, here by reloading once.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
		assertEquals(1, webOf(activity).getReloadInvocations());

		client.onPageStarted(activity._webView, INDEX, null);
		// While a page loads, the refresh item carries a progress action view.
		assertNotNull(MenuItemCompat.getActionView(activity._refreshItem));
		// A menu created during the load shows the progress view too.
		activity.supportInvalidateOptionsMenu();
		// The menu is rebuilt from the main looper, so idling it runs the rebuild before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(MenuItemCompat.getActionView(activity._refreshItem));

		client.onPageFinished(activity._webView, INDEX);
		// Finishing the load removes the progress view again.
		assertNull(MenuItemCompat.getActionView(activity._refreshItem));
	}

	@Test
	public void backKeyGoesBackInTheWebViewElseLeaves()
	{
		Html48843 activity = launch(null).get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two history entries give the web view one step back.
		webOf(activity).pushEntryToHistory(INDEX);
		webOf(activity).pushEntryToHistory("file:///android_asset/Html48843/page2.html");
		// The key is handled by going back one entry.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, webOf(activity).getGoBackInvocations());
		assertEquals(INDEX, activity._webView.getOriginalUrl());

		// Now at the first entry, a full press and release reaches the activity, which finishes
		// without another goBack.
		activity.dispatchKeyEvent(back);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, webOf(activity).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webLinksOpenInTheAppWhenOneResolvesElseInTheWebView()
	{
		Html48843 activity = launch(null).get();
		WebViewClient client = webOf(activity).getWebViewClient();
		// No activity of this app takes the link yet, so it loads in the web view and nothing is
		// started.
		assertTrue(client.shouldOverrideUrlLoading(activity._webView, "https://example.com/a"));
		assertEquals("https://example.com/a", webOf(activity).getLastLoadedUrl());
		assertNull(shadowApp.getNextStartedActivity());

		// From here, this app's own package resolves https links.
		addViewer(app.getPackageName());
		assertTrue(client.shouldOverrideUrlLoading(activity._webView, "https://example.com/b"));
		Intent started = shadowApp.getNextStartedActivity();
		// The started intent is limited to this app, and the web view keeps its earlier page.
		assertEquals(app.getPackageName(), started.getPackage());
		assertEquals(Uri.parse("https://example.com/b"), started.getData());
		assertEquals("https://example.com/a", webOf(activity).getLastLoadedUrl());
	}

	@Test
	public void appLinksGoToOtherAppsOrFallBack()
	{
		Html48843 activity = launch(null).get();
		WebViewClient client = webOf(activity).getWebViewClient();
		// tel links become dial intents, and mailto and vnd.youtube links become view intents with
		// the same URI; none of them loads in the web view, which stays on the index.
		assertTrue(client.shouldOverrideUrlLoading(activity._webView, "tel:123"));
		assertEquals(Intent.ACTION_DIAL, shadowApp.getNextStartedActivity().getAction());
		assertTrue(client.shouldOverrideUrlLoading(activity._webView, "mailto:a@example.com"));
		assertEquals(Uri.parse("mailto:a@example.com"), shadowApp.getNextStartedActivity().getData());
		assertTrue(client.shouldOverrideUrlLoading(activity._webView, "vnd.youtube:abc"));
		assertEquals(Uri.parse("vnd.youtube:abc"), shadowApp.getNextStartedActivity().getData());
		assertEquals(INDEX, webOf(activity).getLastLoadedUrl());

		// Nothing resolves any intent from here on.
		shadowApp.checkActivities(true);
		// checkActivities makes startActivity throw when no activity resolves, so each link below
		// takes its fallback: a toast for tel, and the web view for geo and vnd.youtube.
		assertTrue(client.shouldOverrideUrlLoading(activity._webView, "tel:123"));
		assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
		assertTrue(client.shouldOverrideUrlLoading(activity._webView, "geo:1,2"));
		assertEquals("geo:1,2", webOf(activity).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(activity._webView, "vnd.youtube:abc"));
		assertEquals("vnd.youtube:abc", webOf(activity).getLastLoadedUrl());
		// None of the fallbacks started anything.
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void blankReloadsTheLastUrlAndWebkitAssetsStayWithTheWebView()
	{
		Html48843 activity = launch(null).get();
		WebViewClient client = webOf(activity).getWebViewClient();
		// Going through the client makes this the URL that about:blank later reloads; the direct
		// loadUrl next does not replace it.
		client.shouldOverrideUrlLoading(activity._webView, "file:///android_asset/Html48843/page2.html");
		activity._webView.loadUrl(INDEX);
		assertTrue(client.shouldOverrideUrlLoading(activity._webView, "about:blank"));
		assertEquals("file:///android_asset/Html48843/page2.html", webOf(activity).getLastLoadedUrl());
		// False: webkit asset URLs are left for the web view to load itself.
		assertFalse(client.shouldOverrideUrlLoading(activity._webView, "file:///android_asset/webkit/"));
	}

	@Test
	public void downloadsGoToAViewerElseOpenExternally()
	{
		Html48843 activity = launch(null).get();
		// The listener first tries a view intent carrying both the URL and the MIME type.
		webOf(activity).getDownloadListener().onDownloadStart("https://example.com/f.pdf", "ua", "", "application/pdf", 10);
		Intent started = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://example.com/f.pdf"), started.getData());
		assertEquals("application/pdf", started.getType());

		// A browser takes the URL but no app takes its MIME type.
		addViewer("org.example.browser");
		// With resolution checked, the typed intent fails and the URL goes out alone with
		// FLAG_ACTIVITY_NEW_TASK, the same shape UrlUtils.openExternal builds.
		shadowApp.checkActivities(true);
		webOf(activity).getDownloadListener().onDownloadStart("https://example.com/f.pdf", "ua", "", "application/pdf", 10);
		started = shadowApp.getNextStartedActivity();
		assertNull(started.getType());
		assertEquals(Uri.parse("https://example.com/f.pdf"), started.getData());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void locationIsDeniedAndDatabaseQuotaDoubled()
	{
		Html48843 activity = launch(null).get();
		final Object[] location = new Object[3];
		// The lambda records the callback's answer for the origin.
		webOf(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) ->
		{
			location[0] = origin;
			location[1] = allow;
			location[2] = retain;
		});
		assertEquals("https://example.com", location[0]);
		// Location is refused, and the refusal is not kept for the origin.
		assertEquals(false, location[1]);
		assertEquals(false, location[2]);

		final long[] quota = new long[1];
		// The arguments are quota 0, estimated size 5,000,000 and total quota 0.
		webOf(activity).getWebChromeClient().onExceededDatabaseQuota("https://example.com", "db", 0, 5000000, 0, newQuota -> quota[0] = newQuota);
		// The new quota is twice the estimated size, 2 × 5,000,000.
		assertEquals(10000000, quota[0]);
	}

	@Test
	public void webViewPausesAndResumesWithTheActivity()
	{
		ActivityController<Html48843> controller = launch(null);
		// setup resumed the activity, which resumed the web view.
		assertTrue(webOf(controller.get()).wasOnResumeCalled());
		assertFalse(webOf(controller.get()).wasOnPauseCalled());
		controller.pause();
		assertTrue(webOf(controller.get()).wasOnPauseCalled());
	}

	/** Html48843 computes its ad decision once per process; this makes it anew. */
	static void forgetAdDecision() throws Exception
	{
		// _cache is static, so it is set with a null target; a fresh CacheHolder has initialized
		// false.
		Field cache = Html48843.class.getDeclaredField("_cache");
		cache.setAccessible(true);
		cache.set(null, new AndromoActivity.CacheHolder());
	}

	/** Starts Html48843 embedded in an owner, which turns its ads on. */
	static Html48843 launchOwned() throws Exception
	{
		// Reset first, so this instance decides with its owner present.
		forgetAdDecision();
		ActivityController<Html48843> owned = Robolectric.buildActivity(Html48843.class);
		// The parent is set before setup, so onCreate already sees it through getParent, which
		// ActivityHelper.getOwner reads.
		shadowOf(owned.get()).setParent(Robolectric.buildActivity(Activity.class).get());
		return owned.setup().get();
	}

	@Test
	public void adAreaIsFilledOnlyWhenAdsAreOnAndTheDecisionIsKept() throws Exception
	{
		forgetAdDecision();
		LinearLayout plain = launch(null).get().findViewById(R.id.contentAdLayout);
		// Without an owner the layout is hidden and no banner is added.
		assertEquals(View.GONE, plain.getVisibility());
		assertEquals(0, plain.getChildCount());

		LinearLayout ads = launchOwned().findViewById(R.id.contentAdLayout);
		assertEquals(View.VISIBLE, ads.getVisibility());
		// The banner loaded once on placement; refresh loads it again.
		assertEquals("Ad 1", ((AdBanner) ads.getChildAt(0)).getText().toString());
		AdManager.refresh();
		assertEquals("Ad 2", ((AdBanner) ads.getChildAt(0)).getText().toString());

		// Kept: a later instance with no owner still shows ads.
		assertEquals(View.VISIBLE, launch(null).get().findViewById(R.id.contentAdLayout).getVisibility());
		// The static decision is reset again, so later tests start with no cached value.
		forgetAdDecision();
	}
}
