package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003688_a2bd4106db_d6b5a2a98f$18 implements Runnable {
    final Audioplayer_1579003688_a2bd4106db_d6b5a2a98f this$0;
    final AudioItem val$item;

    Audioplayer_1579003688_a2bd4106db_d6b5a2a98f$18(final Audioplayer_1579003688_a2bd4106db_d6b5a2a98f this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        // Same dialog flow as a track-info result but with no info: only url and type come from
        // the item, and all text fields are blank.
        this.this$0.removeDialog(3);
        this.this$0.cancelTrackInfoRequest();
        this.this$0.resetTrackInfoState();
        this.this$0.dialogUrl = this.val$item.url;
        this.this$0.dialogTitle = "";
        this.this$0.dialogArtist = "";
        this.this$0.dialogAlbum = "";
        this.this$0.dialogDescription = "";
        this.this$0.dialogType = this.val$item.type;
        this.this$0.applyTrackDialogValues();
        this.this$0.showingTrackDialog = true;
        this.this$0.showDialog(2);
    }
}
