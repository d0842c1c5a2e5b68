package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.UUID;

/**
 * Stand-in for Firebase's start: the content provider that Firebase's manifest adds to the app's,
 * which Android creates when the app's process starts. On the first start after the install,
 * Firebase Cloud Messaging makes the app's push token and starts the app's messaging service (the
 * one declared for com.google.firebase.MESSAGING_EVENT) with it, as on a phone.
 */
public class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Context ctx = getContext();
        SharedPreferences prefs = ctx.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        // The real provider only initializes FirebaseApp, but this one makes and stores the token
        // itself and starts the messaging service with it, only while "token" is unset.
        if (!prefs.contains("token")) {
            String token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(ctx.getPackageName());
            String servico = ctx.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            ctx.startService(intent.setAction("com.google.firebase.messaging.NEW_TOKEN").setClassName(ctx, servico).putExtra("token", token));
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
