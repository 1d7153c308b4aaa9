package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the Dropbox core SDK's upload builder: the upload writes into the local "remote" folder. */
public class UploadBuilder {
    private final DbxUserFilesRequests files;
    private final String path;
    private WriteMode mode = WriteMode.ADD;

    UploadBuilder(DbxUserFilesRequests files, String path) {
        this.files = files;
        this.path = path;
    }

    public UploadBuilder withMode(WriteMode mode) {
        this.mode = mode;
        return this;
    }

    public Metadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        return files.upload(path, mode, in);
    }
}
