package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

import java.io.File;

/**
 * Stand-in for the Dropbox core SDK's DbxClientV2 (the Dropbox servers can't be reached here).
 * The account's "remote" files are kept under java.io.tmpdir/dropbox-remote/&lt;access token&gt;
 * (the app's cache folder on Android), so uploads, moves and deletes work on real bytes.
 */
public class DbxClientV2 extends DbxClientV2Base {

    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        super(new DbxUserFilesRequests(accessToken, remoteRoot(accessToken)));
        if (accessToken == null) {
            throw new IllegalArgumentException("'accessToken' should not be null");
        }
    }

    /** The local folder that holds the remote files of the account with this token. */
    public static File remoteRoot(String accessToken) {
        return new File(new File(System.getProperty("java.io.tmpdir"), "dropbox-remote"),
                String.valueOf(accessToken).replaceAll("[^A-Za-z0-9._-]", "_"));
    }
}
