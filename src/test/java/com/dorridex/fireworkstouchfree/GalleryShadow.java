package com.dorridex.fireworkstouchfree;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Android's getBitmap for a picked image, where Robolectric hands out a stub bitmap: the stream of
 * the URI (a file: URI is read from its file, as Android's ContentResolver does) decoded.
 */
@Implements(MediaStore.Images.Media.class)
public class GalleryShadow {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream in = "file".equals(url.getScheme()) ? new FileInputStream(url.getPath())
                : cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
