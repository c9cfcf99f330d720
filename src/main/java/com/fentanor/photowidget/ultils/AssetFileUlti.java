/*
 * Turns stored photo bytes into upright bitmaps and copies picked content into the app's cache so
 * it can be read from a real path. getPathFromInputStreamUri chains the file helpers: it takes a
 * name from the provider or the uri, picks a free file in cache/documents, copies the stream there
 * and returns the path only if the file now exists. getBitmap and getOrientationCode go together:
 * the code read from a file's EXIF tag is what later rotates its decoded bytes.
 */
package com.fentanor.photowidget.ultils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoding of stored photos and the file lookups PhotosActivity needs for picked images.
 */
public class AssetFileUlti {

    /**
     * Decodes the bytes and turns the image upright by its EXIF orientation code. Null when the
     * bytes cannot be decoded.
     */
    public static Bitmap getBitmap(byte[] bytes, int orientCode) {
        // Null bytes throw here, so callers such as OtherUtils check for them first.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null)
            return null;
        int degrees;
        // Only the three plain rotations are handled; flipped or transposed codes, like NORMAL,
        // return the bitmap unrotated.
        if (orientCode == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientCode == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientCode == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        } else {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps the sides, so 400x300 becomes 300x400; filter true smooths
        // the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The EXIF orientation of the file; ORIENTATION_NORMAL when there is no file or no tag.
     */
    public static int getOrientationCode(String path) {
        if (path == null)
            return ExifInterface.ORIENTATION_NORMAL;
        try {
            // ExifInterface throws IOException when the file cannot be opened or read, and that is
            // taken as no rotation.
            ExifInterface exif = new ExifInterface(path);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * The display name of the content, or null when the provider gives none.
     */
    public static String getFilePath(Context context, Uri uri) {
        String[] projection = {OpenableColumns.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // A null cursor from a provider that cannot be queried, or an empty one, gives null;
            // the try block closes the cursor either way.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            }
        }
        return null;
    }

    /**
     * The file path in the DATA column of the matching row, or null.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // selection and selectionArgs go straight to the content resolver, so the caller chooses
        // which row's DATA is read.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }

    /**
     * The display name, or the last segment of the uri when the provider gives none.
     */
    public static String getFileName(Context context, Uri uri) {
        String name = getFilePath(context, uri);
        if (name == null)
            name = uri.getLastPathSegment();
        return name;
    }

    public static File getDocumentCacheDir(Context context) {
        // Created on first use inside the app's cache directory.
        File dir = new File(context.getCacheDir(), "documents");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * A file of this name in the directory, or "name(1).ext", "name(2).ext"... when it is taken.
     * Null when there is no name.
     */
    public static File generateFileName(String name, File directory) {
        if (name == null)
            return null;
        File file = new File(directory, name);
        if (file.exists()) {
            String base = name;
            String extension = "";
            // The extension is split at the last dot: if photo.jpg is taken the result is
            // photo(1).jpg, then photo(2).jpg. A name with no dot or only a leading one, like
            // .nomedia, gets the number at its end.
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                base = name.substring(0, dot);
                extension = name.substring(dot);
            }
            int index = 0;
            // Counting starts at 1 and stops at the first free name.
            while (file.exists()) {
                index++;
                file = new File(directory, base + "(" + index + ")" + extension);
            }
        }
        return file;
    }

    /**
     * Copies the content of the uri into destinationPath.
     */
    public static void saveFileFromUri(Context context, Uri uri, String destinationPath) {
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(destinationPath)) {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the content of the uri to a file in the document cache and returns its path, or null
     * when it cannot be read.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri) {
        File file = generateFileName(getFileName(context, uri), getDocumentCacheDir(context));
        if (file == null)
            return null;
        saveFileFromUri(context, uri, file.getAbsolutePath());
        // The file's existence is checked because saveFileFromUri does not report its errors.
        return file.exists() ? file.getAbsolutePath() : null;
    }
}
