/*
 * Shows a numbered list of guide entries, each with an English and an Assamese title and one card
 * per language. For each bound row, onBindViewHolder passes both of the entry's URLs through one
 * UrlFilterManager in turn and keeps an id, a view URL and a password for each language. It then
 * checks the app's external Downloads folder for a file named by each id to decide whether that
 * language's delete icon shows. Card taps open PdfViewerActivity with those values when
 * NetworkUtils reports a connection. Delete-icon taps go to DeleteLocalPdf, which asks for
 * confirmation, removes the file and rebinds the row so both icons are checked again.
 */
package com.FenvaNo.eGuidebook.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.FenvaNo.eGuidebook.R;
import com.FenvaNo.eGuidebook.activity.PdfViewerActivity;
import com.FenvaNo.eGuidebook.models.Content;
import com.FenvaNo.eGuidebook.utility.NetworkUtils;
import com.FenvaNo.eGuidebook.utility.UrlFilterManager;

import java.io.File;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ViewHolder> {

    /* --------------------------------
       Color palette for circular icons
       -------------------------------- */
    private final int[] colors = {
            R.color.color1, R.color.color2, R.color.color3,
            R.color.color4, R.color.color5, R.color.color6,
            R.color.color7
    };

    /**
     * Kept as the caller's list object, not a copy, so its current size is the row count and each
     * bind reads whatever it holds at that moment.
     */
    private final List<Content> contentList; // Data source
    /**
     * Used to build the UrlFilterManager, resolve the Downloads folder, start PdfViewerActivity,
     * and show toasts and the delete dialog.
     */
    private final Context context;

    /* ------------------------
       Adapter Constructor
       ------------------------ */
    public ContentAdapter(List<Content> contentList, Context context) {
        this.contentList = contentList;
        this.context = context;
    }

    /* ------------------------
       Create new ViewHolder
       ------------------------ */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_row, parent, false);
        return new ViewHolder(view);
    }

    /* ------------------------
       Bind content data to UI
       ------------------------ */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Get item at current position
        Content content = contentList.get(position);

        // Set English and Assamese titles
        holder.titleEnglish.setText(content.getTitle().getEnglish());
        holder.titleAssamese.setText(content.getTitle().getAssamese());

        // URL filter manager for PDF links
        UrlFilterManager urlFilterManager = new UrlFilterManager(context);

        /* ----------- English PDF info ----------- */
        urlFilterManager.setUrl(content.getUrl().getEnglish());
        // The id also serves as the local file name; stripping every "/" and ".pdf" keeps it a
        // single path segment, so an id "/abc.pdf" becomes "abc".
        String englishUniqueId =
                urlFilterManager.getUniqueId().replace("/", "").replace(".pdf", "");
        String englishPdfViewURL = urlFilterManager.getPdfViewURL();
        String englishPdfPassword = urlFilterManager.getPdfPassword();

        /* ----------- Assamese PDF info ----------- */
        urlFilterManager.setUrl(content.getUrl().getAssamese());
        // setUrl on the shared manager replaces the English URL, so the English values must
        // already be copied out above; swapping the order of these two blocks would mix the
        // languages.
        String assameseUniqueId =
                urlFilterManager.getUniqueId().replace("/", "").replace(".pdf", "");
        String assamesePdfViewURL = urlFilterManager.getPdfViewURL();
        String assamesePdfPassword = urlFilterManager.getPdfPassword();

        /* ----------- Show delete icons for locally saved PDFs ----------- */
        holder.pdfFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), englishUniqueId);
        // A file with the id's name in the app's external Downloads folder means that language's
        // PDF is saved locally. GONE rather than INVISIBLE frees the icon's space, and both
        // branches are needed because a recycled holder keeps the previous row's visibility.
        if (holder.pdfFile.exists()) {
            holder.englishImageView.setVisibility(View.VISIBLE);
        } else {
            holder.englishImageView.setVisibility(View.GONE);
        }

        // holder.pdfFile is overwritten here, so after binding it refers to the Assamese file.
        holder.pdfFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), assameseUniqueId);
        if (holder.pdfFile.exists()) {
            holder.assameseImageView.setVisibility(View.VISIBLE);
        } else {
            holder.assameseImageView.setVisibility(View.GONE);
        }

        /* ----------- Color & numbering ----------- */
        int colorIndex = position % colors.length;
        // Colors repeat every seven rows: position 9 gives 9 % 7 = 2, the third color. The index
        // text is one-based, so position 0 shows "1".
        int color = holder.itemView.getContext().getResources().getColor(colors[colorIndex]);
        holder.circularBackground.setCardBackgroundColor(color);
        holder.indexTextView.setText(String.valueOf(position + 1));

        /* ----------- Row click (debug only) ----------- */
        holder.itemView.setOnClickListener(v -> {
            // A tap on the row itself only logs the resolved values while online and opens
            // nothing.
            if (NetworkUtils.isInternetAvailable(context)) {
                Log.d("ContentAdapter", "English URL: " + englishPdfViewURL);
                Log.d("ContentAdapter", "Assamese URL: " + assamesePdfViewURL);
                Log.d("ContentAdapter", "English Unique ID: " + englishUniqueId);
                Log.d("ContentAdapter", "Assamese Unique ID: " + assameseUniqueId);
            } else {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        /* ----------- English PDF click ----------- */
        holder.englishCardView.setOnClickListener(v -> {
            // The URL, id and password were fixed at bind time, but the position is read at click
            // time, so it follows moves since binding and is NO_POSITION (-1) if the row is being
            // removed.
            if (NetworkUtils.isInternetAvailable(context)) {
                Intent intent = new Intent(context, PdfViewerActivity.class);
                intent.putExtra("ActionBarTitle", content.getTitle().getEnglish());
                intent.putExtra("UniqueId", englishUniqueId);
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("PdfViewURL", englishPdfViewURL);
                intent.putExtra("Password", englishPdfPassword);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        /* ----------- Assamese PDF click ----------- */
        holder.assameseCardView.setOnClickListener(v -> {
            // Same flow as the English card, with the Assamese title and values.
            if (NetworkUtils.isInternetAvailable(context)) {
                Intent intent = new Intent(context, PdfViewerActivity.class);
                intent.putExtra("ActionBarTitle", content.getTitle().getAssamese());
                intent.putExtra("UniqueId", assameseUniqueId);
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("PdfViewURL", assamesePdfViewURL);
                intent.putExtra("Password", assamesePdfPassword);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        /* ----------- Delete local PDFs ----------- */
        holder.englishImageView.setOnClickListener(v ->
                DeleteLocalPdf(holder.getAdapterPosition(), content.getTitle().getEnglish(), englishUniqueId));

        // Both delete icons pass the click-time position, so the later notifyItemChanged targets
        // the row where it stands then.
        holder.assameseImageView.setOnClickListener(v ->
                DeleteLocalPdf(holder.getAdapterPosition(), content.getTitle().getAssamese(), assameseUniqueId));
    }

    /* ------------------------
       Total items in list
       ------------------------ */
    @Override
    public int getItemCount() {
        return contentList.size();
    }

    /* ------------------------
       ViewHolder Class
       ------------------------ */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleEnglish;
        private final TextView titleAssamese;
        private final TextView indexTextView;
        private final CardView circularBackground;
        private final CardView englishCardView;
        private final CardView assameseCardView;
        /**
         * Replaced twice in every bind.
         */
        private File pdfFile;
        private final ImageView englishImageView;
        private final ImageView assameseImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleEnglish = itemView.findViewById(R.id.titleEnglish);
            titleAssamese = itemView.findViewById(R.id.titleAssamese);
            indexTextView = itemView.findViewById(R.id.indexTextView);
            circularBackground = itemView.findViewById(R.id.circleBackground);
            englishCardView = itemView.findViewById(R.id.englishCardView);
            assameseCardView = itemView.findViewById(R.id.assameseCardView);
            englishImageView = itemView.findViewById(R.id.englishImageView);
            assameseImageView = itemView.findViewById(R.id.assameseImageView);
        }
    }

    /* ------------------------
       Delete locally saved PDF
       ------------------------ */
    private void DeleteLocalPdf(int position, String title, String uniqueId) {
        // Builds the same path onBindViewHolder used for the icon check, so the icon and the
        // deletion refer to the same file.
        File localFile = new File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                uniqueId
        );

        // If the file has gone since the row was bound, the tap does nothing and no dialog
        // appears.
        if (localFile.exists()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(title);
            dialog.setMessage("Are you sure you want to delete this file from your device?");
            dialog.setIcon(R.drawable.ic_delete);
            // Not cancelable, so a back press or an outside tap does not close it; only Delete or
            // No does.
            dialog.setCancelable(false);

            dialog.setPositiveButton("Delete", (d, i) -> {
                // File.delete reports failure by returning false rather than throwing, so each
                // outcome gets its own toast.
                if (localFile.delete()) {
                    Toast.makeText(context, "File deleted successfully", Toast.LENGTH_SHORT).show();
                    // Rebinding the row runs the exists checks again, which hides this icon now
                    // that the file is gone; position is the value taken when the icon was tapped.
                    notifyItemChanged(position);
                } else {
                    Toast.makeText(context, "Failed to delete the file", Toast.LENGTH_SHORT).show();
                }
            });

            // A null listener makes No simply close the dialog.
            dialog.setNegativeButton("No", null);
            dialog.show();
        }
    }
}
