/*
 * Checks what MainActivity sets up: MainFragment with its list and an ad, and behaviour when Play
 * Services are missing. It also checks that a stored registration id reaches the server and is
 * dropped when the app version changes. Finally it checks the tablet landscape layout with details
 * beside the list, which restarts on rotation.
 */
package jp.xx7.pocketmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.xx7.pocketmine.util.GCM;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsMainFragmentWithListAndAd() {
        // No waiting is needed: the list view and ad exist right after setup, before any data
        // arrives.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        assertNotNull(activity.findViewById(R.id.listview));
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void withoutPlayServicesStartShowsTheirMessageAndStillLists() {
        MainActivity activity = App.start();
        // Play Services are reported missing here: their error string is toasted and no id is
        // stored, but the list still loads.
        assertEquals(GooglePlayServicesUtil.getErrorString(ConnectionResult.SERVICE_MISSING), ShadowToast.getTextOfLatestToast());
        assertEquals("", GCM.getRegistrationId(activity));
        assertEquals(4, App.list(activity).getAdapter().getCount());
    }

    @Test
    public void storedRegistrationIdIsSentUntilTheAppVersionChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GCM.storeRegistrationId(app, "reg-42");
        App.start();
        // The stored id reaches the server under this user's ID.
        assertEquals("reg-42", App.stub("registrationIdOf", ListFragmentTest.userID()));
        // Changing versionCode makes getRegistrationId answer empty, so the next start registers
        // again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertEquals("", GCM.getRegistrationId(app));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletLandscapeShowsDetailsBesideTheListAndRotationRestarts() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // In tablet landscape the first server's details open by themselves beside the list.
        assertTrue(App.until(() -> "さくらサバイバル".equals(activity.getSupportActionBar().getTitle())));
        assertNotNull(activity.findViewById(R.id.listview_server));
        App.list(activity).performItemClick(null, 2, 0);
        assertTrue(App.until(() -> "Creative World".equals(activity.getSupportActionBar().getTitle())));
        // The list stays while the details change.
        assertNotNull(App.list(activity));
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad)).getChildAt(0) instanceof AdView);

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        // Turning to portrait makes the activity start itself anew instead of keeping the two-pane
        // layout.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }
}
