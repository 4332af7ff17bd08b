// Stand-in outside screens' common form: a title, what the screen shows, one field to type in and a button to go on (each if given); back leaves it cancelled.
package com.callalin.stubs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class OneFieldScreen extends Activity {
    private final String title;
    private final String hint;
    private final String go;

    protected OneFieldScreen(String title, String hint, String go) {
        this.title = title;
        this.hint = hint;
        this.go = go;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView heading = new TextView(this);
        String shown = shows();
        heading.setText(shown == null ? title : title + "\n\n" + shown);
        final EditText field = new EditText(this);
        field.setId(android.R.id.input);
        field.setHint(hint);
        Button button = new Button(this);
        button.setId(android.R.id.button1);
        button.setText(go);
        button.setOnClickListener(v -> {
            String error = answer(field.getText().toString().trim());
            if (error != null) {
                field.setError(error);
            } else {
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(heading);
        if (hint != null) {
            layout.addView(field);
        }
        if (go != null) {
            layout.addView(button);
        }
        setContentView(layout);
    }

    /** What the screen shows under its title (from its Intent or the service's state), if anything. */
    protected String shows() {
        return null;
    }

    /** Sets the screen's result from what was typed and answers null, or says what is wrong with it; a screen without a button has none. */
    protected String answer(String typed) {
        return null;
    }

    protected static boolean isEmail(String typed) {
        return typed.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** An account id made from what identifies it, the same each time. */
    protected static String idOf(String typed) {
        return Long.toString(UUID.nameUUIDFromBytes(typed.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
    }
}
