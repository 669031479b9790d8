package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003688_b08147f4de_2645c0e37b$18 implements Runnable
{
	final private AudioItem item;

	final private Audioplayer_1579003688_b08147f4de_2645c0e37b owner;

	Audioplayer_1579003688_b08147f4de_2645c0e37b$18( final Audioplayer_1579003688_b08147f4de_2645c0e37b owner, final AudioItem item )
	{
		this.owner = owner;
		this.item = item;
	}


	/**
	 * Shows dialog 2 with only the item's title and path; every other info field is blank.
	 */
	@Override
	public final void run()
	{
		owner.removeDialog( 3 );
		Audioplayer_1579003688_b08147f4de_2645c0e37b.access$5300( owner );
		Audioplayer_1579003688_b08147f4de_2645c0e37b.access$5500( owner );

		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoPath = item.path;
		Audioplayer_1579003688_b08147f4de_2645c0e37b.access$5100( owner );
		// Set before showDialog, as in the track-info callback.
		owner.infoDialogRequested = true;
		owner.showDialog( 2 );
	}


}//end final class Audioplayer_1579003688_b08147f4de_2645c0e37b$18
