/*
 * Hosts one forum module's account screen at a time, with a drawer for switching between modules.
 * onCreate colours the action bar from the shared config, wires the drawer and shows the first
 * module on a fresh start. A drawer position picks the module at the same index in
 * configManager.modules, because refreshDrawer adds one entry per module in that list's order. The
 * account fragment receives only the module id and is swapped in R.id.content each time a module
 * is chosen.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.muhammad.programs.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.ForumModuleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a drawer of the configured forum modules beside the chosen module's account
 * screen, the first module's at the start.
 */
public class MainActivity extends AppCompatActivity {
    private ApplicationContext app;
    private DrawerLayout drawerLayout;
    private ListView drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        app = (ApplicationContext) getApplication();
        // Color.parseColor throws IllegalArgumentException when the configured colour string
        // cannot be parsed, so a bad theme value stops the activity here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(app.configManager.config.ActionBarBgColor)));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer = (ListView) findViewById(R.id.drawer);
        drawer.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes the module list directly, so the drawer must have been built
            // from the list as it stands now.
            showModule(app.configManager.modules.get(position));
            drawerLayout.closeDrawer(drawer);
        });
        // The names of signed-in users change after the start, so the list is built anew on opening.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                refreshDrawer();
            }
        });
        refreshDrawer();
        // A recreated activity already has its fragment restored by the fragment manager, so the
        // chosen module is not reset to the first; modules.get(0) throws on an empty module list.
        if (savedInstanceState == null) {
            showModule(app.configManager.modules.get(0));
        }
    }

    /** Lists the modules again, each with its signed-in user's name. */
    public void refreshDrawer() {
        List<String> entries = new ArrayList<>();
        for (ForumModuleInfo module : app.configManager.modules) {
            // For a module titled "Forum" whose user is "bob", the entry reads "Forum (bob)";
            // signed-out modules show the title alone.
            entries.add(module.isSignedIn() ? module.title + " (" + module.user.userName + ")" : module.title);
        }
        // A new adapter is set each time rather than updating the old one.
        drawer.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
    }

    private void showModule(ForumModuleInfo module) {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", module.id);
        Fragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // replace removes whatever fragment was in R.id.content, so only the chosen module's
        // screen is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
