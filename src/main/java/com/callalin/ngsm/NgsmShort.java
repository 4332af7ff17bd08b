/*
 * Short value held in native memory under a J_NORMAL handle, using the long-based native calls, so
 * a short argument is widened to long with its sign kept.
 */
package com.callalin.ngsm;

public class NgsmShort extends NgsmSecuData<Short> {
    public NgsmShort() {
        super(NgsmSecuData.EJavaDataType.J_NORMAL);
    }

    @Override
    public boolean setData(Short data) {
        return Ngsm.getInst().ngsmNativeSetSecuData(m_shandle, data.shortValue());
    }

    @Override
    public Short getData() {
        // The cast keeps the low 16 bits, so 70000 reads back as 4464.
        return (short)Ngsm.getInst().ngsmNativeGetSecuData(m_shandle);
    }

    @Override
    public boolean addData(Short data) {
        return Ngsm.getInst().ngsmNativeAddSecuData(m_shandle, data.shortValue());
    }

    @Override
    public boolean subData(Short data) {
        return Ngsm.getInst().ngsmNativeSubSecuData(m_shandle, data.shortValue());
    }
}
