/*
 * Checks DetailsActivity when it is started with a ServerInfo in the "server" extra. It covers the
 * row count, opening a site's URL, and the action bar's back control finishing the activity. It
 * also checks that the activity finishes when no server is given.
 */
package jp.xx7.pocketmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.xx7.pocketmine.util.ServerInfo;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Test
    public void showsTheServerOpensSitesAndBackCloses() {
        ServerInfo server = new ServerInfo();
        server.ver = 2;
        server.status = 1;
        server.description = "";
        for (String url : new String[] {"http://one.example/", "http://two.example/"}) {
            ServerInfo.Site site = new ServerInfo.Site();
            site.title = url;
            site.url = url;
            server.sites.add(site);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("server", server);
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView_details);
        // Three leading rows plus the two sites give 5, so position 3 is the first site.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 3, 0);
        // A plain http site opens with its URL as the started intent's data.
        assertEquals("http://one.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        // The back control lives in the platform action bar's custom view, not in a support
        // toolbar.
        activity.getActionBar().getCustomView().findViewById(R.id.textView_actionbar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesWithoutAServer() {
        // With no "server" extra the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(DetailsActivity.class).setup().get().isFinishing());
    }
}
