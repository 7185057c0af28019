/*
 * Tests InterstitialHelperBase.show and its ad callbacks through Helper, whose phase and showable
 * fields the tests set directly to pick each path, and counts how often the action runs. A banner
 * placed through Html48843 counts the banner reloads that the helper's calls cause. The audio
 * receiver test drives the static awaitingPause and currentAudio fields.
 */
package tips.line.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest
{
	private static final class Helper extends InterstitialHelperBase
	{
		int phase;
		/**
		 * Answers canShow; isLoaded follows phase.
		 */
		boolean showable;

		@Override
		protected boolean isAvailableOn(Activity activity)
		{
			return true;
		}

		@Override
		protected boolean isLoaded()
		{
			return phase == InterstitialState.LOADED;
		}

		@Override
		protected boolean canShow()
		{
			return showable;
		}

		@Override
		protected int getPhase()
		{
			return phase;
		}
	}

	private final Helper helper = new Helper();
	private final int[] runs = new int[1];
	private final Runnable action = () -> runs[0]++;

	/** Places a banner through the app, so that the test can count the refreshes. */
	private static AdBanner placeABanner() throws Exception
	{
		LinearLayout layout = Html48843Test.launchOwned().findViewById(R.id.contentAdLayout);
		// Resets the ad decision so later launches decide anew.
		Html48843Test.forgetAdDecision();
		// The caller keeps this reference, which holds the banner in AdManager's weak set so that
		// refreshes keep reaching it.
		return (AdBanner) layout.getChildAt(0);
	}

	private static int adsLoaded(AdBanner banner)
	{
		// The text reads Ad N, so from index 3 on is N; before any load the text is Ad alone and
		// substring(3) throws.
		return Integer.parseInt(banner.getText().toString().substring(3));
	}

	@Test
	public void showRunsTheActionAtOnceWhenNoAdCanShow() throws Exception
	{
		AdBanner banner = placeABanner();
		helper.showable = true;
		helper.phase = InterstitialState.IDLE;
		// For IDLE and LOADING, show returns true and runs the action at once.
		assertTrue(helper.show(action));
		helper.phase = InterstitialState.LOADING;
		assertTrue(helper.show(action));
		helper.showable = false;
		helper.phase = InterstitialState.LOADED;
		// Loaded but not showable: false, and the action still runs.
		assertFalse(helper.show(action));
		assertEquals(3, runs[0]);
		// 1 from placement plus three reloads over the three show calls gives 4.
		assertEquals(4, adsLoaded(banner));
	}

	@Test
	public void aShownAdRunsTheActionOnceWhenDismissedOrFailingWhileShowing() throws Exception
	{
		AdBanner banner = placeABanner();
		helper.showable = true;
		helper.phase = InterstitialState.LOADED;
		// A loaded, showable ad returns true, and the action waits for the ad to close.
		assertTrue(helper.show(action));
		assertEquals(0, runs[0]);
		// An error while the phase is LOADED, not SHOWING, runs nothing.
		helper.onAdError();
		assertEquals(0, runs[0]);
		helper.onAdDismissed();
		// The second dismissal finds no action left to run.
		helper.onAdDismissed();
		assertEquals(1, runs[0]);

		helper.phase = InterstitialState.SHOWING;
		helper.show(action);
		// An error while SHOWING runs the action, as a dismissal would.
		helper.onAdError();
		assertEquals(2, runs[0]);
		// From 1 at placement, these two shows and four callbacks added four reloads.
		assertEquals(5, adsLoaded(banner));
	}

	@Test
	public void audioReceiverActsOnlyOnAnAwaitedPause()
	{
		InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
		AudioItem earlier = new AudioItem();
		InterstitialHelperBase.currentAudio = earlier;
		// Not awaiting a pause, so a Paused broadcast changes nothing.
		InterstitialHelperBase.awaitingPause = false;
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
		assertSame(earlier, InterstitialHelperBase.currentAudio);

		InterstitialHelperBase.awaitingPause = true;
		// Awaiting, but a Playing state neither clears the wait nor sets an item.
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Playing"));
		assertTrue(InterstitialHelperBase.awaitingPause);
		assertSame(earlier, InterstitialHelperBase.currentAudio);

		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
		// An awaited Paused clears the wait and replaces currentAudio.
		assertFalse(InterstitialHelperBase.awaitingPause);
		// The code's item extra shares the state extra's (empty) name, so no item comes with it.
		assertNull(InterstitialHelperBase.currentAudio);
	}
}
