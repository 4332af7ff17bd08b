/*
 * Holds one patch manifest: its version, resource URL and per-version bdiff URLs come from the
 * constructor's JSON. The resource entries, grouped by name, arrive once downloadPatchData fetches
 * and filters the manifest. downloadPatchData must run first: it fills the group map through
 * setPatchData, then attaches bdiff info to those entries through setBDiffData, and only then
 * calls back. analyze then walks the chosen groups, compares each entry to stored hashes and local
 * files, and rebuilds the download target map along with the totals, counts and sizes the getters
 * expose. setPatchData and analyze share those counter fields, so whichever ran later decides
 * their values.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// patch data 에 대한 최상위 class 이다.
abstract class PatchData implements Serializable {

    // 리소스 category 에 대한 키 값이다.
    private static final String CATEGORY_GROUP              = "group";
    private static final String CATEGORY_LANG               = "lang";
    private static final String CATEGORY_ENCODING_TYPE      = "texture_encode_type";
    private static final String CATEGORY_QUALITY_LEVEL      = "texture_quality_level";
    /**
     * _patchFileBaseUrl is the part of _patchDataUrl before its last slash and serves as the base
     * path for every resource entry.
     */
    private String _patchDataUrl;
    private String _patchFileBaseUrl;
    private int _patchVersion;
    private List<String> _groupList;
    /**
     * Both bdiff maps are keyed by group patch version: one holds the bdiff manifest URL, the
     * other that URL's folder.
     */
    private Map<Integer, String> _bdiffDataUrl;
    private Map<Integer, String> _bdiffFileBaseUrl;
    /**
     * Group name to a map of resource path to entry.
     */
    private Map<String, Map<String, PatchResourceEntry>> _files;
    /**
     * Filled by analyze with the entries that still need downloading, keyed by resource path.
     */
    private Map<String, PatchResourceEntry> _downloadTargetFiles;
    private List<String> _sortedDownloadFiles;
    private long _totalSize;
    private int _fileCount;
    private int _downloadedFileCount;
    private long _downloadedSize;

    // patch 메니페스트에 대한 키 값이다.
    private static final String NXPatchPatchKeyPatchDataUrl = "resource_path";
    private static final String NXPatchPatchKeyPatchVersion = "patch_version";
    private static final String NXPatchPatchKeyBinaryDiffDataUrl = "bdiff_path";
    private static final String NXPatchPatchKeyResources = "resources";
    private static final String NXPatchPatchKeyCount = "count";
    private static final String NXPatchPatchKeySize = "size";


    /**
     * Stripped from bdiff resource paths so they match the plain resource path of an entry.
     */
    private static  final String XD3EXETENSION = ".xd3";


    // Patch 데이터 다운로드 완료를 알리는 콜백이다.
    interface PatchCallback {
        void onPatchComplete(NXPatcher.Error err);
    }

    // BDiff 를 위한 컬백 리스터이다.
    interface BDiffCallback {
        void onBDiffComplete(NXPatcher.Error err);
    }

    // Patch 를 시도할 때 실시간으로 진행상황을 알려 줄 수 있는 인터페이스이다.
    interface ProgressListener {
        void onProgress(int downloadedFileCount, int totalFileCount);
        void onDownloaded(long downloadedSize);
    }

    // 초기화를 위한 코드들
    PatchData(Context context, JSONObject json) {
        _files = new HashMap<>();
        _downloadTargetFiles = new HashMap<>();
        _sortedDownloadFiles = new ArrayList<>();
        _groupList = new ArrayList<>();

        //Initialize variables
        _totalSize = 0;
        _fileCount = 0;
        _downloadedFileCount = 0;
        _downloadedSize = 0;
        _bdiffDataUrl = new HashMap<>();
        _bdiffFileBaseUrl = new HashMap<>();

        // getInt and getString throw on a missing key, and the catch then leaves the rest unset; a
        // missing patch_version therefore skips both the URL and the bdiff parsing.
        try {
            _patchVersion = json.getInt(NXPatchPatchKeyPatchVersion);
            _patchDataUrl = json.getString(NXPatchPatchKeyPatchDataUrl);
            if (_patchDataUrl != null && _patchDataUrl.length() > 0) {
                // For example, "a/b/manifest.json" gives "a/b".
                _patchFileBaseUrl = _patchDataUrl.substring(0, _patchDataUrl.lastIndexOf("/"));
            }
            // Each element maps a group patch version, written as a numeric string, to a bdiff
            // manifest URL; e.g. {"3": "x/y/d.json"} stores 3 to "x/y/d.json" and 3 to "x/y". A
            // version repeated across elements keeps the last URL.
            JSONArray jsonArray = json.getJSONArray(NXPatchPatchKeyBinaryDiffDataUrl);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectInner = jsonArray.getJSONObject(i);
                    Iterator<?> iterator = jsonObjectInner.keys();
                    while (iterator != null && iterator.hasNext()) {
                        String key = iterator.next().toString();
                        String value = jsonObjectInner.getString(key);
                        String basePath = value.substring(0, value.lastIndexOf("/"));
                        _bdiffDataUrl.put(Integer.parseInt(key), value);
                        _bdiffFileBaseUrl.put(Integer.parseInt(key), basePath);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // json array 를 문자열 리스트로 변환한다.
    private List<String> fromJsonArrayToStringArray(JSONArray json) {
        // Returns null for null input; non-string elements become their string form through
        // optString.
        if(json == null)
            return null;
        List<String> ret = new ArrayList<String>();
        for(int i = 0; i < json.length();  ++i) {
            ret.add(json.optString(i));
        }
        return ret;
    }

    // BDiff 에 대한 group handle 이 정보가 존재여부를 확인한다.
    private boolean hasBDiffURL(Set<Integer> keySets) {
        // True if any given version has a bdiff URL; an empty set gives false.
        boolean hasBDiffData = false;
        for (Integer key : keySets) {
            if (_bdiffDataUrl.containsKey(key)) {
                hasBDiffData = true;
            }
        }

        return hasBDiffData;
    }

    // Resource 를 그룹별 맵에 넣는다.
    private void putFileIntoGroup(PatchResourceEntry file, String group) {
        // Creates the group's map on first use; a later entry with the same file name replaces the
        // earlier one.
        Map<String, PatchResourceEntry> files  = _files.get(group);
        if(files == null) {
            files = new HashMap<>();
        }
        files.put(file.getFileName(),file);
        _files.put(group, files);
    }

    // group 별 bdiff 정보를 요청하여 리소스에 설정하고, 모든 요청이 끝나면 콜백을 호출한다.
    private void setBDiffData(final Context context, final BDiffCallback bdiffCallback){

        // Each awaited version starts false and flips to true when its response arrives;
        // completion is reported once every flag is true.
        final Map<Integer, Boolean> bDiffMap = new HashMap<>();
        for (String group : _files.keySet()) {
            // The group's stored patch version picks the bdiff manifest. A version of 0 or less,
            // or one without a URL, adds nothing. Groups sharing a version produce a single
            // request.
            int key = FileGroupUtils.getGroupPatchVersion(context, group);
            // Only group versions that have a bdiff URL are waited for.
            if (key > 0 && _bdiffDataUrl.containsKey(key)) {
                bDiffMap.put(key, false);
            }
        }

        // bdiff 정보가 없으면 바로 완료를 알린다.
        if(!hasBDiffURL(bDiffMap.keySet())){
            // With no awaited versions the map is empty, so the loop below sends nothing and this
            // is the only completion call.
            bdiffCallback.onBDiffComplete(null);
        }

        // 각 group 별로 BDiff 가 존재 여부를 확인한다.
        for (final Integer key : bDiffMap.keySet()) {
            if (_bdiffDataUrl.containsKey(key)) {
                PatchNetwork.requestAsync(context, PatchNetwork.HttpMethod.GET, _bdiffDataUrl.get(key), null, new PatchNetwork.ResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        // A failed response skips applying bdiff data but still marks its version
                        // done.
                        NXPatcher.Error err = NXPatcher.Error.build(context, httpResponse.getCode(), httpResponse.getMessage());
                        JSONObject body = httpResponse.getBody();

                        if (err == null) {
                            PatchData.this.setBDiffDataToFiles(context, key, body);
                        }

                        synchronized (this) {
                            bDiffMap.put(key, true);
                            boolean allSuccess = true;
                            for (boolean value : bDiffMap.values()) {
                                if (!value || !allSuccess)
                                    allSuccess = false;
                            }
                            if (allSuccess) {
                                // The error passed on is the one from the response that set the
                                // last flag.
                                bdiffCallback.onBDiffComplete(err);
                            }
                        }
                    }

                });
            }
        }

    }

    // bdiff 의 load 된 json 정보를 각 file group 별로 구분하여 리소스에 설정한다.
    private void setBDiffDataToFiles(final Context context, final Integer key, JSONObject body) {
        try {

            // A missing resources key throws, and nothing from this response is applied.
            JSONArray bdiffResources = body.getJSONArray(NXPatchPatchKeyResources);
            String baseUrl = _bdiffFileBaseUrl.get(key);
            String group;

            for(final String closure : _files.keySet()){
                group = closure;
                int bdiffKey = FileGroupUtils.getGroupPatchVersion(context, group);

                // Only groups whose patch version equals this response's version take its entries.
                if (key == bdiffKey)
                {
                    Map<String, PatchResourceEntry> resources = _files.get(group);

                    if (bdiffResources != null) {
                        for(int i = 0; i < bdiffResources.length(); i++) {
                            JSONObject landResource = bdiffResources.getJSONObject(i);
                            // Strips .xd3 to find the matching entry, e.g. "img/a.png.xd3" matches
                            // resource "img/a.png"; replace removes every occurrence, not only a
                            // suffix. Paths with no entry in the group are ignored.
                            String path = landResource.getString(NXPatchPatchKeyPatchDataUrl).replace(XD3EXETENSION, "");
                            if (resources.get(path) != null) {
                                // The bdiff file info uses the folder of this version's bdiff URL
                                // as its base.
                                BDiffFileInfo xd3resource = new BDiffFileInfo(context, baseUrl, landResource);
                                resources.get(path).setStatus(xd3resource);
                            }
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Patch 의 그룹별 매니페스트 정보를 해석한다.
    private void setGroupCategoryList(JSONObject manifest){
        // The default group is added only while the list is empty, so it appears once. The list is
        // never cleared, so each call appends the category groups again.
        if (_groupList.isEmpty()) {
            _groupList.add(NXPatcher.DEFAULT_GROUP_NAME);
        }
        JSONObject json = manifest.optJSONObject("category");
        if (json != null) {
            Iterator<String> groups = json.keys();
            while (groups.hasNext()) {
                String key = groups.next();
                // Only the "group" category is read; other category keys are skipped.
                if (key.equals(CATEGORY_GROUP)) {
                    JSONArray arr = json.optJSONArray(key);
                    if (arr != null && arr.length() > 0) {
                        List<String> _list = fromJsonArrayToStringArray(arr);
                        _groupList.addAll(_list);
                    }
                }
            }
        }
    }

    // Content 에 대한 패치 정보를 파싱한다.
    private boolean setPatchData(Context context, JSONObject body) {
        try {
            String strVersion = body.getString(NXPatchPatchKeyPatchVersion);
            // A manifest version that differs from the one announced at construction deletes local
            // patch data and returns false.
            if(Integer.parseInt(strVersion) != _patchVersion) {
                //Delete patch data if version is not match
                PatchFileManager.deletePatchData(context);
            } else {
                // Counters and the group map are reset so that a repeated download rebuilds them
                // from scratch.
                _fileCount = 0;
                _totalSize = 0;

                JSONArray resources = body.getJSONArray(NXPatchPatchKeyResources);
                setGroupCategoryList(body);
                _files.clear();

                NXPatcher.Config config = NXPatcher.getConfig();

                String lang = config.getLanguage();
                String encodeType = config.getTextureFormat();
                int level = config.getQualityLevel();

                for (int i = 0; i < resources.length(); i++) {

                    JSONObject resource = resources.getJSONObject(i);

                    // lang 이 설정된 리소스는 설정된 언어와 같을 때만 포함한다.
                    String _lang = resource.optString(CATEGORY_LANG, null);
                    if(_lang == null || _lang.equals(lang)) {

                        // texture_encode_type 이 설정된 리소스는 설정된 텍스처 포맷과 같을 때만 포함한다.
                        String _encodeType = resource.optString(CATEGORY_ENCODING_TYPE, null);
                        if(_encodeType == null || _encodeType.equals(encodeType)) {

                            // texture_quality_level 이 설정된 리소스는 설정된 퀄리티 레벨과 같을 때만 포함한다.
                            int _level = resource.optInt(CATEGORY_QUALITY_LEVEL, 0);
                            if(_level == 0 || _level == level) {

                                NXPatcher.PatchFileInfo file = new NXPatcher.PatchFileInfo(context, _patchFileBaseUrl, resource);
                                String group_key = file.getGroupName();

                                // Only default-group entries count toward these totals here;
                                // analyze recomputes them for whichever groups it receives.
                                if (group_key.equals(NXPatcher.DEFAULT_GROUP_NAME)) {
                                    _fileCount += 1;
                                    _totalSize += file.getResourceSize();
                                }
                                putFileIntoGroup(file, group_key);
                            }
                        }
                    }
                }
                // A JSONException midway leaves the entries parsed so far in _files but returns
                // false.
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // target 이 되는 다운로드 리소스에 대해서 분석한다.
    void analyze(Context context, Set<String> groups, boolean forceCheck, ProgressListener
            listener) {
        // Each call starts from empty targets and zero counters, so the results cover only the
        // groups passed in this call.
        _downloadTargetFiles.clear();
        _downloadedFileCount = 0;
        _downloadedSize = 0;

        Map<String, String> fileHashes = PatchFileManager.getFileHashes(context);
        _fileCount = 0;
        _totalSize = 0;

        // filesCount is the entry total for the requested groups and serves as the progress
        // denominator; groups missing from the map add 0.
        int filesCount = 0;
        for (String group : groups) {
            if (_files.containsKey(group)) {
                filesCount += _files.get(group).size();
            }
        }

        for (String group : groups) {

            PatchLogger.info("Analyze group: " + group);

            Map<String, PatchResourceEntry> files = _files.get(group);
            if (files == null || files.isEmpty())
                continue;

            for (String filePath : files.keySet()) {
                PatchResourceEntry file = files.get(filePath);
                // The hash is null when nothing is stored for the path, and the equals check below
                // then fails.
                String hash = fileHashes.get(filePath);

                if(file != null) {
                    _fileCount += 1;
                    _totalSize += file.getResourceSize();

                    // 해시가 일치하는 준비된 파일이거나 전체 검사를 통과한 파일은 다운로드 완료로 처리한다.
                    if ((!forceCheck && file.getHash().equals(hash) && PatchFileManager.isItemReady(context, file, false)) || PatchFileManager.isItemReady(context, file, true)) {
                        _downloadedSize += file.getResourceSize();
                        _downloadedFileCount += 1;
                        // Sets the entry's downloaded size equal to its full size.
                        file.completeDownload( true );
                    }
                    else {

                        // bdiff 정보가 있고 기존 파일이 준비되어 있으면 bdiff 파일을 다운로드 대상으로 계산한다.
                        if (file.hasStatus() && PatchFileManager.isItemReady(context, file, false)) {
                            _totalSize += file.getStatus().getResourceSize() - file.getResourceSize();
                            long size = PatchFileManager.getCachedFileSize(context, file.getGroupName(), file.getStatus().getFileName());
                            file.getStatus().setDownloadedSize(size);
                            _downloadedSize += file.getStatus().getDownloadedSize();
                        }
                        else {
                            long size = PatchFileManager.getCachedFileSize(context, file.getGroupName(), file.getFileName());
                            file.setDownloadedSize(size);
                            _downloadedSize += file.getDownloadedSize();
                            // Otherwise bdiff info is dropped so the full file is fetched,
                            // resuming from any cached bytes.
                            file.setStatus(null);
                        }
                        _downloadTargetFiles.put(filePath, file);
                    }
                }

                if(listener != null) {
                    // Reported after each entry: entries counted so far against the requested
                    // total.
                    listener.onProgress(_fileCount, filesCount);
                }
            }
        }

        if( listener != null ) {
            // Reported once at the end and includes both completed files and the cached parts of
            // unfinished ones.
            listener.onDownloaded( _downloadedSize );
        }
    }

    // 실제 패치하려는 content 에 대한 다운로드 메소드이다.
    void downloadPatchData(final Context context, final PatchCallback callback) {

        // The callback fires once: on an HTTP error, on a parse failure, or after bdiff setup
        // finishes.
        PatchNetwork.requestAsync(context, PatchNetwork.HttpMethod.GET, _patchDataUrl, null, new PatchNetwork.ResponseCallback() {

            @Override
            public void onResponse(HttpResponse httpResponse) {
                // A null error means the request succeeded.
                NXPatcher.Error err = NXPatcher.Error.build(context, httpResponse.getCode(), httpResponse.getMessage());

                if (err == null) {
                    // success
                    JSONObject body = httpResponse.getBody();

                    // A version mismatch or a malformed manifest loads no resources, so init fails
                    // instead of going on to the bdiff setup.
                    if (!PatchData.this.setPatchData(context, body)) {
                        callback.onPatchComplete(NXPatcher.Error.wrongFormat("Invalid patch data"));
                        return;
                    }

                    // bdiff callback
                    PatchData.this.setBDiffData(context, new BDiffCallback(){
                        @Override
                        public void onBDiffComplete(NXPatcher.Error err) {
                            PatchLogger.debug("Set BDiff Data Complete.");
                            callback.onPatchComplete(err);
                        }
                    });

                } else {
                    callback.onPatchComplete(err);
                }

            }
        });
    }

    // Target 리소스 정보를 돌려 준다.
    Map getDownloadTargetFiles() {
        // Returns the field itself, which a later analyze call clears and refills.
        return _downloadTargetFiles;
    }


    // 다운로드 받은 파일 갯수를 돌려 준다.
    int getDownloadedFileCount() {
        return _downloadedFileCount;
    }


    // 다운로드 받은 파일 용량을 돌려 준다.
    long getDownloadedSize() {
        return _downloadedSize;
    }


    // 맵에 담긴 Resource 정보를 돌려 준다.
    Map getFiles() {
        // Returns the field itself, so callers see the entries that a later manifest download puts
        // in.
        return _files;
    }


    // Patch 메니페스트에 관한 base url 을 돌려 준다.
    String getPatchFileBaseUrl() {
        return _patchFileBaseUrl;
    }


    // Patch 에 대하 버저닝 정보를 돌려 준다.
    int getPatchVersion() {
        return _patchVersion;
    }


    // sorted downloadfile 에 대한 항목을 정보를 돌려 준다.
    List<String> getSortedDownloadFiles(){
        return _sortedDownloadFiles;
    }


    // Resource 에 따른 전체 파일 갯수를 정보를 돌려 준다.
    int getTotalCount() {
        // The count set by the most recent setPatchData or analyze call.
        return _fileCount;
    }


    // Patch 의 resource에 대한 전체 용량을 돌려 준다.
    long getTotalSize() {
        return _totalSize;
    }

    // target_group 의 패치 데이터 파일인 manifest group list 에 대한 패치 정보의 포함 여부를 확인한다.
    boolean hasGroup(String targetGroup) {
        // Group names are compared exactly; the default group is listed once any manifest with a
        // matching version has been parsed.
        if (_groupList.isEmpty()) {
            return false;
        }
        for (String group : _groupList) {
            if (targetGroup.equals(group)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return _patchVersion + " : " + _patchDataUrl;
    }
}
