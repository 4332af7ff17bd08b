/*
 * Int value held in native memory under a J_NORMAL handle, using the long-based native calls, so
 * an int argument is widened to long.
 */
package com.callalin.ngsm;

public class NgsmInt extends NgsmSecuData<Integer> {
    public NgsmInt() {
        super(NgsmSecuData.EJavaDataType.J_NORMAL);
    }

    @Override
    public boolean setData(Integer data) {
        return Ngsm.getInst().ngsmNativeSetSecuData(m_shandle, data.intValue());
    }

    @Override
    public Integer getData() {
        // The cast keeps the low 32 bits, so a stored 4294967301 (2^32 + 5) reads back as 5.
        return (int)Ngsm.getInst().ngsmNativeGetSecuData(m_shandle);
    }

    @Override
    public boolean addData(Integer data) {
        return Ngsm.getInst().ngsmNativeAddSecuData(m_shandle, data.intValue());
    }

    @Override
    public boolean subData(Integer data) {
        return Ngsm.getInst().ngsmNativeSubSecuData(m_shandle, data.intValue());
    }
}
