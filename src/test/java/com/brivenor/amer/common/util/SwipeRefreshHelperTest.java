/*
 * Checks that SwipeRefreshHelper, on a pull-down refresh, calls the load listener and keeps the
 * spinner running in DOWN and BOTH modes, but stops the spinner without loading in NONE and PULL
 * modes. pullDown wires a helper to a fresh layout, fires the layout's refresh callback, and a
 * counter shared by the calls records how many loads ran.
 */
package com.brivenor.amer.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshHelperTest {

    /**
     * A one-element array lets the anonymous listener increment a count it cannot reassign; JUnit
     * makes a new instance per test, so each test starts at 0.
     */
    private final int[] loads = new int[1];

    private SwipeRefreshLayout pullDown(SwipeRefreshHelper.RefreshMode mode) throws Exception {
        SwipeRefreshLayout layout = new SwipeRefreshLayout(RuntimeEnvironment.getApplication());
        new SwipeRefreshHelper(layout).setupRefresh(mode, new RecyclerView(layout.getContext()),
                new SwipeRefreshHelper.OnLoadListener() {
                    @Override
                    public void onLoad() {
                        loads[0]++;
                    }
                });
        layout.setRefreshing(true);
        // The layout's private mListener holds whatever listener setupRefresh installed; calling
        // its onRefresh by reflection stands for the pull-down gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }

    @Test
    public void pullDownLoadsInDownAndBothModes() throws Exception {
        assertTrue(pullDown(SwipeRefreshHelper.RefreshMode.DOWN).isRefreshing());
        assertTrue(pullDown(SwipeRefreshHelper.RefreshMode.BOTH).isRefreshing());
        // One load from the DOWN call plus one from the BOTH call gives 2.
        assertEquals(2, loads[0]);
    }

    @Test
    public void pullDownInOtherModesStopsTheSpinner() throws Exception {
        assertFalse(pullDown(SwipeRefreshHelper.RefreshMode.NONE).isRefreshing());
        assertFalse(pullDown(SwipeRefreshHelper.RefreshMode.PULL).isRefreshing());
        assertEquals(0, loads[0]);
    }
}
