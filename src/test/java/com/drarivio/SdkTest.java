/*
 * Robolectric tests of the ad SDK, run through ExampleActivity against the local ad server that
 * Host starts. Each test begins with the activity set up, once its banner holds a child with id
 * 10000 and its grid has children. Assertions read views, the activity's started intents, and
 * AdServer.events, the queries the server has received. Before acting, a test notes
 * AdServer.events.size(); eventArrives then looks only at events recorded after that index. The
 * heard list collects BellsViewListener callbacks in the order they arrive.
 */
package com.drarivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivio.example.ExampleActivity;
import com.quasavex.converter.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity example;
    /**
     * bellsListener fills it in call order. Tests compare its size and contents to count the
     * outcomes each view reported.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void start() throws Exception {
        // Started before every test, since the activity's setup fetches its config and lists from
        // the server.
        Host.startAdServer();
        // This resets the static state so each test starts the same way, whatever an earlier test
        // in the same process left behind.
        DimensionUtil.bellIndex = -1; // as in a new process: no bell has shown yet
        // setup() takes the activity through create, start and resume, as a launch would.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        example = controller.get();
        // Gives the activity up to 5 s to finish loading. A timeout fails the setup.
        assertTrue(Host.idleUntil(() -> example.bellsView.findViewById(10000) != null
                && example.gridView.getChildCount() > 0, 5000));
    }

    /** Waits for an event at the ad server whose query holds each of parts, sent after from. */
    private static boolean eventArrives(int from, String... parts) throws Exception {
        // Polls through idleUntil for up to 3 s.
        return Host.idleUntil(() -> {
            // The sublist skips events from setup and earlier steps. Without it, an old click
            // could satisfy a new wait.
            for (String event : AdServer.events.subList(from, AdServer.events.size())) {
                boolean all = true;
                for (String part : parts) {
                    // An event matches only if it contains every part; for example, both
                    // type=clicknative and test=1.
                    all &= event.contains(part);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }, 3000);
    }

    /**
     * Every outcome is recorded as a string, so one assertion can check both the order and the
     * kinds, for example "[native, native, native, loaded]".
     */
    private BellsViewListener bellsListener() {
        return new BellsViewListener() {
            public void onLoaded() {
                heard.add("loaded");
            }

            public void onFailed(int code) {
                heard.add("failed " + code);
            }

            public void onNativeAdLoaded() {
                heard.add("native");
            }
        };
    }

    private BellsView banner(boolean nativeMode) {
        BellsView view = new BellsView(example, "banner", 320, 50, nativeMode);
        // Wraps the new banner in a frame, so it has a parent view; the frame is not kept
        // otherwise.
        FrameLayout frame = new FrameLayout(example);
        frame.addView(view);
        return view;
    }

    private String market() {
        // getNextStartedActivity() consumes the intent. A later call returns null unless another
        // activity has started since.
        Intent intent = shadowOf(example).getNextStartedActivity();
        return intent == null ? null : intent.getData().toString();
    }

    @Test
    public void initLoadsTheServersConfigAndLists() throws Exception {
        // Each third argument is the default used when a key is missing. Getting 30 rather than 60
        // shows the server's config was loaded.
        assertEquals("30", CellsMsg.getConfig(example, "admobinterval", "60"));
        assertEquals("on", CellsMsg.getConfig(example, "admob", "off"));
        assertEquals("20", DimensionUtil.getConfig(example, "bellsinterval", "100"));
        // Two bells and two grid entries come from the stub server's lists.
        assertEquals(2, CellsCore.getInstance().getBellsList().size());
        assertEquals(2, CellsCore.getInstance().getBellsGridList().size());

        int from = AdServer.events.size();
        // Passing true turns test mode on, so the next native click is reported with test=1.
        DrariVio.init(example, "example", true);
        example.nativeView.performClick();
        assertTrue(eventArrives(from, "type=clicknative", "test=1"));
        // After this init with a string third argument, testMode is false again.
        DrariVio.init(example, "example", "wall");
        assertFalse(DimensionUtil.testMode);
    }

    @Test
    public void bannerShowsAnImageRotatesSkipsInstalledAppsAndATapOpensTheEntry() throws Exception {
        // The banner's frame with id 10000 holds the image as its first child.
        ImageView image = (ImageView) ((FrameLayout) example.bellsView.findViewById(10000)).getChildAt(0);
        assertNotNull(image.getDrawable());
        int from = AdServer.events.size();
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (5, 5) is handled as a tap on the banner. It opens the store entry
        // of bell 101 and reports the click.
        example.bellsView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("market://details?id=com.example.notes", market());
        assertTrue(eventArrives(from, "type=clickbells", "id=101"));
        BellsView next = banner(false);
        // A banner loaded after the tap shows the next bell, 102, not 101 again.
        next.load(bellsListener());
        DrariVio.onResume(example, next);
        assertTrue(Host.idleUntil(() -> heard.contains("loaded"), 3000));
        assertEquals("102", next.shownBell.getId());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.notes";
        // With com.example.notes installed, a new banner must skip that app's bell.
        shadowOf(example.getPackageManager()).installPackage(installed);
        BellsView view = banner(false);
        view.load(bellsListener());
        DrariVio.onResume(example, view);
        // A size of 2 means this view's loaded outcome has arrived after the earlier one.
        assertTrue(Host.idleUntil(() -> heard.size() == 2, 3000));
        assertEquals("102", view.shownBell.getId());

        // For a slot name the server does not list, load() reports CODE_AD_NOT_SHOWED without any
        // idling; the assertion follows at once.
        BellsView empty = new BellsView(example, "no-such-slot", 320, 50);
        empty.load(bellsListener());
        assertEquals("failed " + BellsView.CODE_AD_NOT_SHOWED, heard.get(heard.size() - 1));
    }

    @Test
    public void nativeModeShowsTheNativeAdUntilTheCountIsReachedThenABell() throws Exception {
        // The example's banner has shown a bell: mode 1, where "bellsmax" (3) native shows come first.
        for (int shown = 0; shown < 3; shown++) {
            BellsView view = banner(true);
            view.load(bellsListener());
            DrariVio.onResume(example, view);
            // Before this round's native-loaded call, heard holds one entry per earlier round.
            // load and onResume alone add nothing here.
            assertEquals(shown, heard.size());
            // Reports that the app's native ad was shown, which counts toward the three native
            // shows before a bell.
            DrariVio.onBellsViewNativeAdOnLoaded();
        }
        BellsView bell = banner(true);
        bell.load(bellsListener());
        DrariVio.onResume(example, bell);
        // After three native shows, the fourth view gets a bell and reports loaded.
        assertTrue(Host.idleUntil(() -> heard.size() == 4, 3000));
        assertEquals("[native, native, native, loaded]", heard.toString());
        // Showing the bell resets BellsAdHolder's count to 0, so the native rounds start over.
        assertEquals(0, BellsAdHolder.getCount(example));
    }

    @Test
    public void gridShowsTheEntriesTheAdTagAndTheNativeFooter() throws Exception {
        ArrayList<View> tag = new ArrayList<View>();
        example.gridView.findViewsWithText(tag, "AD", View.FIND_VIEWS_WITH_TEXT);
        // The last view whose text contains "AD" is the ad tag, and its text is exactly "AD".
        assertEquals("AD", ((TextView) tag.get(tag.size() - 1)).getText().toString());
        GridView grid = findGrid(example.gridView);
        assertTrue(example.gridView.adapter.hasFooter());
        // Three items: position 0 shows Notes, 1 opens the radio app, and 2 opens no store page.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Notes", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(DrariVio.NATIVEAD_TEMPLATE_APPTITLE_ID)).getText().toString());

        int from = AdServer.events.size();
        // The tap on position 1 opens the radio app's store page and reports a grid click with id
        // 103.
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.example.radio", market());
        assertTrue(eventArrives(from, "type=clickbellsgrid", "id=103"));
        grid.performItemClick(null, 2, 2);
        // Position 2 starts no activity, so market() returns null.
        assertNull(market());
    }

    /**
     * Depth-first search that returns the first GridView found inside the grid widget, or null.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    @Test
    public void nativeClickSendsIsNewYesFirstAndNoAfter() throws Exception {
        int from = AdServer.events.size();
        example.nativeView.performClick();
        // The first click on the native ad carries isnew=yes, and names the app with its space
        // URL-encoded.
        assertTrue(eventArrives(from, "type=clicknative", "name=Native%20app", "isnew=yes"));
        // from is taken again, so the first click's event cannot satisfy the second wait.
        from = AdServer.events.size();
        example.nativeView.performClick();
        assertTrue(eventArrives(from, "type=clicknative", "isnew=no"));
    }

    @Test
    public void hViewLaunchesOnceThenReports10001() throws Exception {
        TextView show = (TextView) find("Show the HView");
        show.performClick();
        // The first request launches HView as its own activity.
        Intent launch = shadowOf(example).getNextStartedActivity();
        assertEquals(HView.class.getName(), launch.getComponent().getClassName());
        // The activity is built from the launched intent, so it runs as the system would start it.
        HView hView = Robolectric.buildActivity(HView.class, launch).setup().get();
        ArrayList<View> close = new ArrayList<View>();
        hView.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertTrue(hView.isFinishing());
        // Closing HView finishes it and reports back to the example, which writes "hview closed"
        // to its status.
        assertEquals("hview closed", example.status.getText().toString());

        show.performClick();
        // A second request starts nothing and reports code 10001 instead.
        assertNull(shadowOf(example).getNextStartedActivity());
        assertEquals("hview failed 10001", example.status.getText().toString());
    }

    private View find(String text) {
        ArrayList<View> found = new ArrayList<View>();
        example.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void loadingDialogKeepsItsTextAndClosesItselfAfterItsTimeout() throws Exception {
        find("Show the loading dialog").performClick();
        // The latest dialog Robolectric recorded is the loading dialog just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // After a configuration change, exactly one "Please wait" text must remain: not none, and
        // not a duplicate.
        DrariVio.loadingOnConfigurationChanged();
        ArrayList<View> text = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(text, "Please wait", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, text.size());
        dialog.onWindowFocusChanged(true); // as Android's window manager does for a shown dialog
        // Gives the dialog up to 4 s to close on its own. The status text then shows that the
        // dismiss callback ran.
        assertTrue(Host.idleUntil(() -> !dialog.isShowing(), 4000));
        assertEquals("loading closed", example.status.getText().toString());
    }

    @Test
    public void pauseStopsTheBackgroundWorkAndClearsTheStaticViews() throws Exception {
        CellsView cells = new CellsView(example);
        List<Integer> counts = new ArrayList<Integer>();
        // Setting the listener reports the unopened count, 3, at once.
        cells.setUpdateViewsListeners("key", (hasUpdate, count) -> counts.add(count));
        assertEquals("[3]", counts.toString());
        DrariVio.init(example, "example");
        // Pausing clears DrariVio.context and the static grid view.
        controller.pause();
        assertNull(DrariVio.context);
        assertNull(BellsGridView.bellsGridView);
        // Idles for 500 ms while waiting for nothing. No further count arrives, because pausing
        // stopped the background work.
        Host.idleUntil(() -> false, 500);
        assertEquals("[3]", counts.toString());
    }
}
