/*
 * Runs the catalogue call and DownloadManager against a MockWebServer on this machine. The
 * Retrofit singleton is rebuilt onto the mock server's URL. Downloads are checked for failures
 * that leave no file, and for a second request that is skipped once the file exists.
 */
package com.alnerex.colorbookforkids.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.alnerex.colorbookforkids.apis.ColorBookAPI;
import com.alnerex.colorbookforkids.apis.RetrofitClientInstance;
import com.alnerex.colorbookforkids.models.ColorBookCategory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** J10 and J11 against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    MockWebServer server = new MockWebServer();
    Context context = RuntimeEnvironment.getApplication();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void fetchesTheCategoriesThatTheServerServes() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"name\":\"Sea\",\"path\":\"sea\",\"thumb\":\"fish.png\"}]"));
        // newBuilder keeps the Gson converter but points a new Retrofit at the mock server,
        // leaving the singleton unchanged.
        ColorBookAPI api = RetrofitClientInstance.getRetrofitInstance().newBuilder()
                .baseUrl(server.url("/")).build().create(ColorBookAPI.class);
        List<ColorBookCategory> categories = api.getAllColorBooks().execute().body();
        assertEquals("/colorbooks", server.takeRequest().getPath());
        assertEquals("Sea", categories.get(0).getName());
        assertEquals("sea", categories.get(0).getPath());
        assertEquals("fish.png", categories.get(0).getThumb());
    }

    /** Waits for the download to land. */
    File download(String path) throws Exception {
        // Saved under the files directory with the URL's last segment as the name, for example
        // "/books/sea/fish.png" as fish.png; the loop polls for up to 5 seconds until the file is
        // non-empty.
        new DownloadManager().downloadFile(context, server.url(path).toString());
        File file = new File(context.getFilesDir(), path.substring(path.lastIndexOf('/') + 1));
        for (int i = 0; i < 100 && !(file.exists() && file.length() > 0); i++)
            Thread.sleep(50);
        return file;
    }

    @Test
    public void downloadsOnceUnderTheLastPathSegment() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // A 404 must leave no file behind.
        new DownloadManager().downloadFile(context, server.url("/books/missing.png").toString());
        server.takeRequest();
        Thread.sleep(500);
        assertFalse(new File(context.getFilesDir(), "missing.png").exists());

        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[65536]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        new DownloadManager().downloadFile(context, server.url("/books/sea/fish.png").toString());
        server.takeRequest();
        Thread.sleep(500);
        assertFalse(new File(context.getFilesDir(), "fish.png").exists());

        server.enqueue(new MockResponse().setBody("first"));
        // Two responses are queued, but only the first should ever be requested.
        server.enqueue(new MockResponse().setBody("second"));
        File file = download("/books/sea/fish.png");
        assertArrayEquals("first".getBytes(), Files.readAllBytes(file.toPath()));
        download("/books/sea/fish.png");
        assertArrayEquals("first".getBytes(), Files.readAllBytes(file.toPath()));
        server.takeRequest();
        // The first download's request is taken above; no second request within 100 ms shows that
        // the existing file was kept.
        assertEquals(null, server.takeRequest(100, TimeUnit.MILLISECONDS));
    }
}
