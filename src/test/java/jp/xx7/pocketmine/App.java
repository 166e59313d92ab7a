package jp.xx7.pocketmine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Test helpers: start the app, let background work settle, tap, and read what the screen shows. */
public final class App {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(App::loaded);
        return activity;
    }

    /** True once the list's progress dialog is gone. */
    static boolean loaded() {
        // Expects a dialog to have been shown already.
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    /** Runs the main looper until done answers true, for ten seconds at most; answers done's last word. */
    static boolean until(BooleanSupplier done) {
        // Ten-second deadline.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the main looper's clock by 20 ms a round so posted and delayed work runs;
            // the sleep below gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // On timeout this returns done's current answer, so callers can assert on it.
            if (done.getAsBoolean() || System.currentTimeMillis() > end) return done.getAsBoolean();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** True once the app's background tasks have ended and the main looper has run what they posted. */
    static boolean settled() {
        // All three must hold: no running task, no queued task, and nothing left pending on the
        // main looper.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Calls a static method of the stand-in server, which runs outside Robolectric's class loader. */
    public static Object stub(String method, Object... args) throws Exception {
        // The first public method with this name is invoked; overloads are not told apart by their
        // arguments.
        for (java.lang.reflect.Method m : ClassLoader.getSystemClassLoader().loadClass("stubs.ApiServer").getMethods()) {
            if (m.getName().equals(method)) return m.invoke(null, args);
        }
        throw new NoSuchMethodException(method);
    }

    static ListView list(ActionBarActivity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    /** The texts of a row of the list, as the adapter draws it. */
    static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list)).trim();
    }

    static String texts(View view) {
        // A hidden TextView adds nothing; each visible text ends with a space, which callers trim.
        if (view instanceof TextView) return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        StringBuilder text = new StringBuilder();
        // A hidden group hides all of its children.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast with a custom view is read from that view, otherwise from its plain text; null
        // when none was shown.
        return toast == null ? null : toast.getView() != null ? texts(toast.getView()).trim() : ShadowToast.getTextOfLatestToast();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        // Depth-first in child order; the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The action bar's menu item with the title, as the user sees it. */
    static MenuItem menuItem(ActionBarActivity activity, String title) {
        // One looper round first, so the menu reflects the latest invalidation.
        until(() -> true);
        MenuBuilder menu = menu(activity);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) return menu.getItem(i);
        }
        return null;
    }

    /** Taps the action bar's menu item with the title, and lets what it starts settle. */
    static void tap(ActionBarActivity activity, String title, BooleanSupplier done) {
        menu(activity).performItemAction(menuItem(activity, title), 0);
        until(done);
    }

    private static MenuBuilder menu(ActionBarActivity activity) {
        return (MenuBuilder) find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
    }

    static String screen(ActionBarActivity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getSupportActionBar().getTitle() + "]\n");
        ListView list = list(activity);
        // The list may be absent, for example while the details replace it.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append("  ").append(row(list, i)).append('\n');
        }
        return out.append("toast: ").append(toast()).toString();
    }
}
