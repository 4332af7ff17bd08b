/*
 * Game-defined log exposing a type name and a body map.
 */
package com.callalin.nexonanalyticssdk;

import java.util.Map;

/**
 * A log the game defines: its type name and its body, read when the log is stored.
 */
public interface INxLog {
    String getTypeName();

    Map getNxLogBody();
}
