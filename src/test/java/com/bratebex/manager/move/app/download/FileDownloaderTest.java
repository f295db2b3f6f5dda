/*
 * Runs FileDownloader on the test thread against a local HttpServer that serves a 20,000-byte
 * pattern. The server records each request's Range header and answers 206 from the requested
 * offset or 200 from zero. The tests cover a full download, resuming a 5,000-byte .tmp file whose
 * recorded total matches the server, rewriting from zero when the server ignores the range, and
 * starting over when the recorded total differs. Partial state comes from AppUtils.saveRecord
 * followed by clearRecord, so the total exists only in the .record file.
 */
package com.bratebex.manager.move.app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.bratebex.manager.move.app.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private final byte[] body = new byte[20000];
    private final List<String> ranges = new ArrayList<String>();
    private HttpServer server;
    private String url;
    private File dest;
    private int result = -1;
    private boolean ignoreRange;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // i*7 truncated to a byte gives varied content, so bytes placed at the wrong offset
            // would change the file.
            body[i] = (byte) (i * 7);
        }
        // Port 0 asks for any free port, which is read back to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Removing every non-digit turns bytes=5000- into 5000. ignoreRange makes the server
            // send the whole body with 200 while still recording the header.
            int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ranges.add(range);
            // The content length is the bytes left: 15,000 for an offset of 5,000.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            OutputStream out = exchange.getResponseBody();
            out.write(body, from, body.length - from);
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.apk";
        dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d/file.apk");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * run() is called directly, so the download ends before the assertions; result keeps the last
     * onFinished code.
     */
    private void download() {
        new FileDownloader(RuntimeEnvironment.getApplication(), url, dest.getPath(),
                new FileDownloader.DownloadListener() {
                    public void onStart() {}
                    public void onConnected() {}
                    public void onProgress(int percentage, long downloaded, long total) {}
                    public void onFinished(int eCode) { result = eCode; }
                    public boolean isCancelled() { return false; }
                }).run();
    }

    /**
     * clearRecord after saveRecord drops the in-memory entry but keeps the .record file, as an
     * earlier run would leave it.
     */
    private void writePartial(long recordedTotal) throws Exception {
        dest.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(dest.getPath() + ".tmp");
        out.write(body, 0, 5000);
        out.close();
        AppUtils.saveRecord(dest.getPath() + ".tmp", recordedTotal);
        AppUtils.clearRecord(dest.getPath() + ".tmp");
    }

    @Test
    public void downloadsTheWholeFile() throws Exception {
        download();
        assertEquals(FileDownloader.DownloadListener.EC_NONE, result);
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
        assertFalse(new File(dest.getPath() + ".tmp").exists());
        // After success, getSavedSize finds no record in memory or on disk.
        assertEquals(-1, AppUtils.getSavedSize(dest.getPath() + ".tmp"));
    }

    @Test
    public void resumesAPartialFileOfTheSameRemoteSizeOrRewritesItWhenTheRangeIsIgnored() throws Exception {
        writePartial(body.length);
        download();
        assertEquals(FileDownloader.DownloadListener.EC_NONE, result);
        // The last request starts at byte 5000, the length of the partial file.
        assertEquals("bytes=5000-", ranges.get(ranges.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));

        writePartial(body.length);
        // Now the server answers all 20,000 bytes with 200. The result must still equal body, not
        // the partial bytes followed by a whole copy.
        ignoreRange = true;
        download();
        assertEquals("bytes=5000-", ranges.get(ranges.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void startsOverWhenTheRemoteSizeChanged() throws Exception {
        // A recorded total 10 bytes above the server's 20,000 makes the downloader drop the
        // partial file.
        writePartial(body.length + 10);
        download();
        assertEquals(FileDownloader.DownloadListener.EC_NONE, result);
        assertNull(ranges.get(ranges.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
        // Exactly two requests were made and neither carried a Range header, so no resume was
        // tried.
        assertEquals(Arrays.asList((String) null, null), ranges);
    }
}
