/*
 * Runs as a single Robolectric test so the whole app starts as it would on a device: saved files
 * are copied in, the launcher activity is built, and the services it started are run. The screen
 * is then laid out at a fixed 720 by 1280 size, its list rows are printed and the decor view is
 * drawn to a PNG. Shutdown runs in the reverse order, and the files the app wrote are copied back
 * out for the next run.
 */
package com.evtatra.murottalalquran30juz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start command (README): launches the app's launcher screen in Robolectric, runs the services
 * it starts, prints what the screen shows and writes a screenshot to target/screen.png. The app's
 * private files are kept in target/app-data between runs, as a device keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File kept = new File("target/app-data");
        // Copies in the previous run's files before the activity is built, so a saved playlist and
        // cache index are found on launch.
        copy(kept, context.getFilesDir());
        // A base.url system property, when given, replaces the address the screen downloads from;
        // commit writes it at once so the activity reads it on creation.
        String baseUrl = System.getProperty("base.url");
        if (baseUrl != null) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(AudioplayerActivity.BASE_URL_KEY, baseUrl).commit();
        }

        Host host = new Host();
        host.bindable(AudioCacheService.class);
        // Uses whichever activity the manifest declares as launcher; the cast assumes it is
        // AudioplayerActivity or a subclass.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<AudioplayerActivity> screen = (Class<AudioplayerActivity>) Class.forName(launch.getComponent().getClassName());
        // setup takes the activity through create, start and resume before the services it asked
        // for are run.
        ActivityController<AudioplayerActivity> controller = Robolectric.buildActivity(screen, launch).setup();
        host.runServices();
        View root = controller.get().getWindow().getDecorView();
        // Exact measure specs give the decor view a size, so the list has laid-out rows to print
        // and the drawing has the same 720 by 1280 size as the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);

        System.out.println("Playlist: " + PlaylistManager.getStatus(controller.get()));
        RecyclerView list = controller.get().findViewById(R.id.track_list);
        // Only rows attached to the list are printed, which can be fewer than the tracks the
        // adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.track_title)).getText()
                    + "  |  " + ((TextView) row.findViewById(R.id.track_description)).getText()
                    + "  |  " + ((TextView) row.findViewById(R.id.track_status)).getText());
        }
        System.out.println(list.getChildCount() + " rows in view; the list holds " + list.getAdapter().getItemCount() + " tracks");

        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes this draw produce real pixels in the
        // bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");

        // The activity is torn down before its services stop, and files are copied out last so
        // anything written during shutdown is kept.
        controller.pause().stop().destroy();
        host.stop();
        copy(context.getFilesDir(), kept);
    }

    private static void copy(File from, File to) throws Exception {
        File[] files = from.listFiles();
        // On a first run the kept folder does not exist yet, so nothing is copied and no folder is
        // made.
        if (files == null) return;
        to.mkdirs();
        for (File file : files) {
            // The copy is flat: only plain files at the top level are copied, and subfolders are
            // skipped.
            if (file.isFile()) Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
