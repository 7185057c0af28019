package tips.line.guide;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base for interstitial ad helpers; runs a pending action around the ad's lifecycle.
 */
public abstract class InterstitialHelperBase
{
	/**
	 * Records the paused audio item while a pause is awaited.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		/**
		 * Acts only while a pause is awaited and the state is Paused; the flag is cleared so only
		 * the first pause is recorded.
		 */
		@Override
		public void onReceive (Context context, Intent intent)
		{
			if (intent != null)
			{
				final String action = intent.getAction();

				if ("".equals (action))
				{
					final String pid = "";
					// Enum.valueOf throws when the extra is missing or names no PlaybackState
					// constant.
					final AudioPlayer.PlaybackState playbackState = AudioPlayer.PlaybackState.valueOf (intent.getStringExtra (pid));
					switch (playbackState)
					{
					case Paused:
						if (awaitingPause)
						{
							currentAudio = intent.getParcelableExtra ("");
							awaitingPause = false;
						}						
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Static and shared by every helper instance.
	 */
	static AudioItem				currentAudio;
	static Context					appContext;
	static boolean					awaitingPause;
	static AudioServiceReceiver		audioReceiver;

	protected abstract boolean isAvailableOn (Activity activity);
	protected void onAttach (Activity activity) {}
	protected abstract boolean isLoaded();
	protected abstract boolean canShow();
	protected abstract int getPhase();

	boolean							enabled						= true;
	private Runnable				pendingAction;

	/**
	 * Clears the action after running it, so it runs at most once; if it throws, it stays pending.
	 */
	private void runPendingAction()
	{
		if (pendingAction != null)
		{
			pendingAction.run();
			pendingAction = null;
		}
	}
	
	protected final void onAdDismissed()
	{
		// Dismissal runs the action when loaded or showing, while an error runs it only when
		// showing.
		if ((getPhase() == InterstitialState.LOADED) || (getPhase() == InterstitialState.SHOWING))
		{
			runPendingAction();
		}
		AdManager.refresh();
	}

	protected final void onAdError()
	{
		if (getPhase() == InterstitialState.SHOWING)
		{
			runPendingAction();
		}
		AdManager.refresh();
	}
	
	/**
	 * Stores the action and decides whether the interstitial can be shown.
	 * When the ad is idle, still loading or cannot be shown, the action is run at once.
	 * Otherwise it is run later by <i>onAdDismissed</i> or <i>onAdError</i>.
	 *
	 * @param action The action to run once the ad is done or will not be shown.
	 * @return True if the ad can be shown, false otherwise.
	 */
	public final boolean show (Runnable action)
	{
		// Replaces any earlier action not yet run. When idle and unable to show, the second run is
		// a no-op because the first cleared the action.
		pendingAction = action;

		// if idle
		if (getPhase() == InterstitialState.IDLE)
		{
			// run action without the ad
			runPendingAction();
			AdManager.refresh();
		}
		
		final boolean canShow = canShow();
		// if it cannot be shown or is still loading
		if (!canShow || (getPhase() == InterstitialState.LOADING))
		{
			// run action without the ad
			runPendingAction();
			AdManager.refresh();
		}
		return canShow;
	}
}
