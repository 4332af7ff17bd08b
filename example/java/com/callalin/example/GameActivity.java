package com.callalin.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The game's own Activity, as a host has one: a plain screen made in code. */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Example game");
        setContentView(title);
    }
}
