package com.callalin.pub.bar;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// resource 에 대한 정보를 가지고 있는 클래스로, resource의 base-class이다.
abstract class ResourceInfo implements Serializable {
    private String resourcePath;
    private long resourceSize;
    private String resourceHash;
	private long downloadedSize;
	private String localPath;
    private String group;

    private static final String NXPatchResourceKeyResourcePath =    "resource_path";
    private static final String NXPatchResourceKeyResourceSize =    "resource_size";
    private static final String NXPatchResourceKeyResourceHash =    "resource_hash";
    private static final String NXPatchResourceKeyResourceGroup =   "group";

    ResourceInfo(Context context, String basePath, JSONObject json) {
        // json 에서 resource 정보를 가져 온다.
        try {
            if(json != null) {
                resourcePath = json.getString(NXPatchResourceKeyResourcePath);
                resourceSize = json.getLong(NXPatchResourceKeyResourceSize);
                resourceHash = json.getString(NXPatchResourceKeyResourceHash);
                group = json.optString(NXPatchResourceKeyResourceGroup, NXPatcher.DEFAULT_GROUP_NAME);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // localPath stays null unless both paths are non-empty and the joined path resolves inside
        // basePath.
        if(resourcePath != null && basePath != null && resourcePath.length() > 0 && basePath.length() > 0) {
            String candidate = basePath + "/" + resourcePath;
            if (isInsideBase(basePath, candidate)) {
                localPath = candidate;
            }
        }
        downloadedSize = 0L;
    }

    // 경로가 base 폴더 안에 있는지 확인한다.
    private static boolean isInsideBase(String basePath, String path) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // A trailing separator is required so a base of "/data/a" does not accept
            // "/data/ab/x".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the base.
            return false;
        }
    }

    // Resource 에 관해서 다운로드된 사이즈를 얻는다.
    long getDownloadedSize() {
        return downloadedSize;
    }

    // Resource 리소스에 관한 다운로드된 사이즈를 업데이트한다.
    void setDownloadedSize(long size) {
        downloadedSize = size;
    }

    // Resource 의 다운로드가 완료될 경우 상태 정보를 변경한다.
    void completeDownload(boolean uncached) {
        // cache 된 데이터일 경우, dowbloaded 된 사이즈를 자신의 사이즈를 동일하게 해준다.
        if(uncached) {
            downloadedSize = resourceSize;
        }
    }

    // Resource 의 로컬 저장 경로를 얻는다.
    String getUrl() {
        return localPath;
    }

    // Resource 의 그룹 핸들 값을 얻는다.
    String getGroupName() { return group; }

    // Resource Hash 값을 얻는다.
    String getHash() {
        return resourceHash;
    }

    // Resource URL 값을 얻는다.
    String getFileName() {
        return resourcePath;
    }

    // Resource 사이즈를 얻는다.
    long getResourceSize() {
        return resourceSize;
    }
}
