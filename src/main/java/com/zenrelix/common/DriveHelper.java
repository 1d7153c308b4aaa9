package com.zenrelix.common;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpResponseException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the Drive REST calls of GoogleDriveService on one background thread and hands each result
 * back as a Task. A null parentId means the Drive root.
 */
public class DriveHelper {

    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive drive;

    public DriveHelper(Drive drive) {
        this.drive = drive;
    }

    /**
     * The id of the first folder with this name under the parent, or null when there is none.
     */
    public Task<String> findFolder(final String name, final String parentId) {
        return Tasks.call(executor, () -> {
            String query = "mimeType = '" + FOLDER_MIME_TYPE + "' and trashed = false"
                    + " and name = '" + name.replace("'", "\\'") + "'"
                    + " and '" + (parentId == null ? "root" : parentId) + "' in parents";
            FileList result = drive.files().list()
                    .setQ(query)
                    .setSpaces("drive")
                    .setFields("files(id, name)")
                    .execute();
            if (result.getFiles() == null || result.getFiles().isEmpty()) {
                return null;
            }
            return result.getFiles().get(0).getId();
        });
    }

    /**
     * Creates a folder under the parent and gives its id.
     */
    public Task<String> createFolder(final String name, final String parentId) {
        return Tasks.call(executor, () -> {
            File metadata = new File()
                    .setName(name)
                    .setMimeType(FOLDER_MIME_TYPE)
                    .setParents(Collections.singletonList(parentId == null ? "root" : parentId));
            File folder = drive.files().create(metadata).setFields("id").execute();
            if (folder == null) {
                throw new IOException("Null result when creating folder " + name);
            }
            return folder.getId();
        });
    }

    /**
     * Uploads the local file into the folder. Gives "CREATE_FILE_SUCCESS" once Drive returns the
     * new file, or "CREATE_FILE_RETRY" when the request failed on the way (network or server), so
     * the caller tries the same file again. A local file that is gone fails the task, as does a
     * request that Drive refuses for good (authorization, missing folder, permission).
     */
    public Task<String> uploadFile(Context context, final String fileName, final String fullPath,
                                   final String folderId, GoogleAccountCredential credential) {
        return Tasks.call(executor, () -> {
            java.io.File localFile = new java.io.File(fullPath);
            if (!localFile.isFile()) {
                throw new FileNotFoundException(fullPath);
            }
            File metadata = new File()
                    .setName(fileName)
                    .setParents(Collections.singletonList(folderId));
            FileContent content = new FileContent(mimeType(fileName), localFile);
            try {
                File created = drive.files().create(metadata, content).setFields("id").execute();
                return created != null && created.getId() != null ? "CREATE_FILE_SUCCESS" : "CREATE_FILE_RETRY";
            } catch (GoogleAuthIOException e) {
                throw e;
            } catch (HttpResponseException e) {
                int code = e.getStatusCode();
                if (code >= 400 && code < 500 && code != 408 && code != 429) {
                    throw e;
                }
                return "CREATE_FILE_RETRY";
            } catch (IOException e) {
                return "CREATE_FILE_RETRY";
            }
        });
    }

    private static String mimeType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".wav")) {
            return "audio/wav";
        }
        return "application/octet-stream";
    }
}
