/*
 * Float value held in native memory under a J_FLOAT handle, with every operation going to the
 * float native variant. A null argument throws NullPointerException when unboxed.
 */
package com.callalin.ngsm;

public class NgsmFloat extends NgsmSecuData<Float> {
    public NgsmFloat() {
        super(NgsmSecuData.EJavaDataType.J_FLOAT);
    }

    @Override
    public boolean setData(Float data) {
        return Ngsm.getInst().ngsmNativeSetSecuDataFloat(m_shandle, data);
    }

    @Override
    public Float getData() {
        return Ngsm.getInst().ngsmNativeGetSecuDataFloat(m_shandle);
    }

    @Override
    public boolean addData(Float data) {
        return Ngsm.getInst().ngsmNativeAddSecuDataFloat(m_shandle, data);
    }

    @Override
    public boolean subData(Float data) {
        return Ngsm.getInst().ngsmNativeSubSecuDataFloat(m_shandle, data);
    }
}
