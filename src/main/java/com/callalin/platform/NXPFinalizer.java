package com.callalin.platform;

/**
 * Finalize 기능을 구현한 인터페이스
 */
public interface NXPFinalizer {
    /**
     * internal 하게 사용하는 Object 를 finalize 한다.
     */
    void finalize();
}
