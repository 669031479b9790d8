package com.evtatra.murottalalquran30juz;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void listsThe30JuzThenLoadsThemFromTheSavedFile() {
        for (int run = 0; run < 2; run++) {
            ActivityController<AudioplayerActivity> controller = Robolectric.buildActivity(AudioplayerActivity.class).setup();
            host.runServices();
            RecyclerView list = controller.get().findViewById(R.id.track_list);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            assertEquals(30, list.getAdapter().getItemCount());
            TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.track_title);
            assertEquals("Juz 1", title.getText().toString());
            assertEquals(run == 0 ? PlaylistStatus.SAVED : PlaylistStatus.FRESH, PlaylistManager.getStatus(controller.get()));
            controller.pause().stop().destroy();
        }
    }
}
