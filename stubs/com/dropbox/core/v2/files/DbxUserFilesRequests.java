/*
 * Maps each files request to a file below the given root, the path minus its leading slash, and
 * deletes, moves or writes it there, where the real SDK sends the request to the Dropbox servers.
 */
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Dropbox core SDK's files namespace. Paths are checked as the SDK checks them
 * (they must start with "/"); the files live under the client's local "remote" folder.
 */
public class DbxUserFilesRequests {
    private final String accessToken;
    private final File root;

    public DbxUserFilesRequests(String accessToken, File root) {
        this.accessToken = accessToken;
        this.root = root;
    }

    public UploadBuilder uploadBuilder(String path) {
        checkPath(path);
        return new UploadBuilder(this, path);
    }

    public Metadata delete(String path) throws DbxException {
        checkPath(path);
        File target = remote(path);
        if (!target.exists()) {
            throw new DbxException("path_lookup/not_found/: " + path);
        }
        if (!deleteTree(target)) {
            throw new DbxException("too_many_write_operations: " + path);
        }
        return new Metadata(target.getName(), path);
    }

    public Metadata move(String fromPath, String toPath) throws DbxException {
        checkPath(fromPath);
        checkPath(toPath);
        File from = remote(fromPath);
        File to = remote(toPath);
        if (!from.exists()) {
            throw new DbxException("from_lookup/not_found/: " + fromPath);
        }
        if (to.exists()) {
            throw new DbxException("to/conflict/: " + toPath);
        }
        to.getParentFile().mkdirs();
        // Any failed rename gives this one error, whereas the server names the actual cause.
        if (!from.renameTo(to)) {
            throw new DbxException("cant_move_folder_into_itself: " + toPath);
        }
        return new Metadata(to.getName(), toPath);
    }

    Metadata upload(String path, WriteMode mode, InputStream in) throws DbxException, IOException {
        File target = remote(path);
        if (target.exists() && mode != WriteMode.OVERWRITE) {
            throw new DbxException("path/conflict/file/: " + path);
        }
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can't write " + path);
        }
        // As in the SDK, the caller closes the stream it hands in.
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return new Metadata(target.getName(), path);
    }

    private File remote(String path) throws InvalidAccessTokenException {
        // The server refuses requests that carry no token.
        if (accessToken.isEmpty()) {
            throw new InvalidAccessTokenException("invalid_access_token");
        }
        return new File(root, path.substring(1));
    }

    private static void checkPath(String path) {
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("String 'path' does not match pattern");
        }
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }
}
