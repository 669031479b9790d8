package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003688_a2bd4106db_d6b5a2a98f$17 implements TrackInfoCallback {
    final Audioplayer_1579003688_a2bd4106db_d6b5a2a98f this$0;
    final AudioItem val$item;

    Audioplayer_1579003688_a2bd4106db_d6b5a2a98f$17(final Audioplayer_1579003688_a2bd4106db_d6b5a2a98f this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Closes dialog 3 and stops any pending lookup before dialog 2 is filled. A null trackInfo
        // blanks title, artist and album. The description is always blank.
        this.this$0.removeDialog(3);
        this.this$0.cancelTrackInfoRequest();
        this.this$0.dialogUrl = this.val$item.url;
        if (trackInfo != null) {
            this.this$0.dialogTitle = trackInfo.title;
            this.this$0.dialogArtist = trackInfo.artist;
            this.this$0.dialogAlbum = trackInfo.album;
        } else {
            this.this$0.dialogTitle = "";
            this.this$0.dialogArtist = "";
            this.this$0.dialogAlbum = "";
        }
        this.this$0.dialogDescription = "";
        this.this$0.dialogType = this.val$item.type;
        // Must run after every dialog field above is set.
        this.this$0.applyTrackDialogValues();
        this.this$0.showingTrackDialog = true;
        this.this$0.resetTrackInfoState();
        this.this$0.showDialog(2);
    }
}
