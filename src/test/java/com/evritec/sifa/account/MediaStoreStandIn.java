package com.evritec.sifa.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store for the photo tests (Robolectric has none): the images a test puts
 * in, and the file scan Android runs on a camera's output file.
 */
public class MediaStoreStandIn extends ContentProvider {
    static final List<String> IMAGES = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // the scanned file keeps its file:// address
        Bundle out = new Bundle();
        if (arg != null) out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof Uri) out.putParcelable(Intent.EXTRA_STREAM, (Uri) extras.get(key));
            }
        }
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED});
        for (int i = IMAGES.size() - 1; i >= 0; i--) c.addRow(new Object[]{IMAGES.get(i), i});
        return c;
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
