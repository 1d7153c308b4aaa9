/*
 * Lets the image loader fetch contact photos. Any URI the base downloader passes to this hook is
 * treated as a contact ID, appended to the Contacts content URI and opened as a photo stream.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class CustomImageDownloader extends BaseImageDownloader {

    Context m_context;
    public CustomImageDownloader(Context context) {
        super(context);
        m_context = context;
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        //uri is the contact id number

        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(imageUri));
        // The platform call returns null when the contact has no photo.
        return ContactsContract.Contacts.openContactPhotoInputStream(m_context.getContentResolver(), contactUri);
    }
}
