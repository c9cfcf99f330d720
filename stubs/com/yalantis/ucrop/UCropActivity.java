// Stand-in for uCrop's crop screen (not served here). It shows nothing: it decodes the source
// uri, cuts the centre to the requested aspect ratio, scales it down to fit the largest result
// size, writes it to the destination uri (PNG for a .png name, JPEG otherwise) and finishes with
// RESULT_OK and the destination in UCrop.EXTRA_OUTPUT_URI, or UCrop.RESULT_ERROR and the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(source, destination,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            // This screen never ends with RESULT_CANCELED, which uCrop's screen returns when the
            // user backs out.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    /**
     * A ratio or size of 0 leaves that step out: the whole image is kept, or its size is kept.
     */
    private void crop(Uri source, Uri destination, float ratioX, float ratioY, int maxWidth,
                      int maxHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot decode " + source);
        }

        // The centre cut, in source pixels.
        int cutWidth = bounds.outWidth;
        int cutHeight = bounds.outHeight;
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if ((float) cutWidth / cutHeight > ratio) {
                cutWidth = Math.max(1, Math.round(cutHeight * ratio));
            } else {
                cutHeight = Math.max(1, Math.round(cutWidth / ratio));
            }
        }

        // The result size: the cut scaled down, never up, to fit the largest size.
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) maxWidth / cutWidth, (float) maxHeight / cutHeight));
        }
        int outWidth = Math.max(1, Math.round(cutWidth * scale));
        int outHeight = Math.max(1, Math.round(cutHeight * scale));

        // Decode at the smallest power-of-two sampling that still gives the result size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (cutWidth / (options.inSampleSize * 2) >= outWidth
                && cutHeight / (options.inSampleSize * 2) >= outHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Cannot decode " + source);
        }

        int sampledCutWidth = Math.min(decoded.getWidth(), Math.max(1, cutWidth / options.inSampleSize));
        int sampledCutHeight = Math.min(decoded.getHeight(), Math.max(1, cutHeight / options.inSampleSize));
        Bitmap cut = Bitmap.createBitmap(decoded,
                (decoded.getWidth() - sampledCutWidth) / 2,
                (decoded.getHeight() - sampledCutHeight) / 2,
                sampledCutWidth, sampledCutHeight);
        Bitmap result = Bitmap.createScaledBitmap(cut, outWidth, outHeight, true);

        String path = destination.getPath();
        // uCrop takes the format from its options and uses JPEG unless told otherwise; this stub
        // goes by the file name instead.
        boolean png = path != null && path.toLowerCase().endsWith(".png");
        // A file uri is written straight to its file, as ContentResolver reads one.
        try (OutputStream out = ContentResolver.SCHEME_FILE.equals(destination.getScheme())
                ? new FileOutputStream(destination.getPath())
                : getContentResolver().openOutputStream(destination)) {
            if (out == null || !result.compress(png ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + destination);
            }
        }
    }
}
