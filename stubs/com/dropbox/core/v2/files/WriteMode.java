package com.dropbox.core.v2.files;

/** Stand-in for the Dropbox core SDK's upload write modes. */
public enum WriteMode {
    ADD,
    OVERWRITE
}
