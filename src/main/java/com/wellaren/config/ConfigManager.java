package com.wellaren.config;

import android.content.Context;

import com.wellaren.model.forum.ForumModuleInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Reads the settings file that ships with the app (assets/settings.properties): the theme and the
 * configured forum modules.
 */
public final class ConfigManager {
    public final Config config = new Config();
    public final List<ForumModuleInfo> modules = new ArrayList<>();

    public ConfigManager(Context context) {
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open("settings.properties")) {
            settings.load(in);
        } catch (IOException ex) {
            throw new IllegalStateException("The settings file cannot be read", ex);
        }
        config.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
        config.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
        for (String id : settings.getProperty("modules").split(",")) {
            id = id.trim();
            modules.add(new ForumModuleInfo(Long.parseLong(id), settings.getProperty("module." + id + ".title"),
                    settings.getProperty("module." + id + ".url")));
        }
    }

    /** The theme: "DARK" or another value for PrimaryBgColor, and the action bar's colour. */
    public static final class Config {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }
}
