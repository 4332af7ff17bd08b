package com.callalin.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.callalin.platform.store.NexonStore;

/** The game's own Activity, as a host has one: a plain screen made in code. */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Example game");
        setContentView(title);
    }

    /** A game hands its activity results to the store, as the SDK asks. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NexonStore.handleActivityResult(requestCode, resultCode, data);
    }
}
