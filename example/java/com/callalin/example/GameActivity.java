/*
 * Launcher Activity that shows a single title TextView and forwards activity results, permission
 * results and new intents to NPAForUnreal's static handlers, each after the framework's own
 * handling.
 */
package com.callalin.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import kr.co.callalin.npaccount.NPAForUnreal;

/** The game's own Activity, as a host has one: a plain screen made in code. */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Example game");
        setContentView(title);
    }

    /** A game hands its activity results, permission results and new intents to the SDK, as the SDK asks. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ExampleConsole delivers the results of finished screens here through
        // callOnActivityResult, so this is where the SDK receives them.
        NPAForUnreal.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NPAForUnreal.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NPAForUnreal.onNewIntent(intent);
    }
}
