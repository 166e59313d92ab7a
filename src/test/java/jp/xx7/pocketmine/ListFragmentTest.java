/*
 * Tests the server list shown by MainFragment against the stub server. It covers the first load
 * with its progress dialog and per-status rows, a refresh with the stored user ID, the error
 * toasts and search. serve writes a JSON list to a temp file and points the stubs.data property at
 * it, server builds one entry, and userID reads the preference the app stores.
 */
package jp.xx7.pocketmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import jp.xx7.pocketmine.widget.SearchView;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    @After
    public void servedData() {
        System.clearProperty("stubs.data");
    }

    static void serve(String servers) throws Exception {
        File data = File.createTempFile("servers", ".json");
        // Wraps the entries as {"servers": [...]}, so serve("") gives an empty list.
        Files.write(data.toPath(), ("{\"servers\": [" + servers + "]}").getBytes("UTF-8"));
        System.setProperty("stubs.data", data.getPath());
    }

    static String server(int no, String name, int status) {
        return "{\"ver\": 2, \"no\": " + no + ", \"name\": \"" + name + "\", \"status\": " + status
                + ", \"playerMax\": 20, \"playerNow\": 5, \"description\": \"\", \"sites\": []}";
    }

    static int userID() {
        // Answers 0 when no ID is stored, hence the > 0 check after start.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("userID", 0);
    }

    @Test
    public void startShowsServersWithStatusesAndStoresUserID() {
        MainActivity activity = App.start();
        // The first dialog shown is the ProgressDialog that App.loaded waits on.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        ListView list = App.list(activity);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("さくらサバイバル 7/20", App.row(list, 0));
        // A long name is cut with "..." and is followed by its event tag.
        assertEquals("ＭｉｎｉＧａｍｅｓ Ｆ... <event> 31/50", App.row(list, 1));
        assertEquals("Creative World Offline", App.row(list, 2));
        assertEquals("PvP Arena Timeout", App.row(list, 3));
        TextView status = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.textView_status);
        // The status text of the Offline row is drawn in this red.
        assertEquals(Color.rgb(231, 76, 60), status.getCurrentTextColor());
        // A first start stores a positive user ID.
        assertTrue(userID() > 0);
    }

    @Test
    public void refreshFetchesAgainWithTheStoredUserID() throws Exception {
        MainActivity activity = App.start();
        int userID = userID();
        serve(server(1, "Renamed", 1));
        App.tap(activity, "更新", App::loaded);
        assertEquals(1, App.list(activity).getAdapter().getCount());
        assertEquals("Renamed Offline", App.row(App.list(activity), 0));
        // Refresh reuses the stored ID instead of storing a new one.
        assertEquals(userID, userID());
    }

    @Test
    public void fetchErrorsShowTheErrorToast() throws Exception {
        // An ID the server does not know makes the fetch fail with the #101 toast.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("userID", 99999).apply();
        App.start();
        assertEquals("ユーザーが登録されていません #101", App.toast());

        // Clearing the preferences drops the bad ID; an entry with only "no" is then reported as
        // corrupt data.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().apply();
        serve("{\"no\": 1}");
        App.start();
        assertEquals("データが破損しています #400", App.toast());

        // Stops the stub server so the connection fails; the finally restarts it because the
        // server lives in the system class loader and outlasts this test.
        App.stub("stop");
        try {
            App.start();
            assertEquals("接続に失敗しました #304", App.toast());
        } finally {
            App.stub("start");
        }
    }

    @Test
    public void searchFoldsKanaWidthAndCaseAndCloseShowsAll() {
        MainActivity activity = App.start();
        SearchView search = App.find(activity.getWindow().getDecorView(), SearchView.class);
        search.getSearchButton().performClick();
        // Full-width lowercase "ｍｉｎｉgames" matches "ＭｉｎｉＧａｍｅｓ", so width and case are folded.
        search.setQuery("ｍｉｎｉgames", false);
        assertEquals(1, App.list(activity).getAdapter().getCount());
        // Katakana "サクラ" matches hiragana "さくら".
        search.setQuery("サクラ", false);
        ListView list = App.list(activity);
        assertEquals("さくらサバイバル 7/20", App.row(list, 0));
        list.performItemClick(null, 0, 0);
        assertTrue(App.until(() -> "さくらサバイバル".equals(activity.getSupportActionBar().getTitle())));
        activity.onBackPressed();
        assertTrue(App.until(() -> App.list(activity) != null));
        // After Back the list's view is rebuilt, so the SearchView must be found again.
        search = App.find(activity.getWindow().getDecorView(), SearchView.class);
        search.getSearchButton().performClick();
        search.setQuery("pvp", false);
        assertEquals("PvP Arena Timeout", App.row(App.list(activity), 0));
        search.getCloseButton().performClick();
        // Close clears the filter and all 4 servers return.
        assertEquals(4, App.list(activity).getAdapter().getCount());
    }
}
