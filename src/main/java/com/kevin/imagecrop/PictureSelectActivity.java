/*
 * Lets the user get a picture from the gallery or the camera, then turns it into a 300-pixel
 * square JPEG and passes it to getCropperImage, which subclasses override. pickFromGallery and
 * takePhoto only launch the other app. The picture arrives later in onActivityResult, which sends
 * the picture's uri to crop. takePhoto must run before a camera result arrives, because it records
 * the photo's uri in photoParams and the camera result is read from there. crop calls
 * getCropperImage once for each result it handles, and passes null for whatever it could not
 * produce.
 */
package com.kevin.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the gallery or the camera, crops it to a square of CROP_SIZE pixels around
 * its centre, and hands the result to getCropperImage.
 */
public class PictureSelectActivity extends Activity {
    private static final int REQUEST_GALLERY = 3021;
    private static final int REQUEST_CAMERA = 3022;
    private static final int CROP_SIZE = 300;
    /**
     * Set only by takePhoto; while it is null, a camera result is ignored.
     */
    private TakePhotoParams photoParams;

    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void takePhoto() {
        // The timestamp in the name gives every capture its own file in the app's external
        // pictures folder.
        File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".fileprovider", so getUriForFile works only if a
        // provider is registered under exactly that authority and covers this folder.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        photoParams = new TakePhotoParams(uri, photo.getPath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without this grant the camera app could not write the photo into the content uri passed
        // as EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancelled or failed pick, getCropperImage is not called at all.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A gallery result carries its uri in the intent. A camera result does not, because the
        // photo was written to the EXTRA_OUTPUT uri, so the uri saved by takePhoto is used
        // instead.
        if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            crop(data.getData());
        } else if (requestCode == REQUEST_CAMERA && photoParams != null) {
            crop(photoParams.uri);
        }
    }

    private void crop(Uri source) {
        Bitmap picture;
        // The stream is closed either way. An unreadable source gives null, both through an
        // IOException and through decodeStream returning null for data it cannot decode.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            picture = null;
        }
        // The caller still hears about the failure, with both arguments null.
        if (picture == null) {
            getCropperImage(null, null);
            return;
        }
        int side = Math.min(picture.getWidth(), picture.getHeight());
        // The square's side is the shorter edge, centred on the longer one. For a 400×300 picture,
        // side is 300 and the square starts at x = (400-300)/2 = 50, y = 0.
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        // Always 300×300 with filtering, so a picture whose shorter edge is under 300 pixels is
        // scaled up.
        Bitmap cropped = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
        File file = new File(getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write still delivers the cropped bitmap, but with no file uri.
            getCropperImage(cropped, null);
            return;
        }
        getCropperImage(cropped, Uri.fromFile(file));
    }

    /**
     * The cropped picture and the file it was saved to; either may be null.
     */
    protected void getCropperImage(Bitmap bitmap, Uri resultUri) {
    }
}
