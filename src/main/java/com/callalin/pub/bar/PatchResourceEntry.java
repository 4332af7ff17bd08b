package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONObject;

// patch resource 의 base-class이다.
abstract class PatchResourceEntry extends ResourceInfo {
    /**
     * Null until a bdiff entry matching this resource's path is set.
     */
    private BDiffFileInfo status = null;

    PatchResourceEntry(Context context, String basePath, JSONObject json) { super(context, basePath, json); }

    // resource 가 bdiff 관련된 파일 정보가 세팅 되었는지를 확인한다.
    boolean hasStatus() {
        return (status != null);
    }

    // bdiff 정보를 얻는다.
    BDiffFileInfo getStatus(){
        return status;
    }

    // bdiff 정보를 설정한다.
    void setStatus(BDiffFileInfo status) {
        this.status = status;
    }
}
