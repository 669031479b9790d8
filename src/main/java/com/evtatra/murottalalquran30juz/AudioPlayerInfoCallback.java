/*
 * Receives the looked-up track info for one item. It closes dialog 3 and stops the lookup. It
 * copies the title and path from the item, and the artist, album and genre from the info, into the
 * activity's fields. It then refreshes the info views, sets showingTrackInfo, calls
 * showInterstitialAds and opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class AudioPlayerInfoCallback
implements TrackInfoCallback
{

	AudioPlayerInfoCallback(AudioplayerActivity audioplayer, AudioItem audioitem)
	{
		audioPlayer = audioplayer;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		audioPlayer.removeDialog(3);
		AudioplayerActivity.stopTrackInfoLookup(audioPlayer);
		audioPlayer.infoTitle = val$item.title;
		// Null track info leaves artist, album and genre as empty strings. Title and path
		// always come from the item.
		if (trackinfo != null)
		{
			audioPlayer.infoArtist = trackinfo.artist;
			audioPlayer.infoAlbum = trackinfo.album;
			audioPlayer.infoGenre = trackinfo.genre;
		} else
		{
			audioPlayer.infoArtist = "";
			audioPlayer.infoAlbum = "";
			audioPlayer.infoGenre = "";
		}
		// The comment field is cleared whether or not track info arrived.
		audioPlayer.infoComment = "";
		audioPlayer.infoPath = val$item.path;
		AudioplayerActivity.updateTrackInfoViews(audioPlayer);
		audioPlayer.showingTrackInfo = true;
		AudioplayerActivity.showInterstitialAds(audioPlayer);
		audioPlayer.showDialog(2);
	}

	final AudioplayerActivity audioPlayer;
	final AudioItem val$item;
}
