package com.FenvaNo.eGuidebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.FenvaNo.eGuidebook.activity.PdfViewerActivity;
import com.sun.net.httpserver.HttpServer;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String password = context.getString(R.string.pdf_password);
    private HttpServer server;

    /** Serves a two-page PDF encrypted with pdf_password at /guides/en/01.pdf; other paths 404. */
    @Before
    public void startServer() throws Exception {
        PDFBoxResourceLoader.init(context);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.addPage(new PDPage());
            document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            document.save(pdf);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/guides/en/01.pdf", exchange -> {
            exchange.sendResponseHeaders(200, pdf.size());
            pdf.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static File saved(String uniqueId) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), uniqueId);
    }

    static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    static PdfViewerActivity open(String title, String url, String uniqueId, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class).putExtra("ActionBarTitle", title)
                .putExtra("PdfViewURL", url).putExtra("UniqueId", uniqueId).putExtra("Password", password);
        return Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
    }

    /** Idles the main looper until the viewer's thread has posted what it ends with. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the viewer did not finish", done.getAsBoolean());
    }

    private static int pageCount(PdfViewerActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((ViewGroup) ((ScrollView) content.getChildAt(0)).getChildAt(0)).getChildCount();
    }

    @Test
    public void downloadsAndShowsEveryPageThenOpensTheSavedFileOffline() throws Exception {
        PdfViewerActivity activity = open("Guide one", url("/guides/en/01.pdf"), "guidesen01", password);
        assertEquals("Guide one", activity.getSupportActionBar().getTitle());
        await(() -> pageCount(activity) == 2);
        assertTrue(saved("guidesen01").exists());

        server.stop(0);
        goOffline();
        PdfViewerActivity offline = open("Guide one", url("/guides/en/01.pdf"), "guidesen01", password);
        await(() -> pageCount(offline) == 2);
    }

    @Test
    public void failedDownloadShowsToastAndSavesNothing() throws Exception {
        PdfViewerActivity activity = open("Missing", url("/guides/en/99.pdf"), "guidesen99", password);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed to download the file", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pageCount(activity));
        assertFalse(saved("guidesen99").exists());
        assertFalse(saved("guidesen99.part").exists());
    }

    @Test
    public void wrongPasswordShowsToastAndKeepsNoBrokenFile() throws Exception {
        PdfViewerActivity activity = open("Guide one", url("/guides/en/01.pdf"), "guidesen01", "wrong");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed to open the file", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pageCount(activity));
        assertFalse(saved("guidesen01").exists());
    }
}
