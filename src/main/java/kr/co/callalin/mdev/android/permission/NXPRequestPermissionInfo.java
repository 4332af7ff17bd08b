/*
 * Bundles what a runtime permission request needs: a title, caution text, two display flags and an
 * ordered map of permission names to NXPPermission entries. Values are collected through the
 * nested Builder and copied in by build(), but the permission map is handed over as the same
 * reference, so adding to the builder afterwards also changes the built object. The two toArray
 * methods turn the map into parallel arrays of names and grant results in insertion order, so
 * index i in one matches index i in the other.
 */
package kr.co.callalin.mdev.android.permission;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 런타임 권한 요청 시 필요한 정보입니다.
 */
public class NXPRequestPermissionInfo {

    private String title;
    private String cautionText;
    private boolean visiblePrefix;
    private boolean visibleImage;
    /**
     * Keyed by permission name; LinkedHashMap keeps insertion order, which both toArray methods
     * rely on to return arrays that line up.
     */
    private LinkedHashMap<String, NXPPermission> requestPermissionsHashMap;

    @Override
    public String toString() {

        // Calls toString on the map directly, so it needs a non-null map; the Builder always
        // creates one.
        return "title: " + title +
                ", cautionText: " + cautionText +
                ", visibleImage: " + visibleImage +
                ", visiblePrefix: " + visiblePrefix +
                ", permissions: " + requestPermissionsHashMap.toString();
    }

    public NXPRequestPermissionInfo(Builder builder) {
        this.title = builder.title;
        this.cautionText = builder.cautionText;
        this.visiblePrefix = builder.visiblePrefix;
        this.visibleImage = builder.visibleImage;
        this.requestPermissionsHashMap = builder.requestPermissionsHashMap;
    }

    public String getTitle() {
        return title;
    }
    public String getCautionText() {
        return cautionText;
    }
    public boolean getVisiblePrefix() {
        return visiblePrefix;
    }
    public boolean getVisibleImage() {
        return visibleImage;
    }
    public LinkedHashMap<String, NXPPermission> getRequestPermissionsHashMap() {
        return requestPermissionsHashMap;
    }

    public String[] toArrayRequestPermissions() {

        String[] permissions = null;

        // A null or empty map yields an empty array rather than null, so callers can pass the
        // result straight on.
        if (requestPermissionsHashMap != null && requestPermissionsHashMap.isEmpty() == false) {

            Set<String> keys = requestPermissionsHashMap.keySet();

            permissions = keys.toArray(new String[keys.size()]);

        } else {
            permissions = new String[0];
        }

        return permissions;
    }

    public int[] toArrayRequestPermissionResults() {

        int[] permissionResults = null;

        if (requestPermissionsHashMap != null && requestPermissionsHashMap.isEmpty() == false) {

            // Sized to the map and filled by walking values() in the same insertion order as
            // keySet() above; an entry whose result was never set contributes -1.
            permissionResults = new int[requestPermissionsHashMap.size()];
            int index = 0;

            for (NXPPermission permission : requestPermissionsHashMap.values()) {
                if (permission != null) {
                    permissionResults[index++] = permission.getGrantResult();
                }
            }

        } else {
            permissionResults = new int[0];
        }

        return permissionResults;
    }

    public static class Builder {

        private String title;
        private String cautionText;
        private boolean visiblePrefix;
        private boolean visibleImage;
        private LinkedHashMap<String, NXPPermission> requestPermissionsHashMap;

        public Builder() {
            // Both flags default to true, so a built info has them on unless the caller turns them
            // off.
            this.visiblePrefix = true;
            this.visibleImage = true;

            requestPermissionsHashMap = new LinkedHashMap<>();
        }

        public Builder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        public Builder setCautionText(@Nullable String cautionText) {
            this.cautionText = cautionText;
            return this;
        }

        public Builder setVisiblePrefix(boolean visiblePrefix) {
            this.visiblePrefix = visiblePrefix;
            return this;
        }

        public Builder setVisibleImage(boolean visibleImage) {
            this.visibleImage = visibleImage;
            return this;
        }

        public Builder addPermission(@NonNull String permission) {
            if (requestPermissionsHashMap != null) {
                // Adding the same name twice replaces the earlier NXPPermission but keeps its
                // first position: adding A, B, then A again as REQUIRED gives the order A, B, with
                // A required.
                requestPermissionsHashMap.put(permission, new NXPPermission(permission));
            }

            return this;
        }

        public Builder addPermission(@NonNull String permission, int option) {
            if (requestPermissionsHashMap != null) {
                requestPermissionsHashMap.put(permission, new NXPPermission(permission, option));
            }
            return this;
        }

        public Builder addPermission(@NonNull String permission, int option, String description) {
            if (requestPermissionsHashMap != null) {
                requestPermissionsHashMap.put(permission, new NXPPermission(permission, option, description));
            }
            return this;
        }

        public NXPRequestPermissionInfo build() {
            return new NXPRequestPermissionInfo(this);
        }
    }
}
