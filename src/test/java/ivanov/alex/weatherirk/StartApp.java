/*
 * Its one test connects a WeatherServer on a free loopback port to the app by setting
 * weatherirk.server before the activity is built. It then alternates sleeps with main-looper
 * idling until the payload has landed. Afterwards it stops the server, walks the view tree and the
 * drawer menu for printing, and draws the decor view into a bitmap saved as a PNG.
 */
package ivanov.alex.weatherirk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weatherserver.WeatherServer;

/**
 * The start: Robolectric plays the device that launches the app. It serves the readings of
 * -Dweatherirk.data (the sample in stubs/sample when not given) through the weather server
 * stand-in, launches MainActivity, prints what the screen shows and saves it to
 * target/weatherirk.png. Surefire's normal run leaves it out; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port; the stubs/sample default is resolved against
        // the working directory.
        WeatherServer server = new WeatherServer(new File(System.getProperty("weatherirk.data", "stubs/sample")), 0);
        // Set before the activity is built, because setup() already starts the first fetch and
        // every fetch reads this setting.
        System.setProperty("weatherirk.server", server.address());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView maintemp = activity.findViewById(R.id.maintemp);
        // Until the payload is shown, and at least half a second so that the banner image lands.
        for (int i = 0; i < 500 && (maintemp.getText().length() == 0 || i < 50); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server is stopped once the screen is filled; an image still loading at that point
        // fails and leaves the banner as it is.
        server.stop();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        printTexts(activity.getWindow().getDecorView());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nv)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("Menu: " + menu.getItem(i).getTitle());
            }
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which these qualifiers (360x720 dp at
        // two pixels per dp) put at about 720x1440 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream creates no folders, so target/ must already exist in the working
        // directory.
        try (FileOutputStream out = new FileOutputStream("target/weatherirk.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/weatherirk.png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any parent is not visible, so the texts of hidden
        // panels such as the unselected table stay out.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        // Depth first in child order, so lines come out in the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
