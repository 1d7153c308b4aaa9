package com.dropbox.core.v2;

import com.dropbox.core.v2.files.DbxUserFilesRequests;

/** Stand-in for the Dropbox core SDK's client base: its files() namespace works on a local folder. */
public class DbxClientV2Base {
    private final DbxUserFilesRequests files;

    protected DbxClientV2Base(DbxUserFilesRequests files) {
        this.files = files;
    }

    public DbxUserFilesRequests files() {
        return files;
    }
}
