/*
 * Runs ExampleConsole through JUnit, prints each failure's trace after "! ", then ends the process
 * with 0 on success or 1 otherwise.
 */
package com.callalin.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the example console: JUnit runs it under Robolectric, with the manifest's Application. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        // Returns only after the console has read standard input to its end.
        Result result = new JUnitCore().run(ExampleConsole.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("! " + failure.getTrace());
        }
        // The SDK's executors and the stand-in server keep threads alive; the console is over.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
