/*
 * Abstract base for values kept in native memory. The constructor asks the native side for a
 * handle of the given kind, and subclasses send their typed get, set, add and sub calls to it.
 * releaseData, or finalize if releaseData was never called, frees the handle.
 */
package com.callalin.ngsm;

/**
 * 해당 개체는 보안에 필요한 데이터 클래스의 기본 클래스 입니다.
 * 이 클래스를 사용하기 위해서는 상속을 받아서 사용하셔야 합니다.
 */
public abstract class NgsmSecuData<T> {

    protected enum EJavaDataType {
        J_NORMAL (1),
        J_FLOAT (2),
        J_DOUBLE (3);

        private int secuData;

        EJavaDataType(int data) {
            secuData = data;
        }

        public int getSecuData() {
            return secuData;
        }
    }

    protected final long INVALID_SECU_KEY = 0;

    protected long m_shandle = 0;

    protected NgsmSecuData(EJavaDataType secuDataType) {
        m_shandle = Ngsm.getInst().ngsmNativeCreateSecuData(secuDataType.getSecuData());
    }

    public abstract boolean setData(T data);
    public abstract T getData();

    public abstract boolean addData(T data);
    public abstract boolean subData(T data);

    public void releaseData() {
        Ngsm.getInst().ngsmNativeReleaseSecuData(m_shandle);

        m_shandle = INVALID_SECU_KEY;
    }

    @Override
    protected void finalize() throws Throwable {
        // releaseData sets the handle to 0, so a value already freed there is skipped here and not
        // released twice.
        if (m_shandle != INVALID_SECU_KEY) {
            Ngsm.getInst().ngsmNativeReleaseSecuData(m_shandle);
        }

        super.finalize();
    }
}
