/*
 * Robolectric tests that drive the real activities end to end: MainActivity's list, delete dialog
 * and navigation, PdfViewerActivity against a local HTTP server, and FavoritesActivity's delete,
 * undo and clear. Helpers share the current activity through a field set by start, and most of
 * them idle the main looper first so that posted work and layout finish before views are read. An
 * empty file in the external Downloads folder is enough for the list to treat that PDF as saved.
 */
package com.FenvaNo.eGuidebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.FenvaNo.eGuidebook.activity.*;
import com.FenvaNo.eGuidebook.utility.FavoriteManager;
import com.sun.net.httpserver.HttpServer;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.*;
import com.tom_roush.pdfbox.pdmodel.encryption.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/** The jobs, each through the activities as the app starts and joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String password = context.getString(R.string.pdf_password);
    private final FavoriteManager favoriteManager = new FavoriteManager(context);
    private Activity activity;

    /**
     * Idles the main looper so pending layout and posted runnables run, then returns the single
     * root view the activity set.
     */
    private View content() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition finds only laid-out rows, which is why content idles
        // first; an off-screen position would give null.
        return ((RecyclerView) content()).findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private boolean shown(int position, int id) {
        return row(position).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickMenu(String title) {
        content();
        // The menu is read from the AppCompat toolbar, and the assert pins the wanted item as the
        // first one, since each activity adds exactly one.
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        assertEquals(title, menu.getItem(0).getTitle());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        content();
    }

    private File saved(String uniqueId) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), uniqueId);
    }

    private void goOffline() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    private ActivityController<? extends Activity> start(Class<? extends Activity> type, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activity = controller.get();
        return controller;
    }

    // MainActivity
    private ActivityController<? extends Activity> startMain(String... savedIds) throws Exception {
        for (String id : savedIds) {
            assertTrue(saved(id).createNewFile());
        }
        return start(MainActivity.class, null);
    }

    @Test
    public void listsEveryGuideWithNumberColourAndDeleteIconsForSavedPdfs() throws Exception {
        // Ids are written the way the list builds them, e.g. guidesen01 for the first English
        // guide, so only the English icon of row 0 and the Assamese icon of row 1 should show.
        ActivityController<? extends Activity> controller = startMain("guidesen01", "guidesas02");
        assertEquals("Getting Around Guwahati", text(row(0), R.id.titleEnglish));
        assertEquals("গুৱাহাটীত অহা-যোৱা", text(row(0), R.id.titleAssamese));
        // The index label is the position plus one, so row 2 shows 3.
        assertEquals("3", text(row(2), R.id.indexTextView));
        CardView circle = row(1).findViewById(R.id.circleBackground);
        assertEquals(context.getColor(R.color.color2), circle.getCardBackgroundColor().getDefaultColor());
        assertTrue(shown(0, R.id.englishImageView));
        assertFalse(shown(0, R.id.assameseImageView));
        assertFalse(shown(1, R.id.englishImageView));
        assertTrue(shown(1, R.id.assameseImageView));

        // A file saved while the list is open shows only after pause and resume, when onResume
        // rebinds every row.
        assertTrue(saved("guidesen03").createNewFile());
        controller.pause().resume();
        assertTrue(shown(2, R.id.englishImageView));
    }

    @Test
    public void cardOpensViewerAndRowLogsUrlsOnlyWhenOnline() throws Exception {
        startMain();
        // Online, tapping the English card starts the viewer with all four extras the viewer
        // reads.
        click(row(0).findViewById(R.id.englishCardView));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Getting Around Guwahati", intent.getStringExtra("ActionBarTitle"));
        assertEquals("guidesen01", intent.getStringExtra("UniqueId"));
        assertEquals("http://localhost:8000/guides/en/01.pdf", intent.getStringExtra("PdfViewURL"));
        assertEquals(password, intent.getStringExtra("Password"));

        // A row tap logs under the ContentAdapter tag, and the second entry holds the Assamese
        // URL.
        click(row(1));
        assertEquals("Assamese URL: http://localhost:8000/guides/as/02.pdf",
                ShadowLog.getLogsForTag("ContentAdapter").get(1).msg);

        goOffline();
        click(row(0).findViewById(R.id.assameseCardView));
        click(row(0));
        // Offline, neither the card nor the row starts an activity; a toast is shown instead, and
        // the log count pins how many entries all the taps so far produced.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(4, ShadowLog.getLogsForTag("ContentAdapter").size());
    }

    @Test
    public void deleteDialogRemovesTheFileAndHidesItsIconOrKeepsItOnNo() throws Exception {
        startMain("guidesen01", "guidesas01");
        click(row(0).findViewById(R.id.assameseImageView));
        // Answering No leaves the file in place.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(saved("guidesas01").exists());

        click(row(0).findViewById(R.id.englishImageView));
        // Yes deletes the file, shows a toast and rebinds the row, hiding only that language's
        // icon.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(saved("guidesen01").exists());
        assertEquals("File deleted successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(0, R.id.englishImageView));
        assertTrue(shown(0, R.id.assameseImageView));
    }

    // PdfViewerActivity
    private int pageCount() {
        // The scroll view's first child is the pages column, so its child count is the number of
        // page ImageViews added.
        return ((ViewGroup) ((ViewGroup) content()).getChildAt(0)).getChildCount();
    }

    /** Serves a two-page PDF encrypted with pdf_password at /guides/en/01.pdf. */
    private HttpServer serve() throws Exception {
        PDFBoxResourceLoader.init(context);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.addPage(new PDPage());
            // Protected with pdf_password as the user password, so the viewer's Password extra is
            // what opens it.
            document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            document.save(pdf);
        }
        // Port 0 lets the system pick a free port, which view reads back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/guides/en/01.pdf", exchange -> {
            // Only this path is registered, so any other path gets a not-found response and the
            // viewer's download fails.
            exchange.sendResponseHeaders(200, pdf.size());
            pdf.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Opens the viewer and waits, with a bound, for its thread's pages or toast. */
    private int view(HttpServer server, String path, String password) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        start(PdfViewerActivity.class, new Intent(context, PdfViewerActivity.class)
                .putExtra("ActionBarTitle", "Guide one").putExtra("PdfViewURL", url)
                .putExtra("UniqueId", "guidesen01").putExtra("Password", password));
        // Polls up to 200 times at 50 ms, about ten seconds in all, until two pages exist or any
        // toast has been shown; pageCount idles the main looper each time, so the worker's posted
        // views get added.
        for (int i = 0; i < 200 && pageCount() < 2 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
        }
        return pageCount();
    }

    @Test
    public void viewerDownloadsAndShowsEveryPageThenOpensTheSavedFileOffline() throws Exception {
        HttpServer server = serve();
        assertEquals(2, view(server, "/guides/en/01.pdf", password));
        assertEquals("Guide one", ((PdfViewerActivity) activity).getSupportActionBar().getTitle());
        assertTrue(saved("guidesen01").exists());

        // With the server stopped and the network off, the second view can succeed only from the
        // file saved by the first.
        server.stop(0);
        goOffline();
        assertEquals(2, view(server, "/guides/en/01.pdf", password));
    }

    @Test
    public void failedDownloadOrWrongPasswordShowsToastAndKeepsNoFile() throws Exception {
        HttpServer server = serve();
        // An unserved path makes the download fail, and no partial file is left behind.
        assertEquals(0, view(server, "/guides/en/99.pdf", password));
        assertEquals("Failed to download the file", ShadowToast.getTextOfLatestToast());
        assertFalse(saved("guidesen01").exists());

        // The reset is needed because view stops waiting as soon as any toast exists.
        ShadowToast.reset();
        // The file downloads but will not open with the wrong password, so the viewer deletes it
        // again.
        assertEquals(0, view(server, "/guides/en/01.pdf", "wrong"));
        assertEquals("Failed to open the file", ShadowToast.getTextOfLatestToast());
        assertFalse(saved("guidesen01").exists());
        server.stop(0);
    }

    @Test
    public void viewerAddsTheGuideThatFavoritesThenLists() throws Exception {
        HttpServer server = serve();
        assertEquals(2, view(server, "/guides/en/01.pdf", password));
        // The URL holds the random port, so it is read back from the intent for the later check.
        String url = activity.getIntent().getStringExtra("PdfViewURL");
        server.stop(0);
        clickMenu("Add to Favorites");
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());

        startMain();
        clickMenu("Favorites");
        // Robolectric does not launch started activities by itself, so the intent MainActivity
        // queued is started by hand.
        start(FavoritesActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("Guide one", text(row(0), R.id.Title));
        assertEquals(url, favoriteManager.getFavoriteUrls()[0]);
        assertEquals("guidesen01", favoriteManager.getFavoriteUniqueIds()[0]);
        assertEquals(password, favoriteManager.getFavoritePasswords()[0]);
    }

    // FavoritesActivity
    private void startFavoritesWithTwo() {
        favoriteManager.addFavorite("Guide one", "http://localhost:8000/guides/en/01.pdf", "guidesen01", "pw");
        favoriteManager.addFavorite("Guide two", "http://localhost:8000/guides/en/02.pdf", "guidesen02", "pw");
        start(FavoritesActivity.class, null);
    }

    private int count() {
        return ((RecyclerView) content()).getAdapter().getItemCount();
    }

    @Test
    public void favoriteRowOpensViewerAndDeleteLeavesStorageOnlyWithoutUndo() {
        startFavoritesWithTwo();
        click(row(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Guide two", intent.getStringExtra("ActionBarTitle"));
        assertEquals("http://localhost:8000/guides/en/02.pdf", intent.getStringExtra("PdfViewURL"));
        assertEquals("guidesen02", intent.getStringExtra("UniqueId"));
        assertEquals("pw", intent.getStringExtra("Password"));

        // DownloadButton removes the row at once, so Guide two moves up and an undo snackbar
        // appears.
        click(row(0).findViewById(R.id.DownloadButton));
        assertEquals("Guide two", text(row(0), R.id.Title));
        assertEquals("Item deleted", text(activity.getWindow().getDecorView(), R.id.snackbar_text));
        click(activity.findViewById(R.id.snackbar_action));
        // Undo restores Guide one to row 0, and storage never lost it.
        assertEquals("Guide one", text(row(0), R.id.Title));
        assertEquals(2, favoriteManager.getFavoriteTitles().length);

        View delete = row(0).findViewById(R.id.DownloadButton);
        delete.performClick();
        click(delete);
        // Idling four seconds lets the snackbar expire, which commits the removal and leaves only
        // guidesen02 in storage.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertArrayEquals(new String[] {"guidesen02"}, favoriteManager.getFavoriteUniqueIds());

        // Favourite rows also check the network before starting the viewer.
        goOffline();
        click(row(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearAllEmptiesStorageOnlyWithoutUndoThenHasNothingToClear() {
        startFavoritesWithTwo();
        clickMenu("Clear all");
        // Clear all empties the list at once, but undo brings both rows back and storage was never
        // touched.
        assertEquals(0, count());
        click(activity.findViewById(R.id.snackbar_action));
        assertEquals(2, count());
        assertEquals(2, favoriteManager.getFavoriteTitles().length);

        clickMenu("Clear all");
        // Without undo, letting the snackbar expire is what clears storage.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(0, favoriteManager.getFavoriteTitles().length);
        // With no rows left, a third Clear all only shows a toast.
        clickMenu("Clear all");
        assertEquals("There is nothing to clear", ShadowToast.getTextOfLatestToast());
    }
}
