/*
 * Launcher screen: parses the bundled content.json into Content objects with Gson and shows them
 * in a RecyclerView through ContentAdapter, with a menu entry that opens FavoritesActivity.
 * Parsing runs synchronously on the main thread in onCreate, before any view exists.
 */
package com.FenvaNo.eGuidebook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.FenvaNo.eGuidebook.adapter.ContentAdapter;
import com.FenvaNo.eGuidebook.models.Content;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;

/**
 * The launcher: lists the guides of assets/content.json through ContentAdapter.
 */
public class MainActivity extends AppCompatActivity {

    private ContentAdapter contentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Content[] contents;
        // Gson fills Content's private fields by reflection, and the JSON must be an array whose
        // objects carry title and url, each with english and assamese keys. A missing or
        // unreadable asset stops the launch with IllegalStateException instead of showing an empty
        // list.
        try (Reader reader = new InputStreamReader(getAssets().open("content.json"), "UTF-8")) {
            contents = new Gson().fromJson(reader, Content[].class);
        } catch (IOException e) {
            throw new IllegalStateException("content.json is missing from the assets", e);
        }
        contentAdapter = new ContentAdapter(Arrays.asList(contents), this);

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(contentAdapter);
        setContentView(recyclerView);
    }

    // Rebinding the rows makes the delete icons follow PDFs the viewer saved meanwhile.
    @Override
    protected void onResume() {
        super.onResume();
        contentAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Favorites").setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, FavoritesActivity.class));
            return true;
        });
        return true;
    }
}
