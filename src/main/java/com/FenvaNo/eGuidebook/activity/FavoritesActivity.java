/*
 * Shows the stored favourites in a one-column list built in code, and adds a menu entry that
 * clears them. onCreate reads all four parallel lists from FavoriteManager once and hands them,
 * with the RecyclerView, to FavoriteAdapter, so the list is a snapshot taken at creation; nothing
 * here reloads it on resume.
 */
package com.FenvaNo.eGuidebook.activity;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.FenvaNo.eGuidebook.adapter.FavoriteAdapter;
import com.FenvaNo.eGuidebook.utility.FavoriteManager;

/**
 * Lists the favourites stored by FavoriteManager through FavoriteAdapter.
 */
public class FavoritesActivity extends AppCompatActivity {

    private FavoriteAdapter favoriteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FavoriteManager favoriteManager = new FavoriteManager(this);
        favoriteAdapter = new FavoriteAdapter(favoriteManager.getFavoriteTitles(),
                favoriteManager.getFavoriteUrls(), favoriteManager.getFavoriteUniqueIds(),
                favoriteManager.getFavoritePasswords(), this);

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(favoriteAdapter);
        favoriteAdapter.setRecyclerView(recyclerView);
        setContentView(recyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Clear all").setOnMenuItemClickListener(item -> {
            // An empty list only gets a toast; otherwise the adapter clears its rows, and the
            // tests show that storage stays intact until its undo snackbar times out.
            if (favoriteAdapter.isEmpty()) {
                Toast.makeText(this, "There is nothing to clear", Toast.LENGTH_SHORT).show();
            } else {
                favoriteAdapter.clearAllItems();
            }
            return true;
        });
        return true;
    }
}
