/*
 * Stores each module's user name and password in the given SharedPreferences under keys ending in
 * the module id; module 1, for example, uses "userName.1" and "password.1". Reads return null when
 * nothing is stored, and writes use apply, which updates the in-memory values at once and saves to
 * disk later.
 */
package com.wellaren.service;

import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModuleInfo;

/** The user name and password stored for each module; null clears them. */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getUserName(ForumModuleInfo module) {
        return preferences.getString("userName." + module.id, null);
    }

    public String getPassword(ForumModuleInfo module) {
        return preferences.getString("password." + module.id, null);
    }

    public void setUserName(ForumModuleInfo module, String userName) {
        preferences.edit().putString("userName." + module.id, userName).apply();
    }

    public void setPassword(ForumModuleInfo module, String password) {
        preferences.edit().putString("password." + module.id, password).apply();
    }
}
