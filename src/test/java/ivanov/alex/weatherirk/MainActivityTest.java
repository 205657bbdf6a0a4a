/*
 * Robolectric tests of MainActivity against a WeatherServer that reads a temporary folder. Each
 * test writes readings and flag files, starts the server and points the app at it through the
 * weatherirk.server property. It then waits until the fetched payload is on screen. The fetches
 * run on background threads, so waitFor alternates short sleeps with idling the main looper, where
 * onPostExecute lands. Tests that call converters directly stop the server first, so no payload
 * overwrites the views they fill. Expected times are the served GMT+3 readings moved five hours
 * on.
 */
package ivanov.alex.weatherirk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh folder for each test, deleted afterwards, so every test starts from the files
     * startServer writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One server per test, on its own free port; requests counts only payload fetches, not banner
     * images.
     */
    private WeatherServer server;

    /**
     * Readings every 30 minutes back from 2026-12-15 10:30 (GMT+3), reading i at (i % 12) - 5.6
     * degrees, then -30 twenty days back and 25 two hundred days back.
     */
    @Before
    public void startServer() throws Exception {
        StringBuilder readings = new StringBuilder();
        LocalDateTime newest = LocalDateTime.of(2026, 12, 15, 10, 30);
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The 120 readings at 30-minute steps span 59.5 hours, all inside the week window. Reading
        // 0 is -5.6, and each cycle of 12 sums to 66 - 67.2 = -1.2, so all 120 sum to -12.
        for (int i = 0; i < 120; i++) {
            readings.append(format.format(newest.minusMinutes(30 * i)))
                    .append(String.format(Locale.ROOT, ";%.1f%n", i % 12 - 5.6));
        }
        readings.append(format.format(newest.minusDays(20))).append(";-30.0\n");
        readings.append(format.format(newest.minusDays(200))).append(";25.0\n");
        write("readings.txt", readings.toString());
        // week 0 hides the week entry in the drawer, while the other three entries stay visible.
        write("control.json", "[{\"12hour\":1,\"week\":0,\"month\":1,\"year\":1}]");
        // Both ad records are inactive by default, so neither banner loads unless a test rewrites
        // this file.
        write("reklama.json", ads(0, 0));
        server = new WeatherServer(folder.getRoot(), 0);
        // serverUrl reads this setting on every request, so both payload and banner fetches come
        // here.
        System.setProperty("weatherirk.server", server.address());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("weatherirk.server");
    }

    @Test
    public void startShowsTitleSeasonAndTimeAndRequestsData() {
        // Singapore was GMT+7:30 on the epoch day and is GMT+8 now, as Irkutsk.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        DateTimeFormatter irkutsk = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneOffset.ofHours(8));
        String before = irkutsk.format(Instant.now());
        MainActivity activity;
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            TimeZone.setDefault(zone);
        }
        String shown = text(activity, R.id.curdt);
        // The minute is read before and after the launch, and either value is accepted, so a
        // minute boundary during setup does not fail the test.
        assertTrue(shown, shown.equals(before) || shown.equals(irkutsk.format(Instant.now())));

        assertEquals("Погода онлайн", activity.getSupportActionBar().getTitle());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rel12hour).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.relminmax).getVisibility());
        int[] seasons = {R.drawable.winmain, R.drawable.sprmain, R.drawable.sunmain, R.drawable.autmain};
        // Month value mod 12, divided by 3, picks the season: December gives 12 % 12 / 3 = 0,
        // winter; March gives 1, June 2, September 3.
        int season = seasons[LocalDate.now(ZoneOffset.ofHours(8)).getMonthValue() % 12 / 3];
        assertEquals(season, shadowOf(activity.findViewById(R.id.mainwindow).getBackground()).getCreatedFromResId());
        // setup() has already started the fetch; waiting on the count shows that exactly one
        // payload request went out.
        waitFor(() -> server.requests == 1);
    }

    @Test
    public void loadShowsCurrentTemperatureTwelveHoursAndHidesFlaggedEntries() {
        MainActivity activity = loaded();

        // The newest reading, -5.6, rounds to -6.
        assertEquals("-6°C", text(activity, R.id.maintemp));
        int[] temps = {-5, -3, -1, 1, 3, 5};
        // Row r is expected at hour 16 - r. Row 1 is 15:00 and -5, matching reading 1 (10:00
        // GMT+3, -4.6) moved five hours on. Row 2 is 14:00 and -3, from reading 3 (-2.6). Hourly
        // readings step i by 2, so i % 12 repeats every six rows.
        for (int row = 1; row <= 12; row++) {
            assertEquals(String.format("%02d:00  ", 16 - row), text(activity, id(activity, "h" + row)));
            assertEquals(temps[(row - 1) % 6] + "°C", text(activity, id(activity, "t" + row)));
        }
        NavigationView nv = activity.findViewById(R.id.nv);
        assertFalse(nv.getMenu().findItem(R.id.mn_week).isVisible());
        assertTrue(nv.getMenu().findItem(R.id.mn_month).isVisible());
    }

    @Test
    public void offlineStartToastsAndFinishesFiveSecondsLater() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity reports itself offline at start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Нет соединения с сетью интернет!", ShadowToast.getTextOfLatestToast());
        // 4900 ms and then 200 more bracket the five-second delay before finishing.
        shadowOf(Looper.getMainLooper()).idleFor(4900, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twelveHourEntryAndButtonShowTheTable() {
        MainActivity activity = loaded();

        select(activity, R.id.mn_12hour);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel12hour).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.relminmax).getVisibility());

        // Going to the month page first shows that btn12 brings the table back from the min-max
        // panel.
        select(activity, R.id.mn_month);
        activity.findViewById(R.id.btn12).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel12hour).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.relminmax).getVisibility());
    }

    @Test
    public void periodEntriesShowMinMaxAndMean() {
        MainActivity activity = loaded();
        // The server replaces a minimum only on a strictly lower value, so the week's first
        // minimum is reading 0 (-5.6) at 10:30, shown as 15:30. The maximum, 5.4, is reading 11 at
        // 05:00, shown as 10:00. The month adds -30 from twenty days back, and the year adds 25 on
        // 29.05. The means, -12/120, -42/121 and -17/122, all round to 0.
        String[][] expected = {
            {"неделю:", "15.12.2026 15:30", "-6.0", "15.12.2026 10:00", "5.0", "0.0"},
            {"месяц:", "25.11.2026 15:30", "-30.0", "15.12.2026 10:00", "5.0", "0.0"},
            {"год:", "25.11.2026 15:30", "-30.0", "29.05.2026 15:30", "25.0", "0.0"},
        };
        int[] entries = {R.id.mn_week, R.id.mn_month, R.id.mn_year};
        int[] views = {R.id.minmax_head_interval, R.id.minmax_dt_min, R.id.minmax_t_min,
            R.id.minmax_dt_max, R.id.minmax_t_max, R.id.minmax_t_sred};
        for (int period = 0; period < 3; period++) {
            select(activity, entries[period]);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.relminmax).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.rel12hour).getVisibility());
            for (int v = 0; v < views.length; v++) {
                assertEquals(expected[period][v], text(activity, views[v]));
            }
        }
    }

    @Test
    public void updateReloadsScreenAndData() throws Exception {
        MainActivity activity = loaded();
        // Rewritten before the update so that the second payload differs: the week entry must turn
        // visible, which proves the data was fetched again.
        write("control.json", "[{\"12hour\":1,\"week\":1,\"month\":1,\"year\":1}]");
        TextView oldTemp = activity.findViewById(R.id.maintemp);

        select(activity, R.id.mn_update);
        // A different view object shows that the update rebuilt the layout rather than only
        // refilling it.
        assertNotSame(oldTemp, activity.findViewById(R.id.maintemp));
        waitFor(() -> text(activity, R.id.maintemp).equals("-6°C"));
        // One request comes from the first load and one from the update.
        assertEquals(2, server.requests);
        NavigationView nv = activity.findViewById(R.id.nv);
        assertTrue(nv.getMenu().findItem(R.id.mn_week).isVisible());
    }

    @Test
    public void exitEntryFinishes() {
        MainActivity activity = loaded();
        select(activity, R.id.mn_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeItemOpensAndClosesDrawer() {
        MainActivity activity = loaded();
        DrawerLayout drawer = activity.findViewById(R.id.activity_main);

        // The home item toggles the drawer; slide steps the animation so that isDrawerOpen
        // reflects the end state.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void ownBannerShowsImageAndClicksOpenTheirTargets() throws Exception {
        // A 30x10 PNG in the served folder. serverUrl rewrites the own banner's imurl to this
        // server's /banner.png.
        ImageIO.write(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "banner.png"));
        write("reklama.json", ads(0, 1));
        MainActivity activity = loaded();
        ImageView banner = activity.findViewById(R.id.immybanner);
        // The image arrives through ReklamaBannerLoad on a background thread, so the test polls
        // until onPostExecute sets it.
        waitFor(() -> banner.getDrawable() != null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        Bitmap image = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        assertEquals(30, image.getWidth());
        assertEquals(10, image.getHeight());

        banner.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=some.package", market.getDataString());
        assertNotSame(banner, activity.findViewById(R.id.immybanner));

        // After the saits123321: prefix, the text is opened unchanged as the intent's data.
        activity.plurl = "saits123321:https://example.org/news";
        activity.myBannerClick(activity.ivmybanner);
        assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());

        // This value starts no activity but still replaces the banner view.
        activity.plurl = ".standarturl123321";
        ImageView shown = activity.ivmybanner;
        activity.myBannerClick(shown);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotSame(shown, activity.findViewById(R.id.immybanner));
    }

    @Test
    public void adMobBannerLoadsOnlyWhenRecordZeroIsActive() throws Exception {
        // With record 0 inactive, the AdView keeps no background, so the stub's loadAd, which sets
        // one, was not called.
        assertNull(loaded().findViewById(R.id.adView).getBackground());

        write("reklama.json", ads(1, 0));
        assertTrue(loaded().findViewById(R.id.adView).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void pageEntryLoadsInterstitial() {
        // Opening a page entry requests an interstitial; idling runs the queued main-thread work
        // before isLoaded is checked.
        MainActivity activity = loaded();
        select(activity, R.id.mn_week);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void timeStampsAndTemperaturesAreConvertedAndRounded() {
        // With the server stopped, the fetch fails, so no payload overwrites the views these calls
        // fill.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // 23:10 in GMT+3 becomes 04:00 on the next day: five hours are added and the minutes
        // dropped. A string in another format leaves the view unchanged.
        activity.HourFromBaseConvert("2026-12-15 23:10:00", R.id.h1);
        assertEquals("04:00  ", text(activity, R.id.h1));
        activity.HourFromBaseConvert("15.12.2026", R.id.h1);
        assertEquals("04:00  ", text(activity, R.id.h1));
        // minmax_dt_obr keeps the minutes and puts the day first; unparseable text comes back
        // unchanged.
        assertEquals("16.12.2026 04:10", activity.minmax_dt_obr("2026-12-15 23:10:00"));
        assertEquals("15.12.2026", activity.minmax_dt_obr("15.12.2026"));

        // Halves round upward: 2.5 becomes 3 and -2.5 becomes -2.
        assertEquals(3, (int) activity.minmax_t_obr(2.5));
        assertEquals(-2, (int) activity.minmax_t_obr(-2.5));
        activity.TempToHour12Show("-2.5", R.id.t1);
        assertEquals("-2°C", text(activity, R.id.t1));
        // A temperature that is not a number leaves the previous text in place.
        activity.TempToHour12Show("n/a", R.id.t1);
        assertEquals("-2°C", text(activity, R.id.t1));
    }

    @Test
    public void shortAnalyzeTableLeavesTwelveHourTableUnfilled() {
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two analyze records, where the server sends three, and a single reading: the current
        // temperature and the table both stay empty.
        String analyze = "{\"dtmin\":\"2026-12-15 10:00:00\",\"tmin\":\"-5\",\"dtmax\":\"2026-12-15 11:00:00\","
                + "\"tmax\":\"1\",\"tsred\":\"-2\",\"dtizm\":\"2026-12-15 11:00:00\"}";
        activity.parseJsonResponse("{\"w\":{\"1weather_station_irk_control\":[{\"12hour\":1,\"week\":1,\"month\":1,\"year\":1}],"
                + "\"1weather_station_irk_reklama\":[],\"1weather_station_analyze_irk\":[" + analyze + "," + analyze + "],"
                + "\"1weather_station_irk\":[{\"dt\":\"2026-12-15 11:00:00\",\"temp\":\"1\"}]}}", 200);

        assertEquals("", text(activity, R.id.maintemp));
        assertEquals("", text(activity, R.id.h1));
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Record 0 (the AdMob banner) and record 1 (the own banner) with the given active flags. */
    private static String ads(int admob, int own) {
        return "[{\"active\":" + admob + ",\"plurl\":\"\",\"imurl\":\"\"},{\"active\":" + own
                + ",\"plurl\":\"plm123321:some.package\",\"imurl\":\"https://weather-server.example/banner.png\"}]";
    }

    /**
     * Returns once the payload is on screen, since maintemp stays empty until parseJsonResponse
     * fills it.
     */
    private MainActivity loaded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.maintemp).length() > 0);
        return activity;
    }

    /**
     * Up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so that
     * posted onPostExecute calls can run, and the final assert fails the test on a timeout.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped as each frame's draw would. */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms, about one second of animation.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
    }

    private static void select(MainActivity activity, int entry) {
        ((NavigationView) activity.findViewById(R.id.nv)).getMenu().performIdentifierAction(entry, 0);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int id(MainActivity activity, String name) {
        // Looks ids up by name, for the numbered rows h1..h12 and t1..t12.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
