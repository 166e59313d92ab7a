package jp.xx7.pocketmine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command runs it to launch the app under Robolectric and print
 * what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        // Prints the action bar title in brackets, one line per list row, then the latest toast.
        System.out.println(App.screen(App.start()));
    }
}
