/*
 * Long value held in native memory under a J_NORMAL handle. It shares the long-based native calls
 * with the byte, short and int wrappers, but returns the stored long with no narrowing cast.
 */
package com.callalin.ngsm;

public class NgsmInt64 extends NgsmSecuData<Long> {
    public NgsmInt64() {
        super(NgsmSecuData.EJavaDataType.J_NORMAL);
    }

    @Override
    public boolean setData(Long data) {
        return Ngsm.getInst().ngsmNativeSetSecuData(m_shandle, data.longValue());
    }

    @Override
    public Long getData() {
        return Ngsm.getInst().ngsmNativeGetSecuData(m_shandle);
    }

    @Override
    public boolean addData(Long data) {
        return Ngsm.getInst().ngsmNativeAddSecuData(m_shandle, data.longValue());
    }

    @Override
    public boolean subData(Long data) {
        return Ngsm.getInst().ngsmNativeSubSecuData(m_shandle, data.longValue());
    }
}
