/*
 * Playback states; the tests send their names as text in audio broadcasts.
 */
package tips.line.guide;

public final class AudioPlayer
{
	public enum PlaybackState
	{
		Playing, Paused, Stopped
	}
}
