/*
 * Runs the app's request tasks against ApiServer over HTTPS and checks their answers. One test
 * points the stubs.data property at its own server list, and the others use ApiServer's in-memory
 * users, notification choices and push devices.
 */
package jp.xx7.pocketmine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import jp.xx7.pocketmine.App;

/** The app's requests through the stand-in servers: JsonTask's parsing, NotifyTask's rule, GCM's push calls. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @After
    public void servedData() {
        // Without this, later tests would keep reading the temporary list instead of
        // stubs/servers.json.
        System.clearProperty("stubs.data");
    }

    @Test
    public void jsonTaskReadsOnlyAndroidSchemesAndPlayersOfOnlineServers() throws Exception {
        File data = File.createTempFile("servers", ".json");
        // The Java literal makes the JSON text x\\ny, a backslash followed by n, which the test
        // expects to arrive as a real line break.
        Files.write(data.toPath(), ("{\"servers\": [{\"ver\": 2, \"no\": 7, \"name\": \"A\", \"status\": 2, \"playerMax\": 9,"
                + " \"playerNow\": 3, \"description\": \"x\\\\ny\", \"sites\": [{\"title\": \"t\", \"url\": \"u\", \"icon\": 1,"
                + " \"schemes\": [{\"scheme\": \"ios://\", \"allowAndroid\": false}]}]}]}").getBytes("UTF-8"));
        System.setProperty("stubs.data", data.getPath());
        JsonTask.Result result = new JsonTask().doInBackground();
        assertEquals(0, result.getCode());
        ServerInfo server = result.getServers().get(0);
        assertEquals(107, server.multiNo);
        // Though playerMax is 9, the server with status 2 is expected to keep max at 0 and to have
        // no ip.
        assertEquals(0, server.max);
        assertNull(server.ip);
        assertEquals("x\ny", server.description);
        // The only scheme has allowAndroid false, so the site is expected to end up with no
        // scheme.
        assertNull(server.sites.get(0).scheme);
        assertEquals(-1, server.sites.get(0).iconColor);
    }

    @Test
    public void notifyTaskSucceedsOnStatusZeroOrOneOnly() {
        NotifyTask.Result on = new NotifyTask().doInBackground("1", "1", "api-test", "");
        assertTrue(on.isSuccess());
        assertTrue(on.getStatus());
        NotifyTask.Result off = new NotifyTask().doInBackground("0", "1", "api-test", "");
        assertTrue(off.isSuccess());
        assertFalse(off.getStatus());
        // ApiServer answers 202 with this message when no listed server has the given number,
        // which the test expects for 99.
        NotifyTask.Result unknown = new NotifyTask().doInBackground("1", "99", "api-test", "");
        assertFalse(unknown.isSuccess());
        assertEquals(202, unknown.getErrorCode());
        assertEquals("サーバーが見つかりません", unknown.getError());
    }

    @Test
    public void gcmRegistersAndUnregistersWithThePushServer() throws Exception {
        // ApiServer adds the device on register.php and removes it on unregister.php, so the
        // lookup flips from true to false.
        assertTrue(GCM.register("device-1"));
        assertEquals(true, App.stub("isPushDevice", "device-1"));
        GCM.unregister("device-1");
        assertEquals(false, App.stub("isPushDevice", "device-1"));
    }
}
