/*
 * Viewer screen: reads the title, URL, unique id and password from the intent extras, builds a
 * ScrollView holding a vertical LinearLayout, and starts a background thread that fetches and
 * renders the PDF. showPdf runs on that thread: it calls download only when no file of that name
 * exists, loads the document with the password, renders every page to a Bitmap, and then posts to
 * the UI thread to add one ImageView per page. Failures reach the user only through showToast,
 * which also hops to the UI thread.
 */
package com.FenvaNo.eGuidebook.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.FenvaNo.eGuidebook.utility.FavoriteManager;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one guide PDF, every page in a scrolling column. The PDF is downloaded from PdfViewURL
 * into the app's external Downloads folder under UniqueId, unless it is saved there already, and
 * opened with Password.
 */
public class PdfViewerActivity extends AppCompatActivity {

    private String title;
    private String pdfViewURL;
    private String uniqueId;
    private String password;
    /**
     * Column that the rendered pages are appended to; it is touched only from the UI thread.
     */
    private LinearLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("ActionBarTitle");
        pdfViewURL = getIntent().getStringExtra("PdfViewURL");
        uniqueId = getIntent().getStringExtra("UniqueId");
        password = getIntent().getStringExtra("Password");
        setTitle(title);

        pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(pages);
        setContentView(scrollView);

        // Initialises PDFBox's resources, which must happen before PDDocument.load runs on the
        // worker thread.
        PDFBoxResourceLoader.init(getApplicationContext());
        File pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), uniqueId);
        // Downloading and rendering block, so they run on a plain worker thread started here.
        new Thread(() -> showPdf(pdfFile)).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Add to Favorites").setOnMenuItemClickListener(item -> {
            // Each tap appends another entry, since addFavorite does not look for an existing one.
            new FavoriteManager(this).addFavorite(title, pdfViewURL, uniqueId, password);
            Toast.makeText(this, "Added to Favorites", Toast.LENGTH_SHORT).show();
            return true;
        });
        return true;
    }

    /* ------------------------
       Download if needed, then render every page
       ------------------------ */
    private void showPdf(File pdfFile) {
        // An existing file is reused with no network access, which is how a saved guide opens
        // offline; the && skips download when the file is already there.
        if (!pdfFile.exists() && !download(pdfFile)) {
            showToast("Failed to download the file");
            return;
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        try (PDDocument document = PDDocument.load(pdfFile, password)) {
            PDFRenderer renderer = new PDFRenderer(document);
            // All pages are rendered before any is shown, so a ten-page PDF holds ten bitmaps in
            // memory at once.
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                bitmaps.add(renderer.renderImage(i));
            }
        } catch (IOException e) {
            // A file that won't open is not kept, so the list does not show it as saved.
            pdfFile.delete();
            showToast("Failed to open the file");
            return;
        }
        runOnUiThread(() -> {
            for (Bitmap bitmap : bitmaps) {
                ImageView page = new ImageView(this);
                page.setAdjustViewBounds(true);
                page.setImageBitmap(bitmap);
                pages.addView(page);
            }
        });
    }

    // The PDF is written to a temporary file first, so a failed download leaves nothing saved.
    private boolean download(File pdfFile) {
        File partFile = new File(pdfFile.getPath() + ".part");
        try (InputStream in = new URL(pdfViewURL).openStream();
             OutputStream out = new FileOutputStream(partFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            partFile.delete();
            return false;
        }
        // Returns false if the rename fails, and showPdf reports that as a download failure.
        return partFile.renameTo(pdfFile);
    }

    private void showToast(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }
}
