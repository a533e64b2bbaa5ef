/*
 * Runs the app end to end inside Robolectric. The posts server is started before the activity is
 * built, so the list's first load can reach it. The test then waits on a condition over the
 * adapter's item count and reads every row through the adapter. Last, it renders the decor view
 * into a bitmap whose size comes from the 360x640dp xhdpi qualifier.
 */
package com.sytario.android.lang.download;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test (surefire leaves it out): starts the posts server and runs the app in its
 * host, Robolectric, from the launcher activity; prints the main screen and draws it to
 * target/main-screen.png. README: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("posts server: " + Host.start());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 0);
        Thread.sleep(1000); // thumbnails
        Host.waitFor(() -> true);

        View screen = activity.getWindow().getDecorView();
        System.out.println("toolbar: " + activity.getSupportActionBar().getTitle());
        PostAdapter adapter = (PostAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for every position, so rows below the fold are
            // printed too, not only the children the list has laid out.
            PostViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            System.out.println("row " + (i + 1) + ": " + text(row.itemView, R.id.category) + " | "
                    + text(row.itemView, R.id.title) + " | " + text(row.itemView, R.id.date));
        }
        // Real pixels come out only because the class runs in NATIVE graphics mode; the bitmap
        // takes the decor view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 changes nothing. The target folder must
            // already exist, or FileOutputStream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
