package jp.xx7.pocketmine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Test helpers: let background work settle, and read what the screen shows. */
final class App {

    /** Runs the main looper until done answers true or the time is up; answers done's last word. */
    static boolean until(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) return done.getAsBoolean();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    static String screen(ActionBarActivity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getSupportActionBar().getTitle() + "]\n");
        ListView list = (ListView) activity.findViewById(R.id.listview);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            out.append("  ").append(texts(list.getAdapter().getView(i, null, list)).trim()).append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) out.append("toast: ").append(toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast());
        return out.toString();
    }
}
