/*
 * Checks paging in a post list, using the Six Minutes list. The first page shows 20 rows, and
 * scrolling to the last row makes the list fetch more, reaching 22. A pull to refresh replaces the
 * rows with the first page and ends the spinner. Scrolling back to the top and then to the end
 * again must fetch the next page once more.
 */
package com.sytario.android.lang.download;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostListTest {

    @Test
    public void scrollingNearTheEndAppendsAndPullReplacesThenPagesAgain() throws Exception {
        Host.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_six));
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        final PostAdapter adapter = (PostAdapter) list.getAdapter();
        Host.waitFor(() -> adapter.getItemCount() == 20 && list.getChildCount() > 0);

        list.scrollToPosition(19);
        // Showing row 19, the last of the first page, triggers the next request, which adds two
        // rows.
        Host.waitFor(() -> adapter.getItemCount() == 22);
        assertEquals("Six minutes on topic 22", title(list, adapter, 21));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout keeps its listener in the private mListener field. The test sets
        // refreshing on and calls the listener itself, as a finger pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(); // the pull
        Host.waitFor(() -> adapter.getItemCount() == 20);
        assertEquals("Six minutes on topic 1", title(list, adapter, 0));
        // Once the fresh page has loaded, the list must turn the spinner off.
        assertFalse(swipe.isRefreshing());

        list.scrollToPosition(0); // back to the top, then to the end again: paging starts anew
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(19);
        Host.waitFor(() -> adapter.getItemCount() == 22);
    }

    private static String title(RecyclerView list, PostAdapter adapter, int position) {
        // A fresh holder is created and bound for the position, so the check works even when that
        // row is not on screen.
        PostViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.titleView.getText().toString();
    }
}
