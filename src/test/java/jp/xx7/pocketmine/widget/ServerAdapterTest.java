/*
 * Builds an adapter over three servers that have only names set, and reads back the name and
 * status text of freshly inflated rows.
 */
package jp.xx7.pocketmine.widget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jp.xx7.pocketmine.R;
import jp.xx7.pocketmine.util.ServerInfo;

@RunWith(RobolectricTestRunner.class)
public class ServerAdapterTest {

    @Test
    public void namesAreCutAtWidth23AndUnknownStatusShowsNothing() {
        ArrayList<ServerInfo> servers = new ArrayList<>();
        // The names are 22 ASCII digits, 23 ASCII digits and 13 kana. The first is expected whole,
        // the second cut to 22 digits plus "...", and the third cut to 11 kana plus "...".
        for (String name : new String[] {"1234567890123456789012", "12345678901234567890123", "あいうえおかきくけこさしす"}) {
            ServerInfo server = new ServerInfo();
            server.name = name;
            servers.add(server);
        }
        ServerAdapter adapter = new ServerAdapter(RuntimeEnvironment.getApplication(), servers);
        assertEquals("1234567890123456789012", name(adapter, 0));
        assertEquals("1234567890123456789012...", name(adapter, 1));
        assertEquals("あいうえおかきくけこさ...", name(adapter, 2));
        // No status was set on these servers, and the row is expected to show empty text in color
        // 0.
        TextView status = (TextView) adapter.getView(0, null, null).findViewById(R.id.textView_status);
        assertEquals("", status.getText().toString());
        assertEquals(0, status.getCurrentTextColor());
    }

    private static String name(ServerAdapter adapter, int position) {
        return ((TextView) adapter.getView(position, null, null).findViewById(R.id.textView_name)).getText().toString();
    }
}
