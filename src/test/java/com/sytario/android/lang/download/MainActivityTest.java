package com.sytario.android.lang.download;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        PostsServer.start();
    }

    @Test
    public void startShowsToolbarDrawerAndLatestPosts() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        PostListFragment fragment = (PostListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(0, fragment.getPostType());
        assertEquals("Latest", activity.getSupportActionBar().getTitle());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        PostsServer.waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View first = list.getChildAt(0);
        assertEquals("Feeling blue", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Speak", ((TextView) first.findViewById(R.id.category)).getText().toString());
    }
}
