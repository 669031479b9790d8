/*
 * Handles an audio info load for one item: success passes the info on for display, and error codes
 * -1 and -3 store the message on the activity.
 */
package com.evtatra.murottalalquran30juz;

final class AudioPlayerActivity$16 implements AudioInfoLoader.LoadListener
{
	final AudioplayerActivity outer;
	final AudioItem item;
	AudioPlayerActivity$16(
			final AudioplayerActivity outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(final MediaInfo info) {
		AudioplayerActivity.showMediaInfo(outer, item, info);}
	
	@Override
	public final void onError(final String s, final int i) {
        switch (i)
        {
        // Other codes leave errorMessage unchanged.
        default:
        	break;
        case -1:
            // Fall-through
        case -3:
        	// A later matching error overwrites any message stored earlier.
        	outer.errorMessage = s;
        	break;
        }
	}
	

}
