/*
 * Runs OpenCV initialization when the platform creates this provider, so the library is set up
 * without an explicit call from the app. It serves no data: queries, inserts and type lookups
 * return null, and updates and deletes report zero rows.
 */
package com.ixvoro.android.zview.manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoro.android.zview.core.OpenCVUtils;

public final class ZInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Initialization runs before the context check, so it happens even if onCreate then
        // returns false.
        OpenCVUtils.init();
        return getContext() != null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
