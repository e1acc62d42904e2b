/*
 * Lists saved favourites as four parallel lists of title, view URL, id and password, where one
 * index across all four describes one entry, so every add and remove touches all four at the same
 * index. Tapping a row opens PdfViewerActivity when online. The row's delete button takes the
 * entry out of the lists at once and shows an Undo snackbar, and FavoriteManager is told to remove
 * it from storage only when that snackbar closes without Undo. clearAllItems does the same for the
 * whole list using backup copies. setRecyclerView must be called before any delete or clear,
 * because the snackbars are anchored to that view.
 */
package com.FenvaNo.eGuidebook.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.FenvaNo.eGuidebook.R;
import com.FenvaNo.eGuidebook.activity.PdfViewerActivity;
import com.FenvaNo.eGuidebook.utility.FavoriteManager;
import com.FenvaNo.eGuidebook.utility.NetworkUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {

    /**
     * The four lists must stay the same length and aligned. If the constructor's arrays differ in
     * length, onBindViewHolder's get calls throw IndexOutOfBoundsException for rows past the
     * shortest one, since the row count follows the titles alone.
     */
    private final List<String> favoriteTitles;
    private final List<String> favoriteUrls;
    private final List<String> favoriteUniqueIds;
    private final List<String> favoritePasswords;
    private final Context context;
    /**
     * Stays null until setRecyclerView; it anchors the snackbars and is scrolled after an undo.
     */
    private RecyclerView recyclerView;

    private String recentlyDeletedTitle;
    private String recentlyDeletedUrl;
    private String recentlyDeletedUniqueId;
    private String recentlyDeletedPassword;
    private int recentlyDeletedPosition;
    private final FavoriteManager favoriteManager;

    private final int[] colors = {
            R.color.color1, R.color.color2, R.color.color3, R.color.color4,
            R.color.color5, R.color.color6, R.color.color7
    };

    /**
     * Arrays.asList gives a fixed-size view, so each array is copied into an ArrayList to allow
     * the remove and add calls below.
     */
    public FavoriteAdapter(String[] favoriteTitles, String[] favoriteUrls, String[] favoriteUniqueIds, String[] favoritePasswords, Context context) {
        this.context = context;
        // Copy the provided arrays into modifiable lists
        this.favoriteTitles = new ArrayList<>(Arrays.asList(favoriteTitles));
        this.favoriteUrls = new ArrayList<>(Arrays.asList(favoriteUrls));
        this.favoriteUniqueIds = new ArrayList<>(Arrays.asList(favoriteUniqueIds));
        this.favoritePasswords = new ArrayList<>(Arrays.asList(favoritePasswords));
        favoriteManager = new FavoriteManager(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String title = favoriteTitles.get(position);
        String url = favoriteUrls.get(position);
        String UniqueId = favoriteUniqueIds.get(position);
        String password = favoritePasswords.get(position);

        holder.Title.setText(title);

        // Set color from array to the circular background
        int colorIndex = position % colors.length; // Use modulo to cycle through colors
        // The same seven-color cycle as the row list: position 8 gives 8 % 7 = 1, the second
        // color.
        int color = holder.itemView.getContext().getResources().getColor(colors[colorIndex]);
        holder.circularBackground.setCardBackgroundColor(color);

        holder.Index.setText(String.valueOf(position + 1)); // Show index number (1, 2, 3...)

        // DeleteIcon is the layout's DownloadIcon view, so on every bind its image is replaced
        // with the delete drawable.
        holder.DeleteIcon.setImageResource(R.drawable.ic_delete);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title, URL, id and password come from bind time; the position is read at click
                // time.
                if (NetworkUtils.isInternetAvailable(context)){
                    Intent intent = new Intent(context, PdfViewerActivity.class);
                    intent.putExtra("ActionBarTitle", title);
                    intent.putExtra("PdfViewURL", url);
                    intent.putExtra("UniqueId", UniqueId);
                    intent.putExtra("Password", password);
                    intent.putExtra("position", holder.getAdapterPosition());
                    context.startActivity(intent);
                }else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.DeleteButton.setOnClickListener(v -> {
            // A second tap while the row is being removed has no position: nothing is left to delete.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Read at tap time so the index matches the lists after earlier removals have shifted
            // rows.
            recentlyDeletedPosition = holder.getAdapterPosition();
            recentlyDeletedTitle = title;
            recentlyDeletedUrl = url;
            recentlyDeletedUniqueId = UniqueId;
            recentlyDeletedPassword = password;

            deleteItem(recentlyDeletedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return favoriteTitles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView Title;
        private final TextView Index;
        private final ImageView DeleteIcon;
        public ProgressBar progressBar;
        private final CardView DeleteButton;
        private final CardView circularBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            // The layout's DownloadIcon and DownloadButton views serve as this row's delete icon
            // and button.
            DeleteIcon = itemView.findViewById(R.id.DownloadIcon);
            DeleteButton = itemView.findViewById(R.id.DownloadButton);
            Title = itemView.findViewById(R.id.Title);
            Index = itemView.findViewById(R.id.Index);
            progressBar = itemView.findViewById(R.id.progressBar);
            circularBackground = itemView.findViewById(R.id.circleBackground);
        }
    }

    public void deleteItem(int position) {
        // Values are read before removal so the Undo action and the dismiss callback can restore
        // or persist them. Deleting index 2 of 5 leaves 4 entries, and the later ones move down by
        // one.
        final String deletedTitle = favoriteTitles.get(position);
        final String deletedUrl = favoriteUrls.get(position);
        final String deletedUniqueId = favoriteUniqueIds.get(position);
        final String deletedPassword = favoritePasswords.get(position);

        favoriteTitles.remove(position);
        favoriteUrls.remove(position);
        favoritePasswords.remove(position);
        favoriteUniqueIds.remove(position);
        notifyItemRemoved(position);

        Snackbar snackbar = Snackbar.make(recyclerView,
                "Item deleted", Snackbar.LENGTH_LONG);
        // Undo reinserts at the index captured in this call.
        snackbar.setAction("Undo", v -> undoDelete(deletedTitle, deletedUrl, deletedUniqueId, deletedPassword, position));
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.white));
        snackbar.setTextColor(ContextCompat.getColor(context, R.color.white));

        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Storage changes only when the snackbar closes for a reason other than its Undo
                // action, such as a timeout or a swipe, so an undone delete never reaches
                // FavoriteManager.
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    favoriteManager.removeFavorite(deletedTitle, deletedUrl, deletedUniqueId, deletedPassword);
                }
            }
        });
        snackbar.show();
    }

    private void undoDelete(String deletedTitle, String deletedUrl, String deletedUniqueId, String deletedPassword, int position) {
        // Inserting at the same index in all four lists keeps them aligned; the scroll brings the
        // restored row into view.
        favoriteTitles.add(position, deletedTitle);
        favoriteUrls.add(position, deletedUrl);
        favoriteUniqueIds.add(position, deletedUniqueId);
        favoritePasswords.add(position, deletedPassword);
        notifyItemInserted(position);
        recyclerView.scrollToPosition(position);
    }

    /**
     * Must be called before deleteItem or clearAllItems, which both anchor a snackbar to this
     * view.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Hold the list contents from the latest clearAllItems and stay null until its first call.
     */
    private List<String> backupTitles;
    private List<String> backupUrls;
    private List<String> backupUniqueIds;
    private List<String> backupPasswords;

    public void clearAllItems() {
        // Backup all data before clearing
        backupTitles = new ArrayList<>(favoriteTitles);
        backupUrls = new ArrayList<>(favoriteUrls);
        backupUniqueIds = new ArrayList<>(favoriteUniqueIds);
        backupPasswords = new ArrayList<>(favoritePasswords);

        // Clear all lists
        favoriteTitles.clear();
        favoriteUrls.clear();
        favoriteUniqueIds.clear();
        favoritePasswords.clear();

        // Refresh RecyclerView
        notifyDataSetChanged();

        // The whole list is already empty on screen; the snackbar gives the one chance to bring it
        // back before storage is cleared.
        Snackbar snackbar = Snackbar.make(recyclerView,
                "All items cleared", Snackbar.LENGTH_LONG);
        snackbar.setAction("Undo", v -> undoClear());
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.white));
        snackbar.setTextColor(ContextCompat.getColor(context, R.color.white));
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    // Runs only when the clear was not undone.
                    favoriteManager.clearFavorites();
                }
            }
        });
        snackbar.show();
    }

    private void undoClear() {
        // Restore all data
        favoriteTitles.addAll(backupTitles);
        favoriteUrls.addAll(backupUrls);
        favoriteUniqueIds.addAll(backupUniqueIds);
        favoritePasswords.addAll(backupPasswords);

        // Refresh RecyclerView
        notifyDataSetChanged();
        // Returns to the top, where the restored list starts.
        recyclerView.scrollToPosition(0);
    }

    public boolean isEmpty() {
        // Reflects only the titles list, which also sets the row count.
        return favoriteTitles.isEmpty();
    }
}
