/*
 * Byte value held in native memory under a J_NORMAL handle, using the long-based native calls.
 * Arguments widen to long with their sign kept.
 */
package com.callalin.ngsm;

public class NgsmByte extends NgsmSecuData<Byte> {
    public NgsmByte() {
        super(NgsmSecuData.EJavaDataType.J_NORMAL);
    }

    @Override
    public boolean setData(Byte data) {
        return Ngsm.getInst().ngsmNativeSetSecuData(m_shandle, data.byteValue());
    }

    @Override
    public Byte getData() {
        // The cast keeps the low 8 bits of the stored long, so 300 reads back as 44.
        return (byte)Ngsm.getInst().ngsmNativeGetSecuData(m_shandle);
    }

    @Override
    public boolean addData(Byte data) {
        return Ngsm.getInst().ngsmNativeAddSecuData(m_shandle, data.byteValue());
    }

    @Override
    public boolean subData(Byte data) {
        return Ngsm.getInst().ngsmNativeSubSecuData(m_shandle, data.byteValue());
    }
}
