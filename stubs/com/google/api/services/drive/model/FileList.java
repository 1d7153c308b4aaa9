package com.google.api.services.drive.model;

import java.util.List;

/** Stand-in for the Drive v3 file list result. */
public class FileList {
    private final List<File> files;

    public FileList(List<File> files) {
        this.files = files;
    }

    public List<File> getFiles() {
        return files;
    }
}
