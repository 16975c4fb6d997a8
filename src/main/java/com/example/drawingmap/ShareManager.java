/*
 * Takes a snapshot of a GoogleMap and saves it, chosen by saveMode, as a private thumbnail
 * "<id>.jpeg", as a full image in the public Pictures/MyMaps folder, or both. loadImageInternal
 * reads the thumbnail back by the same id. The snapshot arrives asynchronously, so saving finishes
 * after screenShotMap has returned.
 */
package com.example.drawingmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ShareManager {

    private static final String DIR_NAME = "/MyMaps";
    /**
     * saveMode values for screenShotMap; any other value saves nothing, though mapImage is still
     * stored.
     */
    public static final int EXTERNAL_AND_INTERNAL_MODE = 2;
    public static final int INTERNAL_MODE = 1;
    public static final int EXTERNAL_MODE = 0;

    private Context context;
    private Bitmap mapImage;

    public ShareManager(Context cont){
        context = cont;
    }

    public void screenShotMap(GoogleMap googleMap, final int saveMode, final long id){
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                mapImage = bitmap;
                Log.i("ImageCapture", "Captured");
                if(saveMode == EXTERNAL_MODE)
                    saveImageExternal(bitmap);
                else if(saveMode == INTERNAL_MODE) {
                    saveImageInternal(bitmap, id);
                } else if(saveMode == EXTERNAL_AND_INTERNAL_MODE){
                    saveImageExternal(bitmap);
                    saveImageInternal(bitmap, id);
                }
            }
        });
    }

    /**
     * Returns null when the file is missing or cannot be decoded; the id must match the one given
     * to screenShotMap.
     */
    public Bitmap loadImageInternal(long id){
        Log.i("LOADING_IMAGE", String.valueOf(id));
        Bitmap bitmap = null;
        String fileName = id +".jpeg";
        try(FileInputStream fis = context.openFileInput(fileName)){
            bitmap = BitmapFactory.decodeStream(fis);
        }
        catch (Exception e){
            Log.e("LOAD_IMAGE", e.toString());
        }
        return bitmap;
    }

    private void saveImageInternal(Bitmap bitmap, long id){
        if (bitmap == null) {
            Log.e("ImageSave", "mapImage is empty");
            return;
        }
        try (FileOutputStream fos = context.openFileOutput(id + ".jpeg", Context.MODE_PRIVATE)) {
            // Crops a 200×200 square whose left edge is 100 px left of the centre and whose top is
            // 100 px below it, e.g. x 440–640, y 1060–1260 on a 1080×1920 snapshot. A smaller
            // snapshot throws here, and the exception is logged.
            bitmap = Bitmap.createBitmap(bitmap,bitmap.getWidth()/2-100,bitmap.getHeight()/2+100,200,200);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            Log.i("SAVE_IMAGE", "SAVED");
            Log.i("SAVE_IMAGE", String.valueOf(id));
        } catch (Exception e) {
            Log.e("SAVE_IMAGE", e.toString());
        }
    }

    public boolean isExternalStorageWritable(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void saveImageExternal(Bitmap bitmap){
        if (bitmap == null) {
            Log.e("ImageSave", "mapImage is empty");
            return;
        }
        // The context is cast to Activity, so external saving needs an Activity context.
        MyPermissions permissions = new MyPermissions(context, ((Activity)context));
        // Without the grant, it requests permission and returns without saving; the user has to
        // save again after granting.
        if(!permissions.haveWritePerm()){
            permissions.getWriteStoragePermissions();
            Toast.makeText(context, R.string.permission_warning, Toast.LENGTH_SHORT).show();
            return;
        }
        if(!isExternalStorageWritable()) {
            Toast.makeText(context, R.string.permission_warning, Toast.LENGTH_SHORT).show();
            return;
        }

        // Drops the bottom 80 px of the snapshot.
        bitmap = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), (bitmap.getHeight()-80));

        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + DIR_NAME );
        if( !directory.exists() )
            directory.mkdirs();

        try {
            // Naming by the current time makes each save a new file instead of replacing an old
            // one.
            File mapImageFile = new File(directory, System.currentTimeMillis() + ".jpg");
            OutputStream fileOutputStream = new FileOutputStream(mapImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            // Registers the file with the media scanner so gallery apps can list it.
            MediaScannerConnection.scanFile(context, new String[]{mapImageFile.toString()}, new String[]{"image/jpeg"}, null);
            Log.i("ImageSave", "Successful");
        } catch (Exception e) {
            Log.e("ImageSave", String.valueOf(e));
        }
    }
}
