package com.evtatra.murottalalquran30juz;

/**
 * Fills the selected-track fields from the fetched details and then shows dialog 2.
 */
final class AudioplayerActivity$17 implements TrackInfoCallback
{
	final AudioItem audioItem;
	final AudioplayerActivity owner;
	
	AudioplayerActivity$17(AudioplayerActivity arg0, AudioItem nf)
	{
		owner = arg0;
		audioItem = nf;
	}

	@Override
	public void onTrackInfo(TrackDetails trackDetails)
	{
		owner.removeDialog(3);
		owner.restoreVolume();
		owner.selectedTitle = audioItem.title;
		if (trackDetails != null)
		{
			owner.selectedArtist = trackDetails.artist;
			owner.selectedAlbum = trackDetails.album;
			owner.selectedYear = trackDetails.year;
		}
		else
		{
			// Without details, the fields are blanked so values from the previous track don't
			// show.
			owner.selectedArtist = "";
			owner.selectedAlbum = "";
			owner.selectedYear = "";
		}
		owner.selectedComment = "";
		owner.selectedLocation = audioItem.location;
		owner.setSelectedInfo();
		// Marked ready before updateButtons so the buttons see the new info.
		owner.selectedInfoReady = true;
		owner.updateButtons();
		owner.showDialog(2);
	}
}
