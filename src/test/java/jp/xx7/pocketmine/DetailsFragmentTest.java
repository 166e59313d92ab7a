/*
 * Drives MainActivity from the loaded server list into one server's details. It checks that the
 * details replace the list, the rows and the scaled header image, the site links, the add-server
 * menu writing the game's server file, and the notification toggle. Each test starts the app
 * afresh and waits through App.until, because loading, taps and menus post work to background
 * tasks and the main looper.
 */
package jp.xx7.pocketmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetailsFragmentTest {

    @After
    public void servedData() {
        System.clearProperty("stubs.data");
    }

    /**
     * Taps a list row and waits for the details ListView; returns null if it never appears within
     * App.until's limit.
     */
    static ListView open(MainActivity activity, int position) {
        App.list(activity).performItemClick(null, position, 0);
        App.until(() -> activity.findViewById(R.id.listview_server) != null);
        return (ListView) activity.findViewById(R.id.listview_server);
    }

    static boolean upArrow(MainActivity activity) {
        // The up arrow is the DISPLAY_HOME_AS_UP bit of the support action bar, set only while
        // details are open.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void detailsReplaceTheListAndBackOrUpReturns() {
        MainActivity activity = App.start();
        open(activity, 0);
        // The details take the list's place, so the list view is gone from the hierarchy.
        assertNull(App.list(activity));
        assertEquals("さくらサバイバル", activity.getSupportActionBar().getTitle());
        assertTrue(upArrow(activity));
        // Back pops the child stack rather than finishing, and brings back the list's title
        // without the up arrow.
        activity.onBackPressed();
        App.until(() -> App.list(activity) != null);
        assertFalse(activity.isFinishing());
        assertEquals("PM-MP Servers", activity.getSupportActionBar().getTitle());
        assertFalse(upArrow(activity));

        open(activity, 1);
        // Up arrives as a menu selection with android.R.id.home, a second way back besides Back.
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(App.until(() -> App.list(activity) != null));
        assertEquals("PM-MP Servers", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void rowsShowHeaderAddressAndSites() {
        MainActivity activity = App.start();
        ListView details = open(activity, 0);
        // Header, IP, Port, then this server's two site rows.
        assertEquals(5, details.getAdapter().getCount());
        View header = details.getAdapter().getView(0, null, details);
        // App.texts joins every visible TextView in order, icon glyphs included, and the
        // description keeps its newline.
        assertEquals("さくらサバイバル sakura_admin \uF11B Survival \uF0C0 PvP 7/20 のんびりサバイバル\n初心者歓迎", App.texts(header).trim());
        assertEquals("IP sakura.example", App.row(details, 1));
        assertEquals("Port 19132", App.row(details, 2));
        assertEquals("\uF099 Twitter http://twitter.example/sakura", App.row(details, 4));
        // A recycled header view shows the site row whole.
        assertEquals("\uF0AC Website http://sakura.example/", App.texts(details.getAdapter().getView(3, header, details)).trim());
        ImageView top = (ImageView) header.findViewById(R.id.imageView_details_top_img);
        // The top image loads in the background, so the test waits until it becomes a
        // BitmapDrawable.
        assertTrue(App.until(() -> top.getDrawable() instanceof BitmapDrawable));
        // The image is scaled to the display width, as ImageUtils does.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ((BitmapDrawable) top.getDrawable()).getBitmap().getWidth());

        activity.onBackPressed();
        App.until(() -> App.list(activity) != null);
        details = open(activity, 1);
        // Reopening after Back shows the newly chosen server's header, not the first server's
        // rows.
        assertEquals("<event> Online 31/50 ミニゲーム祭り開催中\n週末イベント", App.row(details, 0));
    }

    @Test
    public void siteRowOpensItsSchemeElseItsUrl() {
        MainActivity activity = App.start();
        ListView details = open(activity, 0);
        // The Twitter row opens its app scheme URI instead of its http URL, while the website row
        // at 3 opens its URL.
        details.performItemClick(null, 4, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("twitter://user?screen_name=sakura", intent.getDataString());
        details.performItemClick(null, 3, 0);
        assertEquals("http://sakura.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void addToGameAppendsTheServerAndReadsItBack() throws Exception {
        // The game's server list sits at this path under external storage; mkdirs must create it
        // fresh for this test.
        File dir = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe");
        assertTrue(dir.mkdirs());
        File servers = new File(dir, "external_servers.txt");
        MainActivity activity = App.start();
        open(activity, 0);
        // Waits until the file has content before reading it.
        App.tap(activity, "サーバーを追加", () -> servers.length() > 0);
        // One appended line holds a number, the name after '@', the host and the port, separated
        // by colons and ending in a newline.
        assertEquals("101:@さくらサバイバル:sakura.example:19132\n", new String(Files.readAllBytes(servers.toPath()), "UTF-8"));
        // Once added, the menu shows a disabled "追加済み" item in place of the add item.
        assertFalse(App.menuItem(activity, "追加済み").isEnabled());

        activity.onBackPressed();
        App.until(() -> App.list(activity) != null);
        open(activity, 0);
        // Reopening the same server reads the file back and shows the added state again.
        assertTrue(App.until(() -> App.menuItem(activity, "追加済み") != null));
        activity.onBackPressed();
        App.until(() -> App.list(activity) != null);
        open(activity, 1);
        // Server 1 is not in the file, so once its background work settles the add item shows.
        App.until(App::settled);
        assertNotNull(App.menuItem(activity, "サーバーを追加"));
    }

    @Test
    public void notificationToggleIsKeptByTheServerAndShowsAToast() throws Exception {
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "notify-test");
        MainActivity activity = App.start();
        open(activity, 1);
        // Tapping OFF waits for the confirming toast, after which the item reads ON.
        App.tap(activity, "通知OFF", () -> "通知をONにしました".equals(App.toast()));
        assertEquals("通知をONにしました", App.toast());
        assertNotNull(App.menuItem(activity, "通知ON"));
        activity.onBackPressed();
        App.until(() -> App.list(activity) != null);
        App.tap(activity, "更新", App::loaded);
        // After a refresh the row for server 1 starts with the check-mark glyph, showing the
        // server kept the setting.
        assertEquals("\uF00C ＭｉｎｉＧａｍｅｓ Ｆ... <event> 31/50", App.row(App.list(activity), 1));

        open(activity, 1);
        // Changing the served list before the tap makes the notify request fail, and the error
        // toast ends with its code.
        ListFragmentTest.serve(ListFragmentTest.server(1, "Only", 1));
        App.tap(activity, "通知ON", () -> App.toast().endsWith("#202"));
        assertEquals("サーバーが見つかりません #202", App.toast());
    }

    @Test
    public void leavingBeforeTheNotifyReplyDoesNotCrash() {
        // Built through a controller so the test can tear the activity down while the notify
        // request is in flight.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        App.until(App::loaded);
        open(activity, 1);
        App.until(App::settled);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, App.menuItem(activity, "通知OFF"));
        // The activity is destroyed before the reply arrives; the test passes if background work
        // still settles and nothing throws.
        controller.pause().stop().destroy();
        assertTrue(App.until(App::settled));
    }
}
