package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Started by the forum screens; its screen is not part of this app yet. */
public class ForumProfileActivity extends AppCompatActivity {
}
