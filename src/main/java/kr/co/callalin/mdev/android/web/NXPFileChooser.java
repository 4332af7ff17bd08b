/*
 * Lets a user pick an image from the gallery or take a photo, and hands the result back as a URI
 * string. show first requests camera and storage-write permissions. Only when every one is granted
 * does it build a chooser that pairs a gallery pick intent with a camera capture intent aimed at a
 * new file under the external Upload/Photo directory. The result arrives through a callback
 * registered with NPActivityResultManager under REQUEST_FILECHOOSER_EX before the chooser starts.
 * The listener gets the picked URI, the camera file URI, or null on denial, cancel or a finishing
 * activity.
 */
package kr.co.callalin.mdev.android.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.io.File;
import java.util.Date;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPFileChooser {
    private static final String UPLOAD_FILE_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator + "Upload";
    private static final String PHOTH_FILE_DIRECTORY = UPLOAD_FILE_DIRECTORY + File.separator + "Photo" ;

    /**
     * Ties the chooser launch to its registered result callback; both must use this same value.
     */
    private static final int REQUEST_FILECHOOSER_EX = 10011;

    public static void show(@NonNull final Activity activity,
                            @Nullable String requestPermissionTitle,
                            final NXPFileChooserListener fileChooserListener) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        NXPRequestPermissionInfo permissionInfo = new NXPRequestPermissionInfo.Builder()
                .setTitle(requestPermissionTitle)
                .addPermission(Manifest.permission.CAMERA, 0, localeManager.getString(R.string.npres_runtime_permission_group_camera_description_2))
                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, localeManager.getString(R.string.npres_runtime_permission_group_read_storage_description_2))
                .build();
        NXRuntimePermissionManager.getInstance().requestPermissionsInternal(activity, permissionInfo, 10004, new NXRuntimePermissionListener() {
            @Override
            public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                // A finishing activity cannot start the chooser, so the listener is told null at
                // once.
                if (activity.isFinishing()) {
                    if (fileChooserListener != null) {
                        fileChooserListener.onReceiveResult(null);
                    }
                    return;
                }

                if (grantResults != null && grantResults.length > 0) {
                    if (NXRuntimePermissionManager.isGrantsAllPermission(grantResults)) { // 권한 허용됨

                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Stays null unless a photo file is prepared; it later becomes the
                        // fallback result when the camera app returns no data URI.
                        String cameraPhotoPath = null;

                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = createPhotoFile();
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // Gives a file URI string ending in
                                // Upload/Photo/photo_<millis>.jpg; EXTRA_OUTPUT asks the camera
                                // app to write the image there.
                                Uri photoUri = Uri.fromFile(photoFile);
                                cameraPhotoPath = photoUri.toString();
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            } else {
                                // Without a target file the camera option is dropped from the
                                // chooser rather than offered without an output location.
                                takePictureIntent = null;
                            }
                        }

                        // Image-only gallery pick as the chooser's main intent; the camera intent,
                        // if any, is offered alongside it through EXTRA_INITIAL_INTENTS.
                        Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK);
                        contentSelectionIntent.setType("image/*");

                        Intent[] intentArray;
                        if (takePictureIntent != null) {
                            intentArray = new Intent[]{takePictureIntent};
                        } else {
                            intentArray = new Intent[0];
                        }

                        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                        // Registered before launching so the callback is already in place when the
                        // result for REQUEST_FILECHOOSER_EX comes back.
                        registerActivityResultCallback(cameraPhotoPath, fileChooserListener);
                        activity.startActivityForResult(chooserIntent, REQUEST_FILECHOOSER_EX);
                        return;
                    }

                    // Reached when some permission was denied; the chooser is not shown.
                    if (fileChooserListener != null) {
                        fileChooserListener.onReceiveResult(null);
                    }
                } else {
                    // Null or empty grant results also end with null.
                    if (fileChooserListener != null) {
                        fileChooserListener.onReceiveResult(null);
                    }
                }
            }
        });

    }

    @Nullable
    private static File createPhotoFile() {
        File photoFile = null;
        try {
            File photoFileDir = new File(PHOTH_FILE_DIRECTORY);
            // Returns null when the directory is missing and cannot be created.
            if (!photoFileDir.exists() && !photoFileDir.mkdirs()) { //디렉토리가 존재하지 않아 만들경우.
                return photoFile;
            }

            // Only names the file; nothing is written to disk here, since the camera app creates
            // it. The epoch-millisecond timestamp keeps names distinct between calls made at
            // different times.
            String filename = "photo_" + (new Date()).getTime() + ".jpg";
            photoFile = new File(photoFileDir, filename);
        } catch (Exception e) {
            ToyLog.d("Exception while creating photo file : " + e.getMessage());
            e.printStackTrace();
        }

        return photoFile;
    }

    private static void registerActivityResultCallback(final String cameraPhotoPath,
                                                       final NXPFileChooserListener fileChooserListener) {

        // Any non-OK result, such as a cancel, gives null. Otherwise a URI from the returned
        // intent wins, and the camera file URI is used only when no data URI came back. That
        // camera URI may itself be null if no photo file was prepared.
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQUEST_FILECHOOSER_EX, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (fileChooserListener != null) {
                    if (resultCode != Activity.RESULT_OK) {
                        fileChooserListener.onReceiveResult(null);
                        return;
                    }

                    String result = null;

                    // Use "cameraPhotoPath" as Camera Capture App didn't set Content Data(data == null or data.getData() = null)
                    if (data != null && data.getData() != null) {
                        result = data.getDataString();
                    } else {
                        result = cameraPhotoPath;
                    }
                    fileChooserListener.onReceiveResult(result);
                }
            }
        });
    }

}
