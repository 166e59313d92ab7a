/*
 * Hosts MainFragment in the container and sends Back to that fragment's child back stack before
 * the activity's own Back handling. On a first start it asks for a push registration id, but only
 * when Play Services pass the check and no id is stored. The id is fetched on a background task
 * and stored only after GCM.register accepts it. If that handoff fails, the stored id stays empty
 * and the check in onCreate asks again on the next start.
 */
package jp.xx7.pocketmine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.xx7.pocketmine.util.AsyncTask;
import jp.xx7.pocketmine.util.GCM;
import jp.xx7.pocketmine.util.Log;

public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreate the fragment manager restores MainFragment by itself, so adding one
        // here again would put a second fragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new MainFragment()).commit();
        }

        // The && short-circuits, so the stored id is read only when Play Services are usable; an
        // empty id means none is stored.
        if (GCM.checkPlayServices(this) && GCM.getRegistrationId(this).isEmpty()) {
            registerInBackground();
        }
    }

    @Override
    public void onBackPressed() {
        // The details' back stack lives in MainFragment's child fragment manager, which Back does
        // not pop by itself.
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The activity's default Back, which finishes it, runs only when there is no fragment or
        // nothing was popped, as when the list itself is showing.
        if (mainFragment == null || !mainFragment.getChildFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /**
     * Gets a registration id from the push service and stores it once the push server took it.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String regId = GoogleCloudMessaging.getInstance(MainActivity.this).register(GCM.SENDER_ID);
                    // The id is stored only when the push server took it, so a refusal leaves the
                    // stored id empty and registration is retried on the next start.
                    if (GCM.register(regId)) {
                        GCM.storeRegistrationId(MainActivity.this, regId);
                    }
                } catch (IOException e) {
                    // A failed registration is only logged and nothing is stored.
                    Log.v(e);
                }
                return null;
            }
        }.excute();
    }
}
