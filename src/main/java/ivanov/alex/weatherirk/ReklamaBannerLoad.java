/*
 * Fetches one image over HTTP on a background thread and, back on the main thread, places it into
 * the ImageView fixed at construction. The URL first passes through WGetJsonFromUrl.serverUrl, so
 * the weatherirk.server setting sends the banner fetch to the same host as the data fetch. A null
 * result from doInBackground is the only failure signal that onPostExecute checks.
 */
package ivanov.alex.weatherirk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the own banner's image in the background and sets it on the banner's view. A failed
 * download is logged and leaves the view as it is.
 */
public class ReklamaBannerLoad extends AsyncTask<Void, Void, Bitmap> {

    private final String urlimg;
    private final ImageView ivmybanner;

    public ReklamaBannerLoad(String urlimg, ImageView ivmybanner) {
        this.urlimg = urlimg;
        this.ivmybanner = ivmybanner;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(WGetJsonFromUrl.serverUrl(urlimg)).openConnection();
            try {
                // decodeStream also returns null for bytes it cannot decode, so such an image
                // counts as a failed download too.
                return BitmapFactory.decodeStream(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("ReklamaBannerLoad", "download failed: " + urlimg, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            ivmybanner.setImageBitmap(bitmap);
        }
    }
}
