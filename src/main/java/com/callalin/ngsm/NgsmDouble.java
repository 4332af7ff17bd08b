/*
 * Double value held in native memory under a J_DOUBLE handle, with every operation going to the
 * double native variant. A null argument throws NullPointerException when unboxed.
 */
package com.callalin.ngsm;

public class NgsmDouble extends NgsmSecuData<Double> {
    public NgsmDouble() {
        super(NgsmSecuData.EJavaDataType.J_DOUBLE);
    }

    @Override
    public boolean setData(Double data) {
        return Ngsm.getInst().ngsmNativeSetSecuDataDouble(m_shandle, data);
    }

    @Override
    public Double getData() {
        return Ngsm.getInst().ngsmNativeGetSecuDataDouble(m_shandle);
    }

    @Override
    public boolean addData(Double data) {
        return Ngsm.getInst().ngsmNativeAddSecuDataDouble(m_shandle, data);
    }

    @Override
    public boolean subData(Double data) {
        return Ngsm.getInst().ngsmNativeSubSecuDataDouble(m_shandle, data);
    }
}
