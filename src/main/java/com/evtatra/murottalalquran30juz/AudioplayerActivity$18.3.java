package com.evtatra.murottalalquran30juz;

/**
 * Shows dialog 2 with only the item's title and location, with all other fields blank.
 */
final class AudioplayerActivity$18 implements Runnable
{
	final AudioItem audioItem;
	final AudioplayerActivity owner;
	
	AudioplayerActivity$18(AudioplayerActivity arg0, AudioItem nf)
	{
		owner = arg0;
		audioItem = nf;
	}

	@Override
	public void run()
	{
		owner.removeDialog(3);
		owner.restoreVolume();
		owner.updateButtons();
		owner.selectedTitle = audioItem.title;
		owner.selectedArtist = "";
		owner.selectedAlbum = "";
		owner.selectedYear = "";
		owner.selectedComment = "";
		owner.selectedLocation = audioItem.location;
		owner.setSelectedInfo();
		owner.selectedInfoReady = true;
		owner.showDialog(2);
	}
}
