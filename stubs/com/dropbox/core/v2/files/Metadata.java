package com.dropbox.core.v2.files;

/** Stand-in for the Dropbox core SDK's file/folder metadata. */
public class Metadata {
    protected final String name;
    protected final String pathDisplay;

    public Metadata(String name, String pathDisplay) {
        this.name = name;
        this.pathDisplay = pathDisplay;
    }

    public String getName() {
        return name;
    }
}
