/*
 * doInBackground opens a connection to the SDK's base URL followed by PATH, sends the culture as
 * Accept-Language, and parses the JSON body into a list with Gson. A non-200 status or any
 * exception gives null, and the connection is disconnected in every case.
 */
package net.lantavel.utils.tasks;

import android.os.AsyncTask;
import android.sdk.iclarity.co.uk.sdk.IClarityAppSettings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.lantavel.model.Category;

/**
 * Loads the video categories of the channel in the given culture (the only parameter) from the
 * loyalty server the SDK is set up with. Gives null when they cannot be loaded.
 */
public class CategoryLoaderTask extends AsyncTask<String, Void, List<Category>> {
    private static final String TAG = "CategoryLoaderTask";
    private static final String PATH = "/api/videoCategories";

    @Override
    protected List<Category> doInBackground(String... cultureNames) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(IClarityAppSettings.getInstance().getBaseUrl() + PATH).openConnection();
            // With no culture, or a null one, no Accept-Language header is sent and the server's
            // default language applies.
            if (cultureNames.length > 0 && cultureNames[0] != null) {
                connection.setRequestProperty("Accept-Language", cultureNames[0]);
            }
            // Any status other than 200 returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                // The TypeToken keeps the generic type, so Gson builds a List of Category; an
                // empty body gives null.
                return new Gson().fromJson(reader, new TypeToken<List<Category>>() {}.getType());
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // Network, I/O and parse failures all end here, are logged, and turn into null.
            Log.e(TAG, "Categories not loaded: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
