/*
 * Tests NotifySettingDialog, a checkable list of servers whose rows edit each server's notify flag
 * in place. The negative button gives the listener nothing, and a server with no 0 cannot be
 * toggled. The positive button hands back the same list, and the dialog comes back with its
 * servers after the activity is recreated.
 */
package jp.xx7.pocketmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckedTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import jp.xx7.pocketmine.util.ServerInfo;
import jp.xx7.pocketmine.widget.NotifySettingDialog;

@RunWith(RobolectricTestRunner.class)
public class NotifySettingDialogTest {

    @Test
    public void tapsToggleServersButNoZeroAndOnlyThePositiveButtonHandsTheListOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Keeps the default no of 0, the row that must not toggle.
        ServerInfo zero = new ServerInfo();
        ServerInfo one = new ServerInfo();
        one.no = 1;
        one.notify = true;
        ArrayList<ServerInfo> servers = new ArrayList<>(Arrays.asList(zero, one));
        // Collects every list passed to the listener, so calls can be counted.
        final ArrayList<ArrayList<ServerInfo>> given = new ArrayList<>();
        NotifySettingDialog.OnClickListener listener = new NotifySettingDialog.OnClickListener() {
            @Override
            public void onClick(ArrayList<ServerInfo> serverInfos) {
                given.add(serverInfos);
            }
        };

        new NotifySettingDialog(servers, listener).show(activity.getSupportFragmentManager(), "notify");
        // show commits through the fragment manager and is not immediate, so the test waits for
        // the AlertDialog.
        App.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.until(() -> true);
        // The negative button does not call the listener.
        assertTrue(given.isEmpty());

        new NotifySettingDialog(servers, listener).show(activity.getSupportFragmentManager(), "notify");
        // Waits for a new dialog instance, not the dismissed one.
        App.until(() -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = App.find(second.getWindow().getDecorView(), ListView.class);
        CheckedTextView rowZero = (CheckedTextView) list.getAdapter().getView(0, null, list);
        CheckedTextView rowOne = (CheckedTextView) list.getAdapter().getView(1, null, list);
        assertTrue(rowOne.isChecked());
        rowZero.performClick();
        rowOne.performClick();
        assertFalse(rowZero.isChecked());
        // The toggle writes one.notify at once, before any button is pressed.
        assertFalse(one.notify);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.until(() -> true);
        assertEquals(1, given.size());
        // The listener gets the very list it was given, edited in place, not a copy.
        assertSame(servers, given.get(0));
        assertFalse(zero.notify);
    }

    @Test
    public void theDialogComesBackWithItsServersWhenTheActivityIsMadeAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ServerInfo one = new ServerInfo();
        one.no = 1;
        one.name = "One";
        // A listener that does nothing, since only the restore is under test.
        new NotifySettingDialog(new ArrayList<>(Arrays.asList(one)), new NotifySettingDialog.OnClickListener())
                .show(controller.get().getSupportFragmentManager(), "notify");
        App.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        // recreate destroys and rebuilds the activity; the fragment manager brings the dialog
        // back, and the dialog must rebuild its rows from the saved servers.
        controller.recreate();
        App.until(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog after = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = App.find(after.getWindow().getDecorView(), ListView.class);
        assertEquals("One", App.texts(list.getAdapter().getView(0, null, list)).trim());
        after.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button still dismisses the restored dialog.
        assertTrue(App.until(() -> !after.isShowing()));
    }
}
