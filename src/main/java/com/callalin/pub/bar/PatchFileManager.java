/*
 * Keeps patch files under a PUB folder inside the configured file root, or the app's external
 * files directory, split into Temp for downloads in progress, Patch for committed metadata and
 * Resource for committed files. Group versions, file hashes, download lists and patch data are
 * stored with Java serialization through readObject and writeObject, which turn read failures into
 * null and write failures into false. Downloads land in Temp under group/file paths;
 * commitDownloads moves the hash and version files into Patch and the group folders' contents into
 * Resource. Metadata lookups fall back from Patch to Resource and move what they find there into
 * Patch, and resolvePath falls back from Resource to bundled assets.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PatchFileManager {
    /**
     * Cached PUB root, set on the first getDefaultDirectory call and reused afterwards, so a later
     * change to the configured root is not picked up.
     */
    private static File pubDirectory;

    private static File getPatchDirectory(Context context) {
        File patchDirectory = new File(getDefaultDirectory(context), "Patch");
        // Returns null when the folder is missing and mkdirs fails.
        if (!patchDirectory.exists() && !patchDirectory.mkdirs()) return null;
        return patchDirectory;
    }

    static void deletePatchData(Context context){
        if (context == null) return;
        // Removes only the committed copy in Patch; a copy saved to Temp by savePatchData is left
        // alone.
        deleteRecursively(getPatchFile(context, "patchData"));
    }

    static boolean savePrevUpdateInfo(Context context, Map<String,Object> info){
        // Kept in Temp, so clearTempDirectory removes it as well.
        return writeObject(info, new File(getTempDirectory(context),"patch.prev.information"));
    }

    static Map<String, Object> loadPrevUpdateInfo(Context context) {
        Map<String, Object> info;
        // A missing or unreadable file gives an empty map, so callers never receive null.
        info = readObject(new File(getTempDirectory(context), "patch.prev.information"));
        if(info == null)
            info = new HashMap<>();
        return info;
    }

    private static boolean makeParentDir(File file) {
        File parent = file.getParentFile();
        return parent.exists() || parent.mkdirs();
    }

    static boolean saveDownloadingInfo(Context context, List<NXPatcher.PatchFileInfo> fileList) {
        // The whole list is written to Temp as one serialized object; a null list is not written
        // and returns false.
        return writeObject(fileList, getDownloadInfoFile(context));
    }

    static void deleteDownloadInfo(Context context) {
        deleteRecursively(getDownloadInfoFile(context));
    }

    static boolean saveDownloadingGroups(Context context, Set<String> groupName) {
        return writeObject(groupName, new File(getTempDirectory(context), "patch.downloading.groupname"));
    }

    static Set<String> loadDownloadingGroups(Context context) {
        // The read is unchecked; a file holding another type fails only when an element is used.
        Set<String> set = readObject(new File(getTempDirectory(context), "patch.downloading.groupname"));
        if (set == null) {
            set = new HashSet<>();
        }
        return set;
    }

    static void clearDownloadingGroups(Context context) {
        deleteRecursively(new File(getTempDirectory(context), "patch.downloading.groupname"));
    }

    static List<NXPatcher.PatchFileInfo> loadDownloadingInfo(Context context) {
        // Returns null when no list was saved or the file cannot be read.
        return readObject(getDownloadInfoFile(context));
    }

    private static File getDownloadInfoFile(Context context) {
        return new File(getTempDirectory(context), "download_files_info");
    }

    private static File getDefaultDirectory(Context context){
        if (pubDirectory == null) {
            File dirRoot = NXPatcher.getConfig().getFileRoot();
            if (dirRoot == null) {
                // Used only when the config gives no root.
                pubDirectory = context.getExternalFilesDir(null);

            } else {
                pubDirectory = dirRoot;
            }
            pubDirectory = new File(pubDirectory,"PUB");
            PatchLogger.info("Default Directory : "+pubDirectory);
        }
        // Checked on every call, so a root deleted after it was cached is created again.
        if (!pubDirectory.exists()){
            pubDirectory.mkdirs();
            PatchLogger.info("_defaultDirectory path does not actually exist. so create _defaultDirectory.\nUsable Space of Default Directory : "+ pubDirectory.getUsableSpace());
        }
        return pubDirectory;
    }

    /**
     * Reads the stream to its end through a DigestInputStream, which closes it, and returns the
     * lower-case hex MD5, or null on an I/O error.
     */
    private static String computeMd5(InputStream fis, String logTitle) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] dataBytes = new byte[1024*16];
            try (DigestInputStream dis = new DigestInputStream(fis, md)) {
                while (dis.read(dataBytes) > -1);
            }
            String hash = toHex(md.digest());
            PatchLogger.debug(logTitle + " Hash : " + hash);
            return hash;
        } catch (NoSuchAlgorithmException | IOException  e) {
            e.printStackTrace();
        }
        return null;
    }

    static void clearPatchDirectory(Context context) {
        if (context == null) return;
        clearDirectory(getPatchDirectory(context));
    }

    /**
     * Patch is tried first. -1 from readPatchVersion means no map there, so Resource is tried
     * next. For example, with no Patch map and a Resource map {A=3}, group A gets 3, group B gets
     * 0, and the map is moved to Patch in both cases. No map anywhere gives 0.
     */
    static int getVersion(Context context, String group){
        int version =  PatchFileManager.readPatchVersion(group, getPatchDirectory(context));
        if(version< 0) {
            version = PatchFileManager.readPatchVersion(group, getResourceDirectory(context));
            if (version < 0) {
                version = 0;
            } else {
                migrateResourceFile(context, "patch.version.map"); // migrate resource to patch
            }
        }
        return version;
    }

    static int getTempVersion(Context context, String group){
        // Reads only the pending Temp map; a group missing from it, or no map at all, gives 0.
        Map<String, Integer> info = readObject(new File(getTempDirectory(context), "patch.version.map"));
        if (info != null && info.containsKey(group)) {
            return info.get(group);
        }
        return 0;
    }

    static void clearTempDirectory(Context context) {
        if (context == null) return;
        clearDirectory(getTempDirectory(context));
    }

    static void clearResourceDirectory(Context context) {
        if (context == null) return;
        clearDirectory(getResourceDirectory(context));
    }

    static void deleteTempFile(Context context, String filePath) {
        // The path is relative to Temp; getTempFile creates its parent folders before the delete.
        deleteRecursively(getTempFile(context, filePath));
    }

    static void deleteInvalidFile(Context context, String filePath) {
        if(filePath!=null) {
            // Resolved against Temp, not Resource.
            File invalidFile = new File(getTempDirectory(context), filePath);
            if (invalidFile.exists()) {
                PatchLogger.warn(invalidFile.getName() + " was deleted because it was invalid.");
                deleteRecursively(invalidFile);
            }
        }
    }

    /**
     * Compares the relative paths that listResourceFiles returns, such as g/a.bin, with belongs
     * and deletes each file that is absent; folders are not compared themselves.
     */
    static void deleteUnlistedResources(Context context, Set<String> belongs){
        List<String> files = listResourceFiles(context);
        for(String fileName:files){
            if(!belongs.contains(fileName)){
                PatchLogger.debug("Delete "+fileName+ " in resource directory");
                File f = new File(getResourceDirectory(context),fileName);
                deleteRecursively(f);
            }
        }
    }

    private static void clearDirectory(File directory) {
        if (directory == null) return;
        if (!directory.exists()) return;
        if (!directory.isDirectory()) return;
        // listFiles returns null on an I/O error, so the loop is skipped in that case.
        if (directory.listFiles() == null) return;
        for (File file : directory.listFiles()) {
            deleteRecursively(file);
        }
    }

    /**
     * Moves Temp/srcFilePath/destFilePath to Resource/destFilePath, replacing a file already
     * there, then deletes what remains of the source.
     */
    static void copyToPatchDir(Context context, String srcFilePath, String destFilePath) {
        File srcFile = getTempFile(context, PatchFileManager.joinPath(srcFilePath, destFilePath));
        moveRecursively(srcFile, getResourceFile(context, destFilePath));
        deleteRecursively(srcFile);
    }

    /**
     * Drops one leading slash and checks Resource first: /a/b.png gives Resource/a/b.png if that
     * exists, else a joined streaming-assets path if the asset a/b.png opens, else null. An empty
     * path gives null.
     */
    static String resolvePath(Context context, String relativePath) {
        if (relativePath.isEmpty()) return null;
        int firstPath = relativePath.indexOf("/");
        if (firstPath == 0) {
            relativePath = relativePath.substring(1);
        }
        File resourceFile = new File(getResourceDirectory(context), relativePath);
        if (resourceFile.exists()) return resourceFile.getPath();
        return findAssetPath(context, relativePath);
    }

    static List<File> listAllFiles(File dir) {
        List<File> resultList = new ArrayList<>();
        // A null listing makes the loop below throw; the exception is printed and the files
        // gathered so far are returned.
        File[] fileList = dir.listFiles();
        try {
            for (File file : fileList) {
                if (file.isDirectory()) {
                    resultList.addAll(listAllFiles(file));
                } else {
                    resultList.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    private static List<String> listFileNames(File dir) {
        return listFilesRecursive(dir, null);
    }

    static List<String> listResourceFiles(Context context){
        return listFileNames(getResourceDirectory(context));
    }

    /**
     * Builds slash-joined paths relative to the starting folder, so Resource/g/a.bin is listed as
     * g/a.bin. Returns null when dir is missing or is not a directory.
     */
    private static List<String> listFilesRecursive(File dir, String path) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) return null;
        List<String> result = new ArrayList<>();
        for (File child : dir.listFiles()) {
            String fileName;
            if (path == null || path.length() <= 0) {
                fileName = child.getName();
            } else {
                fileName = PatchFileManager.joinPath(path, child.getName());
            }
            if (child.isDirectory()) {
                result.addAll(listFilesRecursive(child, fileName));
            } else {
                result.add(fileName);
            }
        }
        return result;
    }

    private static String findAssetPath(Context context, String relativePath) {
        if (relativePath.isEmpty()) return null;
        try {
            // Opening the asset only tests whether it exists. The stream is closed right away.
            try (InputStream assetStream = context.getAssets().open(relativePath)) {
                // Returned as a path under the configured streaming assets location, not as a file
                // that was checked on disk.
                return joinPath(NXPatcher.getConfig().getStreamingAssetsPath(), relativePath);
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Merges the new entries over the committed hashes, with new values winning on equal keys, and
     * writes the full set to Temp until commitFileHash moves it.
     */
    static boolean saveFileHash(Context context, Map<String, String> hashMap) {
        Map<String, String> oldInfo = getFileHashes(context);
        oldInfo.putAll(hashMap);
        return writeObject(oldInfo, new File(getTempDirectory(context), "patch.file.hash"));
    }

    static void commitFileHash(Context context) {
        // Moves the pending Temp hash file into Patch.
        migrateTempFile(context,"patch.file.hash");
    }

    static Map<String, String> loadFileHashes(File folder) {
        return readObject(new File(folder, "patch.file.hash"));
    }

    /**
     * Same fallback as getVersion: Patch, then Resource with a move into Patch, then an empty map,
     * so the result is never null.
     */
    static Map<String, String> getFileHashes(Context context) {
        Map<String, String> hashMap = loadFileHashes(getPatchDirectory(context));
        if(hashMap == null) {
            hashMap = loadFileHashes(getResourceDirectory(context));
            if(hashMap!=null){
                migrateResourceFile(context,"patch.file.hash");
            }else {
                hashMap = new HashMap<>();
            }
        }
        return hashMap;
    }

    /**
     * Starts from the pending Temp map, else the Patch map, else empty. With Patch {A=1, B=2} and
     * no Temp map, saving B=3 writes {A=1, B=3} to Temp.
     */
    static boolean saveVersionMap(Context context, int version, String groupName) {
        Map<String, Integer> info = readObject(new File(getTempDirectory(context), "patch.version.map"));
        if (info == null) info = readObject(new File(getPatchDirectory(context), "patch.version.map"));
        if (info == null) info = new HashMap<>();
        info.put(groupName, version);
        return writeObject(info, new File(getTempDirectory(context), "patch.version.map"));
    }

    static void commitVersionMap(Context context, Set<String> groups) {
        // Commits the given groups' Temp versions into Patch; a group still pending in Temp, whose
        // download did not finish, keeps its committed version.
        Map<String, Integer> info = readObject(new File(getTempDirectory(context), "patch.version.map"));
        Map<String, Integer> committed = readObject(new File(getPatchDirectory(context), "patch.version.map"));
        if (info != null) {
            // For example, with Temp {A=5, B=7}, Patch {A=4, C=2} and groups {A}, Temp is cut to
            // {A=5} and merged into {A=5, C=2}. That map is written to Temp and then moved into
            // Patch, and B=7 is dropped.
            info.keySet().retainAll(groups);
            if (committed != null) committed.putAll(info);
            writeObject(committed != null ? committed : info, new File(getTempDirectory(context), "patch.version.map"));
        }
        // Runs even when Temp had no map; moveRecursively then does nothing.
        migrateTempFile(context, "patch.version.map");
    }

    /**
     * Returns -1 when the folder has no readable map, and 0 when the map exists but lacks the
     * group.
     */
    private static int readPatchVersion(String groupName, File folder) {
        Map<String, Integer> info = readObject(new File(folder, "patch.version.map"));
        if (info != null) {
            if (info.containsKey(groupName)) {
                return info.get(groupName);
            }
            return 0;
        } else {
            return -1;
        }
    }

    static boolean savePatchData(Context context, PatchData patchData, boolean isTempDir) {
        return writeObject(patchData, new File((isTempDir)?getTempDirectory(context):getPatchDirectory(context),"patchData"));
    }

    static int getObbVersion(Context context) {
        // No saved value reads as version 0.
        Integer version = readObject(new File(getPatchDirectory(context), "patch.obb.version"));
        if (version == null) version = 0;
        return version;
    }

    static boolean saveObbVersion(Context context, int version) {
        return writeObject(version, new File(getPatchDirectory(context), "patch.obb.version"));
    }

    static PatchData loadPatchData(Context context,boolean isTempDir) {
        return readObject(new File((isTempDir)?getTempDirectory(context):getPatchDirectory(context),"patchData"));
    }

    /**
     * Calls saveVersionMap once for each committed group, so Temp ends up with every committed
     * version. A group that is only in Temp keeps its pending value.
     */
    static void restoreVersion(Context context) {
        Map<String, Integer> versions = readObject(new File(getPatchDirectory(context), "patch.version.map"));
        if(versions != null){
            for(String group : versions.keySet()){
                saveVersionMap(context, versions.get(group),group);
            }
        }
    }

    static long getUsableSpace(Context context) {
        return getDefaultDirectory(context).getUsableSpace();
    }

    static File getResourceDir(Context context) {
        return getResourceDirectory(context);
    }

    private static File getResourceDirectory(Context context) {
        File resourceDirectory = new File(getDefaultDirectory(context), "Resource");
        if (!resourceDirectory.exists() && !resourceDirectory.mkdirs()) return null;
        return resourceDirectory;
    }

    private static void migrateResourceFile(Context context, String filePath){
        File srcFile = getResourceFile(context, filePath);
        moveRecursively(srcFile, getPatchFile(context, filePath));
    }

    private static void migrateTempFile(Context context, String filePath){
        // Replaces any Patch copy; no Temp file means nothing happens.
        File srcFile = getTempFile(context, filePath);
        moveRecursively(srcFile, getPatchFile(context, filePath));
    }

    private static File getTempDirectory(Context context) {
        File tempDirectory = new File(getDefaultDirectory(context), "Temp");
        if (!tempDirectory.exists() && !tempDirectory.mkdirs()) return null;
        return tempDirectory;
    }

    static File getResourceFile(Context context, String filePath) {
        return filePath == null?null:new File(getResourceDirectory(context), filePath);
    }

    /**
     * A null path returns the Temp folder itself; otherwise parent folders are created so a
     * download can write straight to the file.
     */
    static File getTempFile(Context context, String filePath) {
        File file;
        if (filePath == null) {
            file = getTempDirectory(context);
        } else {
            file = new File(getTempDirectory(context), filePath);
            makeParentDir(file);
        }
        return file;
    }

    static File getPatchFile(Context context, String filePath) {
        return filePath == null?null:new File(getPatchDirectory(context), filePath);
    }

    /**
     * Merges srcFile into destDir: folders are walked, and each file is renamed into place over
     * any existing target. Source folders stay behind, empty if every rename worked, so callers
     * delete the source afterwards.
     */
    private static void moveRecursively(File srcFile, File destDir) {
        if (srcFile == null || destDir == null || !srcFile.exists()) return;
        if (srcFile.isDirectory()) {
            if (destDir.exists() || destDir.mkdirs()) {
                for (File child : srcFile.listFiles()) {
                    moveRecursively(child, new File(destDir, child.getName()));
                }
            }
        } else {
            if (!destDir.exists()) {
                makeParentDir(destDir);
            } else {
                // An existing target is removed first so renameTo can take its place.
                destDir.delete();
            }
            srcFile.renameTo(destDir);
        }
    }

    /**
     * Children go first because File.delete removes only empty directories; a failed delete is
     * logged, not thrown.
     */
    private static void deleteRecursively(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                }
            }
            if (!file.delete()) {
                PatchLogger.error("Can't delete " + file.getPath());
            }
        }
    }

    /**
     * The same set names both the groups to commit and the Temp folders to move. Hashes and
     * versions reach Patch first, then each group folder's children move, so Temp/g/x becomes
     * Resource/x.
     */
    static void commitDownloads(Context context, Set<String> files) {
        commitFileHash(context);
        commitVersionMap(context, files);
        // Despite the variable name, this is the Resource folder.
        File patchDir = getResourceDirectory(context);
        for (String file : files) {
            File patchFile = getTempFile(context, file);
            moveRecursively(patchFile, patchDir);
            // Removes the emptied group folder and anything that failed to move.
            deleteRecursively(patchFile);
        }
    }

    static void movePatchData(final Context context) {
        File tempPatchFile = new File(getTempDirectory(context), "patchData");
        if(tempPatchFile.exists()) {
            moveRecursively(tempPatchFile,
                    new File(getPatchDirectory(context), "patchData"));
        }
    }

    /**
     * Ready if a Resource or Temp copy passes, otherwise if the bundled asset passes; with
     * hashVerify false only existence is checked.
     */
    static boolean isItemReady(Context context, PatchResourceEntry patchItem, boolean hashVerify) {
        if (patchItem == null) return false;

        if (isPatchCached(context, patchItem, hashVerify)) return true;
        return isResourceValid(context, patchItem, hashVerify);
    }

    // when the bundled asset already matches, the downloaded and resource copies are removed
    static void deleteBundledResource(Context context, PatchResourceEntry patchItem) {
        // The asset's hash is always verified here.
        if (patchItem != null && isResourceValid(context, patchItem, true)) {
            deleteRecursively(getTempFile(context, joinPath(patchItem.getGroupName(), patchItem.getFileName())));
            deleteRecursively(getResourceFile(context, patchItem.getFileName()));
        }
    }

    static boolean isPatchCached(Context context, PatchResourceEntry patchItem, boolean hashVerify) {
        if (patchItem == null) return false;
        // check the file in the resource directory
        File cachedPatchFile = new File(getResourceDirectory(context), patchItem.getFileName());
        if (cachedPatchFile.exists()) {
            // The Resource copy is found by file name alone, without the group, matching how
            // commitDownloads lays files out.
            if (!hashVerify || patchItem.getHash().equalsIgnoreCase(computeFileMd5(cachedPatchFile))) {
                return true;
            }
        }

        // check the downloaded file in the temp directory
        String patchFileName = joinPath(patchItem.getGroupName(), patchItem.getFileName());
        // joinPath gives null when the group or file name is empty.
        if(patchFileName!=null) {
            File patchFile = getTempFile(context, patchFileName);
            return patchFile.exists() && (!hashVerify || patchItem.getHash().equalsIgnoreCase(computeFileMd5(patchFile)));
        }
        return false;
    }

    // checks only the downloaded file in the temp directory
    static boolean isTempFileValid(Context context, PatchResourceEntry patchItem, boolean hashVerify) {
        if (patchItem == null) return false;
        String patchFileName = joinPath(patchItem.getGroupName(), patchItem.getFileName());
        if (patchFileName == null) return false;
        File patchFile = getTempFile(context, patchFileName);
        return patchFile.exists() && (!hashVerify || patchItem.getHash().equalsIgnoreCase(computeFileMd5(patchFile)));
    }

    static long getCachedFileSize(Context context, String patchFileCode, String patchFileName) {
        File patchFile = getTempFile(context, joinPath(patchFileCode, patchFileName));
        // Size of whatever is in Temp for this group and file, or 0 when there is nothing.
        return patchFile.exists() ? patchFile.length() : 0;
    }

    static boolean isResourceValid(Context context, PatchResourceEntry patchResource, boolean hashVerify) {
        if (patchResource == null) return false;
        if (findAssetPath(context,patchResource.getFileName()) != null) {
            if (!hashVerify) return true;
            try {
                // Opens the asset a second time to hash it; any exception, such as a null hash,
                // counts as a mismatch.
                if (patchResource.getHash().equalsIgnoreCase(computeMd5(context.getAssets().open(patchResource.getFileName()), patchResource.getFileName()))) {
                    return true;
                }
            }catch (Exception ignored) {}
        }
        return false;
    }

    // util
    private static String computeFileMd5(File file) {
        try {
            InputStream fis = new FileInputStream(file);
            // A missing file fails here and returns null, which equalsIgnoreCase never matches.
            return computeMd5(fis, file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins with one slash at the seam by trimming one trailing and one leading slash, so ("g/",
     * "/a.bin") gives g/a.bin. Either part empty gives null.
     */
    static String joinPath(String path1, String path2) {
        if (path1.isEmpty() || path2.isEmpty()) return null;
        String newPath = path1;
        int lastPath = path1.lastIndexOf("/");
        if (lastPath == path1.length() - 1) {
            newPath = path1.substring(0, path1.length() - 1);
        }
        newPath += "/";
        int firstPath = path2.indexOf("/");
        if (firstPath == 0) {
            path2 = path2.substring(1);
        }
        newPath += path2;
        return newPath;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // A negative byte is formatted as its unsigned value, so each byte gives exactly two
            // digits: -1 gives ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static <T> T readObject(File file) {
        T object = null;
        try {
            if (file != null && file.exists()) {
                // The streams are closed after reading. A corrupt file or a class change returns
                // null instead of throwing.
                try (FileInputStream fis = new FileInputStream(file);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {
                    // The cast is unchecked, so a wrong type surfaces only where the caller uses
                    // the result.
                    object = (T) ois.readObject();
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return object;
    }

    private static <T> boolean writeObject(T object, File file) {
        // A null object or file is refused with false before anything is opened.
        if (object == null || file == null ) return false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.flush();
            oos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
