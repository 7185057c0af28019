/*
 * Hosts one WebView that shows bundled HTML pages, and wires lifecycle events, the refresh menu
 * item, back navigation, downloads, geolocation permission and link routing around it. onCreate
 * configures the view and picks the start page: a NAVIGATION_PAGE extra appended to the asset
 * prefix if isAssetPage accepts it, otherwise the saved state, otherwise the content URL from a
 * string resource. HtmlWebViewClient sets the shared _loading flag on page start and clears it on
 * page finish, and onCreateOptionsMenu and showLoadingIndicator read it to swap the refresh item
 * for a progress view. HtmlChromeClient keeps a pending geolocation callback and origin in fields,
 * and onRequestPermissionsResult answers and clears them under request code 1.
 */
package tips.line.guide;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html48843 extends AndromoActivity
{
	/**
	 * Static, so every instance shares the ad-enabled decision that isAdEnabled computes the first
	 * time it runs.
	 */
	private static AndromoActivity.CacheHolder _cache = new AndromoActivity.CacheHolder();
	
	/**
	 * Position of this class in the activity_000_classes array. It stays -1 until onCreate
	 * resolves it, and stays -1 if no entry matches.
	 */
	int _activityIndex = -1;

	WebView _webView;
	private int _lastIndex = -1;
	/**
	 * When true, shouldOverrideUrlLoading sends non-asset links to an external app instead of
	 * loading them in this WebView.
	 */
	private boolean _openExternally = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so a menu created in the middle of a
	 * load still shows the progress view.
	 */
	private boolean _loading = false;
	MenuItem _refreshItem;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the prompt handling in
	 * HtmlChromeClient. When it is false, every origin is denied location.
	 */
	private boolean _geolocationEnabled = false;
	/**
	 * Drives all five zoom and viewport settings in onCreate together.
	 */
	private boolean _zoomEnabled = true;

	/**
	 * Pending geolocation answer, held from the permission request until
	 * onRequestPermissionsResult invokes it and clears it together with _locationOrigin.
	 */
	private GeolocationPermissions.Callback _locationCallback = null;
	private String _locationOrigin = null;

	@Override
	public final String[] getActivityClassNames()
	{
		return getResources().getStringArray (R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTypeName()
	{
		return "HTML Archive";
	}

	@Override
	protected final boolean isAdEnabled()
	{
		if (!_cache.initialized)
		{
			// Both literals are equal, so isAdSupported is false and the cached value depends only
			// on whether ActivityHelper.getOwner returns non-null.
			final boolean isAdSupported = !"none".equals("none");
			_cache.value = isAdSupported || (ActivityHelper.getOwner(this) != null);
			_cache.initialized = true;
		}
			
		return _cache.value;
	}

	@Override
	protected final void initContentView()
	{
		setContentView (R.layout.webview_main);
	}

	/**
	 * Replaces the refresh item's icon with an indeterminate progress layout. It does nothing
	 * until onCreateOptionsMenu has stored the item.
	 */
	protected final void showLoadingIndicator()
	{
		if (_refreshItem != null)
		{
			MenuItemCompat.setActionView (_refreshItem, R.layout.actionbar_indeterminate_progress);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Finds this class by comparing its full name with the package name plus "." plus each
		// array entry; an entry X matches when getClass().getName() equals getPackageName() +
		// ".X". The loop stops at the first match.
		if (_activityIndex == -1)
		{
			final String[] activityClasses = getResources().getStringArray (R.array.activity_000_classes);
			final String fullName = getClass().getName();
			final String prefix = getPackageName() + ".";
			int index = -1;
			for (int i = 0, length = activityClasses.length; i < length; i++)
			{
				if (fullName.equals(prefix + activityClasses[i]))
				{
					index = i;
					break;
				}
			}
			
			_activityIndex = index;
		}

		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			actionbar.show();
			actionbar.setTitle (R.string.Html48843_activity_title);
		}

		// Must run before onPause, onResume and onPageFinished call CookieSyncManager.getInstance,
		// which requires a prior createInstance.
		CookieSyncManager.createInstance(this);

		_webView = findViewById(R.id.webView1);
		
		_webView.setWebChromeClient(new HtmlChromeClient());
		
		// This setting is only ever switched on here, never off, and it is applied before any page
		// can ask for location.
		if (_geolocationEnabled)
		{
			_webView.getSettings().setGeolocationEnabled (true);
		}
		
		_webView.setWebViewClient (new HtmlWebViewClient());
		_webView.getSettings().setJavaScriptEnabled (true);
		_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically (true);
		_webView.getSettings().setLightTouchEnabled (true);
		_webView.getSettings().setDatabaseEnabled (true);
		_webView.getSettings().setDatabasePath ("/data/data/" + getPackageName() + "/databases/");
		_webView.getSettings().setDomStorageEnabled (true);
		// Plugin state is set only on API levels above ECLAIR_MR1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Built-in zoom is enabled while the on-screen controls stay hidden, so zooming works by
		// pinch only.
		_webView.getSettings().setBuiltInZoomControls(_zoomEnabled);
		_webView.getSettings().setDisplayZoomControls(false);
		_webView.getSettings().setSupportZoom(_zoomEnabled);
		_webView.getSettings().setLoadWithOverviewMode(_zoomEnabled);
		_webView.getSettings().setUseWideViewPort(_zoomEnabled);

		// Downloads are not saved to storage. The URL is handed to any app that can view its MIME
		// type, falling back to UrlUtils.openExternal when no such app is installed.
		_webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException ex)
				{
					// There is no app to view the url, so open it externally
					UrlUtils.openExternal (_webView.getContext(), url);
				}
			}
		});

		String value = "";
		
		Intent intent = getIntent();
		if (intent != null)
		{
			// getStringExtra returns null when the extra is absent, which the check below treats
			// like an empty string.
			value = intent.getStringExtra("tips.line.guide.NAVIGATION_PAGE");
		}
		
		// When no page is requested, history is restored after recreation; on a fresh start the
		// default content URL is loaded.
		if ((value == null) || value.equals(""))
		{
			if (savedInstanceState != null)
			{
				_webView.restoreState(savedInstanceState);
			}
			else
			{
				_webView.loadUrl (getString (R.string.Html48843_webview_content));				
			}
		}
		else
		{
			final String prefix = "file:///android_asset/Html48843";
			final String url = prefix + value;
			// A requested page that fails isAssetPage loads the default content instead.
			if (isAssetPage (url, prefix))
			{
				_webView.loadUrl (url);
			}
			else
			{
				_webView.loadUrl (getString (R.string.Html48843_webview_content));
			}
		}

		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdManager.load(this, layout, AdConfig.AdPlacement.DEFAULT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Keeps the refresh item for the loading indicator. If a page is already loading when the
		// menu is built, the indicator is applied at once.
		_refreshItem = menu.findItem(R.id.refresh);
		if (_loading)
		{
			showLoadingIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// Destroys the WebView before the superclass tears down the activity.
		_webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && _webView.canGoBack())
		{
			_webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history,
		// bubble up to the default system behavior
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.refresh:
			// The refresh selection is consumed even when the WebView is not yet set.
			if (_webView != null)
				_webView.reload();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Accepts url only if it uses the file scheme, its path starts with the prefix's path, and no
	 * path segment is ".." or contains a backslash. For example, a value of "/../x" yields the
	 * segments android_asset, Html48843, "..", x and is rejected.
	 */
	private static boolean isAssetPage(String url, String prefix)
	{
		final Uri uri = Uri.parse (url);
		final String path = uri.getPath();
		final String basePath = Uri.parse (prefix).getPath();
		if (!"file".equals (uri.getScheme()) || (path == null) || (basePath == null) || !path.startsWith (basePath))
		{
			return false;
		}
		for (String segment : uri.getPathSegments())
		{
			if (segment.equals ("..") || (segment.indexOf ('\\') >= 0))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls a public no-argument WebView method by name through reflection, and silently does
	 * nothing if the method is missing or the call throws. onPause and onResume use it.
	 */
	private void invokeWebViewMethod(String name)
	{
		if (_webView != null)
		{
			try
			{
				Method method = WebView.class.getMethod (name);
				method.invoke (_webView);
			}
			catch (NoSuchMethodException nsme)
			{
			}
			catch (IllegalAccessException | InvocationTargetException ex)
			{
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		invokeWebViewMethod ("onPause");
		// Cookie syncing stops while paused, and onResume starts it again.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Request code 1 matches the location requests made in HtmlChromeClient. If no callback is
		// pending, case 1 falls through to default, and the result goes to the superclass.
		switch (requestCode)
		{
		case 1: {		
			if (_locationCallback != null && _locationOrigin != null)
			{
				// An empty results array counts as denied. The false third argument tells the
				// WebView not to retain the decision for the origin.
				final boolean approved = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
				_locationCallback.invoke (_locationOrigin, approved, false);
				
				_locationCallback = null;
				_locationOrigin = null;
				break;
			}
		}
		
		default:
			super.onRequestPermissionsResult (requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		invokeWebViewMethod ("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		_webView.saveState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	private final class HtmlChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota (String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size; for example, an estimate of 5 MB yields a 10 MB
			// quota.
			quotaUpdater.updateQuota (estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt (final String origin, final GeolocationPermissions.Callback callback)
		{
			// A permission that is already granted answers the page at once. Any other check
			// result stores the callback and origin, then requests the permission either directly
			// or after a rationale dialog.
			if (_geolocationEnabled)
			{
				final int permissionCheck = ContextCompat.checkSelfPermission (Html48843.this, Manifest.permission.ACCESS_FINE_LOCATION);
				
				switch (permissionCheck)
				{
				// Although it is listed first, default covers every check result other than
				// PERMISSION_GRANTED.
				default: {
					_locationCallback = callback;
					_locationOrigin = origin;
					
					if (ActivityCompat.shouldShowRequestPermissionRationale (Html48843.this, Manifest.permission.ACCESS_FINE_LOCATION))
					{
						final String message = getString (R.string.location_permission_request);
						
				        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
				        {
				          @Override
				          public void onClick (DialogInterface unused, int id)
				          {
				            switch (id)
				            {
				              case DialogInterface.BUTTON_POSITIVE:
				            	  // OK starts the system request, whose answer arrives in
				            	  // onRequestPermissionsResult.
				            	  ActivityCompat.requestPermissions (Html48843.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1 );
				                break;
				                
				              case DialogInterface.BUTTON_NEGATIVE:
				            	  // Cancel denies the page through the stored callback without
				            	  // asking the system.
				            	  _locationCallback.invoke (_locationOrigin, false, false);
				                break;
				            }
				          }
				        };

						// Dismissing the dialog without pressing a button also denies location.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				        {
							@Override
							public void onCancel (DialogInterface dialog)
							{
				        		_locationCallback.invoke (_locationOrigin, false, false);
							}
						};
						
				        AlertDialog.Builder builder = new AlertDialog.Builder(Html48843.this)
						        .setMessage (message)
						        .setPositiveButton (android.R.string.ok, clickListener)
						        .setNegativeButton (android.R.string.cancel, clickListener);
				        
				        builder.setOnCancelListener (cancelListener);
				        builder.create().show();				        
					}
					else
					{
		            	  ActivityCompat.requestPermissions (Html48843.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1 );
					}
					
					break;
				}
				
				case PackageManager.PERMISSION_GRANTED:
					callback.invoke (origin, true, false);
					break;
				}				
			}
			else
			{
				callback.invoke (origin, false, false);
			}
		}
	}

	private final class HtmlWebViewClient extends WebViewClient
	{
		/**
		 * Last URL that shouldOverrideUrlLoading loaded or dispatched. It is reloaded when a link
		 * targets about:blank.
		 */
		String _lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url)
		{
			// do nothing
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Restores the refresh item's normal view and then flushes cookies to storage.
			_loading = false;
			if (_refreshItem != null)
				MenuItemCompat.setActionView (_refreshItem, null);
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			_loading = true;
			showLoadingIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * The order of checks matters. Web URLs are first offered to UrlUtils.tryOpenInApp, then
		 * the tel, mailto, geo, market and vnd.youtube schemes go to system intents, and any
		 * remaining link is loaded in this WebView or, with _openExternally, sent outside.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if ((url != null) && !url.equals(""))
			{
				Uri uri = Uri.parse(url);
				String scheme = null;
				if (uri != null)
				{
					scheme = uri.getScheme();
				}

				if (UrlUtils.isWebUrl (url))
				{
					boolean urlOpenedInApp = UrlUtils.tryOpenInApp(Html48843.this, url);
					if (urlOpenedInApp)
					{
						return true;
					}
				}

				if (scheme != null)
				{
					if (scheme.equals ("tel"))
					{
						try
						{
							// Opens the dialer with the number filled in. If that fails, a toast
							// is shown and the link is still consumed.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(intent);
							_lastUrl = url;
							return true;
						}
						catch (Exception ex)
						{
							Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
							return true;
						}
					}

					// If no app handles these schemes, the URL is loaded in the WebView instead.
					if (scheme.equals ("mailto") || scheme.equals ("geo") || scheme.equals ("market"))
					{
						try
						{
							Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							_lastUrl = url;
							return true;
						}
						catch (Exception ex)
						{
							view.loadUrl (url);
							_lastUrl = url;
							return true;
						}
					}

					if (scheme.equals ("vnd.youtube"))
					{
						try
						{
							Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							_lastUrl = url;
							return true;
						}
						catch (Exception ex)
						{
							view.loadUrl (url);
							_lastUrl = url;
							return true;
						}
					}
				}
			}
			boolean result;
			if (_openExternally)
			{
				try
				{
					// Asset URLs always stay in the WebView, even in external mode.
					if (!android.webkit.URLUtil.isAssetUrl(url))
					{
						try
						{
							UrlUtils.openExternal(view.getContext(), url);
							_lastUrl = url;
							result = true;
						}
						catch (ActivityNotFoundException ex)
						{
							// There is no app to view url, so load it here
							view.loadUrl(url);
							_lastUrl = url;
							result = true;
						}
					}
					else
					{
						view.loadUrl(url);
						_lastUrl = url;
						result = true;
					}
				}
				catch (Exception ex)
				{
					view.loadUrl(url);
					_lastUrl = url;
					result = true;
				}
			}
			else
			{
				if (!url.equals("file:///android_asset/webkit/"))
				{
					// A navigation to about:blank reloads the previous URL, so the view keeps
					// showing the last page.
					if (!url.equals("about:blank"))
					{
						view.loadUrl(url);
						_lastUrl = url;
					}
					else
					{
						view.loadUrl(_lastUrl);
					}
					result = true;
				}
				else
				{
					result = false;
				}
			}
			return result;
		}
	}
}
