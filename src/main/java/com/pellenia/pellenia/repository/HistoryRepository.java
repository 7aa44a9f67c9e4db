package com.pellenia.pellenia.repository;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pellenia.pellenia.models.SearchItem;

import java.util.List;

/*
*The HistoryRepository  is used to store product views and searched items
* It stores using SharedPreferences. Product xids are saved with the elements
* separeted on coma, searched items as JSON
*/
public interface HistoryRepository extends Repository {
    /**
     * Returns the saved product xids. Every method takes a Context, since the repository is
     * reached through it each time.
     */
    List<String> getProductXids(@NonNull Context context);

    List<SearchItem> getRecentItems(@NonNull Context context);

    /**
     * Adding an xid that is already saved is expected to leave the history unchanged.
     */
    void addProductXid(@NonNull Context context, @NonNull String xid);

    void addRecentItem(@NonNull Context context, @NonNull SearchItem recentSearch);

    void removeAllProductXids(@NonNull Context context);

    void removeAllRecentItems(@NonNull Context context);
}
