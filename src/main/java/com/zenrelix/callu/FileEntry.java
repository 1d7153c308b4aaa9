/*
 * Plain holder pairing a file path with an integer size.
 */
package com.zenrelix.callu;

public class FileEntry {
    String path;
    int size;    
}
