/*
 * Keeps favourites in the private "favorites" SharedPreferences file as one JSON string array per
 * key, where index i of every array belongs to the same favourite. Changes load all four lists,
 * edit the same index in each, and save all four through one editor; getters parse their key
 * afresh on every call.
 */
package com.FenvaNo.eGuidebook.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Favourites kept in SharedPreferences as four parallel lists: index i in each one describes the
 * same favourite.
 */
public class FavoriteManager {

    /**
     * The order fixes the index that get and the getters use: 0 titles, 1 urls, 2 uniqueIds, 3
     * passwords.
     */
    private static final String[] KEYS = {"titles", "urls", "uniqueIds", "passwords"};

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public FavoriteManager(Context context) {
        preferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public void addFavorite(String title, String url, String uniqueId, String password) {
        String[] favorite = {title, url, uniqueId, password};
        List<List<String>> lists = load();
        for (int i = 0; i < KEYS.length; i++) {
            lists.get(i).add(favorite[i]);
        }
        save(lists);
    }

    // Removes the first favourite whose four values all match.
    public void removeFavorite(String title, String url, String uniqueId, String password) {
        List<String> favorite = Arrays.asList(title, url, uniqueId, password);
        List<List<String>> lists = load();
        // Only the first list's length bounds the scan, so all four lists must stay the same
        // length. Example: removing the second of two favourites matches at index 1 and deletes
        // index 1 from each list.
        for (int index = 0; index < lists.get(0).size(); index++) {
            List<String> stored = new ArrayList<>();
            for (List<String> list : lists) {
                stored.add(list.get(index));
            }
            if (stored.equals(favorite)) {
                for (List<String> list : lists) {
                    list.remove(index);
                }
                save(lists);
                return;
            }
        }
    }

    public void clearFavorites() {
        // Clears every key in the file, so each getter then falls back to an empty array.
        preferences.edit().clear().apply();
    }

    public String[] getFavoriteTitles() {
        return get(0);
    }

    public String[] getFavoriteUrls() {
        return get(1);
    }

    public String[] getFavoriteUniqueIds() {
        return get(2);
    }

    public String[] getFavoritePasswords() {
        return get(3);
    }

    private String[] get(int key) {
        return gson.fromJson(preferences.getString(KEYS[key], "[]"), String[].class);
    }

    private List<List<String>> load() {
        List<List<String>> lists = new ArrayList<>();
        for (int key = 0; key < KEYS.length; key++) {
            // Copied into an ArrayList because Arrays.asList is fixed-size, and add or remove on
            // it would throw.
            lists.add(new ArrayList<>(Arrays.asList(get(key))));
        }
        return lists;
    }

    private void save(List<List<String>> lists) {
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < KEYS.length; i++) {
            editor.putString(KEYS[i], gson.toJson(lists.get(i)));
        }
        editor.apply();
    }
}
