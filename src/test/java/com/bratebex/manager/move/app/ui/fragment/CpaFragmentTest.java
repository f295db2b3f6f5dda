/*
 * Drives the main screen's recommended-app pages through Robolectric against a local HTTP server
 * that records every path it receives. setUp builds a real APK, starts the server on a free
 * loopback port, and routes binds of DownloadService to an instance Robolectric created, so the
 * pages can connect to it. Each test writes the cpa_json config with setCpaJson before openPages
 * builds MainActivity, because the page count is read as the activity is built. waitFor lets
 * background downloads finish by sleeping and draining the main looper, and the requests list is
 * how tests count network hits.
 */
package com.bratebex.manager.move.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.TestApks;
import com.bratebex.manager.move.app.service.DownloadEntry;
import com.bratebex.manager.move.app.service.DownloadService;
import com.bratebex.manager.move.app.ui.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The recommended-app pages of the main screen, their icons and their downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class CpaFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Paths the server received, in arrival order; the server's handler thread appends to it while
     * holding the list's own lock.
     */
    private final List<String> requests = new ArrayList<String>();
    private HttpServer server;
    /**
     * Server root URL with a trailing slash; tests append file names such as beta.apk or
     * missing.apk.
     */
    private String base;
    /**
     * Bytes served for every path not ending in .png, kept to compare with the length of the
     * downloaded file.
     */
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        // Builds an APK for package com.example.beta in the cache dir and loads its bytes once;
        // the same bytes answer every APK path, missing.apk included.
        apk = Files.readAllBytes(TestApks.make(new File(app.getCacheDir(), "beta.apk"),
                "com.example.beta", 1, "1.0", "Beta").toPath());
        // Fixed icon bytes served for any path ending in .png.
        final byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // Port 0 lets the system choose a free port, which is read back to build base; backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Routing is by suffix only: .png gets the icon and anything else gets the APK.
            byte[] body = path.endsWith(".png") ? png : apk;
            synchronized (requests) {
                requests.add(path);
            }
            // A path ending in missing.apk still sends the full APK body, only with status 404, so
            // the failure test depends on the status code rather than on an empty body.
            exchange.sendResponseHeaders(path.endsWith("missing.apk") ? 404 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Makes bindService for a DownloadService intent hand back the binder of a service created
        // by Robolectric's setupService, so the pages' downloads run inside the test.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, DownloadService.class), new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
    }

    @After
    public void tearDown() {
        // Stops with no delay so the port is released before the next test.
        server.stop(0);
    }

    /**
     * Stores the recommendations under cpa_json in the MobclickAgent config prefs; commit writes
     * synchronously, and a null value removes the key.
     */
    private void setCpaJson(String json) {
        app.getSharedPreferences(MobclickAgent.CONFIG_FILE, Context.MODE_PRIVATE).edit()
                .putString("cpa_json", json).commit();
    }

    /**
     * Builds one recommendation object with a fixed size of 1000; values go in without escaping,
     * so they must not contain quotes.
     */
    private static String entry(String name, String pkg, String icon, String apkUrl) {
        return "{\"name\":\"" + name + "\",\"pkg\":\"" + pkg + "\",\"size\":1000,\"image_url\":\""
                + icon + "\",\"apk_url\":\"" + apkUrl + "\"}";
    }

    /**
     * Builds a fresh MainActivity each call and collects every page the pager adapter reports,
     * cast to CpaFragment, so the result reflects the config at that moment.
     */
    private List<CpaFragment> openPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        FunctionListFragment.PageAdapter adapter = (FunctionListFragment.PageAdapter) pager.getAdapter();
        List<CpaFragment> pages = new ArrayList<CpaFragment>();
        for (int i = 0; i < adapter.getCount(); i++) {
            pages.add((CpaFragment) adapter.getItem(i));
        }
        return pages;
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s, idling the main looper each round so
     * callbacks posted by background work run; the final assert makes a timeout fail the test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, done.call());
    }

    @Test
    public void pagesComeFromTheConfigWithoutInstalledAppsUpToABadEntry() {
        TestApks.install("com.example.installed", "Installed", "1.0", 0, new File("/x"));
        // Five entries: Alpha, an installed app, Beta, an object with only a name, then Gamma. The
        // expected two pages show that installed apps are skipped and that nothing after the
        // incomplete entry is used, so Gamma never appears.
        setCpaJson("[" + entry("Alpha", "com.example.alpha", "a.png", "http://x/a.apk") + ","
                + entry("Installed", "com.example.installed", "i.png", "http://x/i.apk") + ","
                + entry("Beta", "com.example.beta", "b.png", "http://x/b.apk") + ",{\"name\":\"Bad\"},"
                + entry("Gamma", "com.example.gamma", "g.png", "http://x/g.apk") + "]");
        List<CpaFragment> pages = openPages();
        assertEquals(2, pages.size());
        assertEquals("com.example.alpha", pages.get(0).cpaInfo.packageName);
        assertEquals("com.example.beta", pages.get(1).cpaInfo.packageName);

        // With the config cleared there are no pages at all.
        setCpaJson(null);
        assertEquals(0, openPages().size());
    }

    @Test
    public void aTapBeforeTheDownloadServiceConnectsStartsNothing() {
        setCpaJson("[" + entry("Beta", "com.example.beta", "beta.png", base + "beta.apk") + "]");
        CpaFragment page = openPages().get(0);
        // Simulates a service that has not connected yet; the tap must then make no request.
        page.downloadService = null;
        page.getView().findViewById(R.id.icon).performClick();
        assertEquals(0, requests.size());
    }

    @Test
    public void anHttpIconIsDownloadedCachedAndRedrawn() throws Exception {
        setCpaJson("[" + entry("Beta", "com.example.beta", base + "beta.png", base + "beta.apk") + "]");
        // Opens the page twice: the first open fetches the icon over HTTP, and the second must
        // show it without another request, hence exactly one request at the end.
        for (int open = 0; open < 2; open++) {
            final ImageView icon = (ImageView) openPages().get(0).getView().findViewById(R.id.icon);
            // The icon starts as the default drawable resource; the wait ends once something else
            // replaces it.
            waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.icon_default);
        }
        assertEquals(1, requests.size());
    }

    @Test
    public void aTapDownloadsOnceAndTheFinishedFileGoesToTheInstaller() throws Exception {
        setCpaJson("[" + entry("Beta", "com.example.beta", "beta.png", base + "beta.apk") + "]");
        final CpaFragment page = openPages().get(0);
        // Idles so the service connection posted during setup is delivered before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        page.getView().findViewById(R.id.icon).performClick();
        waitFor(() -> page.downloadEntry.status == DownloadEntry.DOWNLOAD_STATE_DOWNLOADED
                && shadowOf(app).peekNextStartedActivity() != null);

        // Two requests after the first download, and the count must not grow on the second tap,
        // which reuses the finished file.
        assertEquals(2, requests.size());
        // The installer intent is ACTION_VIEW on the downloaded file with the APK MIME type; its
        // path must match the entry's filePath and its length the served bytes.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertEquals(page.downloadEntry.filePath, file.getPath());
        assertEquals(apk.length, file.length());

        // A downloaded but not yet installed app opens the installer again on tap.
        page.getView().findViewById(R.id.icon).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(2, requests.size());

        // Once the package is installed and has a launcher activity, a tap launches that activity
        // instead.
        TestApks.install("com.example.beta", "Beta", "1.0", 0, file);
        ComponentName main = TestApks.addLauncher("com.example.beta");
        page.getView().findViewById(R.id.icon).performClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void aFailedDownloadsNotificationReadsFailed() throws Exception {
        setCpaJson("[" + entry("Beta", "com.example.beta", "beta.png", base + "missing.apk") + "]");
        CpaFragment page = openPages().get(0);
        shadowOf(Looper.getMainLooper()).idle();
        page.getView().findViewById(R.id.icon).performClick();
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits for exactly one notification whose content text reads Download failed.
        waitFor(() -> notifications.size() == 1 && "Download failed".equals(
                shadowOf(notifications.getAllNotifications().get(0)).getContentText()));
    }
}
