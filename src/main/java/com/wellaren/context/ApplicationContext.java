/*
 * Builds the process-wide services once, in dependency order: Fresco before any image view, then
 * the config, whose module list the forum service shares, then the credential store on the private
 * "credentials" preferences file.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.wellaren.config.ConfigManager;
import com.wellaren.service.CredentialStore;
import com.wellaren.service.ForumService;

/** The app: the image library, its settings, the forum service and the stored credentials. */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumService forumService;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        configManager = new ConfigManager(this);
        forumService = new ForumService(configManager.modules);
        credentialStore = new CredentialStore(getSharedPreferences("credentials", MODE_PRIVATE));
    }
}
