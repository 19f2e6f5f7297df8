/*
 * Loads a bitmap off the UI thread and shows it in an ImageView: doInBackground checks the shared
 * map by URL, downloads and decodes on a miss and stores the result, and onPostExecute sets it on
 * the view.
 */
package app.challenge.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import app.StringDecoder;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
    public ImageView imageView;
    public Map<String, Bitmap> cache;

    public BitmapLoadTask(ImageView imageView, Map<String, Bitmap> cache) {
        this.imageView = imageView;
        this.cache = cache;
    }

    @Override
    public Bitmap doInBackground(String... urls) {
        Bitmap result = null;
        final String key = urls[0];
        if (cache == null) {
            cache = new HashMap<String, Bitmap>();
        }
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        try {
            URL url = new URL(key);
            result = BitmapFactory.decodeStream(url.openStream());
            // A null from decodeStream is stored too, and containsKey then matches it, so that URL
            // is never fetched again.
            cache.put(key, result);
        } catch (Exception e) {
            AppLog.logger.writeError(StringDecoder.decode(-83, "") + key + StringDecoder.decode(4, "") + e.getMessage());
        }
        return result;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        imageView.setImageBitmap(result);
    }
}
