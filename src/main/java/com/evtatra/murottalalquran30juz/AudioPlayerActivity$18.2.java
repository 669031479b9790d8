package com.evtatra.murottalalquran30juz;

/**
 * Shows the info dialog with only the item's title and description. Artist, album, year and
 * comment are left empty.
 */
final class AudioPlayerActivity$18 implements Runnable
{
	final AudioPlayerActivity outer;
	final AudioItem item;
	AudioPlayerActivity$18(final AudioPlayerActivity outer,
			final AudioItem item){
		this.outer = outer;
		this.item = item;
	}

	
	@Override
	public final void run() {
	    outer.removeDialog(3);
	    AudioPlayerActivity.access$5300(outer);
	    AudioPlayerActivity.access$5500(outer);
	    outer.infoTitle = item.title;
	    outer.infoArtist = "";
	    outer.infoAlbum = "";
	    outer.infoYear = "";
	    outer.infoComment = "";
	    outer.infoDescription = item.description;
	    AudioPlayerActivity.access$5100(outer);
	    outer.infoDialogShown = true;
	    // Fields are filled first so the dialog opens with this item's values.
	    outer.showDialog(2);
	}
}
