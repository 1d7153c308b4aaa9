/*
 * Extends the image loader's downloader so that URIs with no built-in scheme are treated as
 * contact IDs and answered with that contact's photo.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class ContactPhotoLoader extends BaseImageDownloader {

    Context context;

    public ContactPhotoLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected InputStream getStreamFromOtherSource(String data, Object extra) throws IOException {
        // data becomes the last path segment of the contacts URI, so a value of 42 addresses
        // contact 42.
        Uri uri = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_URI,
                String.valueOf(data));

        // The stream is null when the contact has no photo, and it is returned as is.
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(), uri);

        return input;
    }
}
