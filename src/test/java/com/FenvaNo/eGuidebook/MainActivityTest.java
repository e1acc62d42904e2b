package com.FenvaNo.eGuidebook;

import static com.FenvaNo.eGuidebook.PdfViewerActivityTest.goOffline;
import static com.FenvaNo.eGuidebook.PdfViewerActivityTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.FenvaNo.eGuidebook.activity.MainActivity;
import com.FenvaNo.eGuidebook.activity.PdfViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        RecyclerView list = (RecyclerView) content.getChildAt(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private boolean shown(int position, int id) {
        return row(position).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void start(String... savedIds) throws Exception {
        for (String id : savedIds) {
            assertTrue(saved(id).createNewFile());
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void listsEveryGuideWithNumberColourAndDeleteIconsForSavedPdfs() throws Exception {
        start("guidesen01", "guidesas02");
        assertEquals("Getting Around Guwahati", text(0, R.id.titleEnglish));
        assertEquals("গুৱাহাটীত অহা-যোৱা", text(0, R.id.titleAssamese));
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), text(i, R.id.indexTextView));
        }
        int color2 = activity.getColor(R.color.color2);
        CardView circle = row(1).findViewById(R.id.circleBackground);
        assertEquals(color2, circle.getCardBackgroundColor().getDefaultColor());
        assertTrue(shown(0, R.id.englishImageView));
        assertFalse(shown(0, R.id.assameseImageView));
        assertFalse(shown(1, R.id.englishImageView));
        assertTrue(shown(1, R.id.assameseImageView));
        assertFalse(shown(2, R.id.englishImageView));

        assertTrue(saved("guidesen03").createNewFile());
        controller.pause().resume();
        assertTrue(shown(2, R.id.englishImageView));
    }

    @Test
    public void cardOpensViewerAndRowLogsUrlsOnlyWhenOnline() throws Exception {
        start();
        row(0).findViewById(R.id.englishCardView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Getting Around Guwahati", intent.getStringExtra("ActionBarTitle"));
        assertEquals("guidesen01", intent.getStringExtra("UniqueId"));
        assertEquals("http://localhost:8000/guides/en/01.pdf", intent.getStringExtra("PdfViewURL"));
        assertEquals(activity.getString(R.string.pdf_password), intent.getStringExtra("Password"));
        assertEquals(0, intent.getIntExtra("position", -1));

        row(1).performClick();
        assertEquals("Assamese URL: http://localhost:8000/guides/as/02.pdf",
                ShadowLog.getLogsForTag("ContentAdapter").get(1).msg);

        goOffline();
        row(0).findViewById(R.id.assameseCardView).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        row(0).performClick();
        assertEquals(2 + 2, ShadowLog.getLogsForTag("ContentAdapter").size());
    }

    @Test
    public void deleteDialogRemovesTheFileAndHidesItsIconOrKeepsItOnNo() throws Exception {
        start("guidesen01", "guidesas01");
        row(0).findViewById(R.id.assameseImageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved("guidesas01").exists());

        row(0).findViewById(R.id.englishImageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved("guidesen01").exists());
        assertEquals("File deleted successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(0, R.id.englishImageView));
        assertTrue(shown(0, R.id.assameseImageView));
    }
}
