package com.evtatra.murottalalquran30juz;

/**
 * Fills the track info dialog for an item from looked-up tags, with blank tags when the lookup
 * gave none.
 */
final class ItemTrackInfoCallback implements TrackInfoCallback {

    ItemTrackInfoCallback(AudioplayerActivity audioplayer, AudioItem audioitem) {
        activity = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed and the lookup stopped before the info dialog is filled and shown.
        activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(activity);
        activity.infoName = item.name;
        if (trackinfo != null) {
            activity.infoTitle = trackinfo.title;
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
        } else {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoUrl = item.url;
        AudioplayerActivity.fillTrackInfoFields(activity);
        // Marked pending before preparing, so the dialog setup sees a pending info request.
        activity.infoDialogPending = true;
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }

    final AudioplayerActivity activity;
    final AudioItem item;
}
