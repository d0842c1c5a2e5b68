/*
 * Adds e-mails to a string set under one key in a private SharedPreferences file by reading the
 * current set, copying it and writing the copy back.
 */
package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The e-mails signed up on this phone.
 */
public class EmailListSetupObj {

    private static final String CHAVE = "emails_cadastrados";
    private final SharedPreferences prefs;

    public EmailListSetupObj(Context ctx) {
        prefs = ctx.getSharedPreferences("drivermachine_setup", Context.MODE_PRIVATE);
    }

    public void addEmail(String email) {
        // The set returned by getStringSet must not be modified, so it is copied into a new
        // HashSet first.
        Set<String> emails = new HashSet<>(prefs.getStringSet(CHAVE, new HashSet<>()));
        emails.add(email);
        // apply writes in the background, and adding an e-mail that is already present leaves the
        // set unchanged.
        prefs.edit().putStringSet(CHAVE, emails).apply();
    }
}
