package com.callalin.core;

/**
 * NXToyVersion 버전은 지정된 형식으로 사용한다.
 */

public class NXToyVersion {

    /**
     * Product Version - Major.Minor.Patch.Build
     */

    public static final String VERSION = "1.5.25.1";
}
