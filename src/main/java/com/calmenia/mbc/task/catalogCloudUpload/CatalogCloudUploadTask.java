/*
 * Uploads a catalog's Excel file and then its zip file in the background, each in its own
 * multipart HTTPS POST, and then registers the catalog with a GET request built from string
 * resources and the upload results. The status field starts PENDING, becomes UPLOADING when
 * doInBackground begins, and becomes FINISHED in onPostExecute or onCancelled. CatalogCloudUpload
 * reads that status to decide whether a new task may start. An outside observer, set through
 * setCatalogCloudUploadObservable, hears about the start and the final result. cancelConnection
 * disconnects whichever connection is open, so a blocked write or read can end early.
 */
package com.calmenia.mbc.task.catalogCloudUpload;

import android.content.Context;
import android.os.AsyncTask;

import com.calmenia.mbc.R;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * The result is true once the catalog record call is reached, and false on cancellation or when a
 * file upload throws or is refused by the server.
 */
public class CatalogCloudUploadTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * May be null, and every callback checks for that; onCancelled clears it, so a cancelled task
     * sends no further callbacks.
     */
    private CatalogCloudUpload.CatalogCloudUploadObservable catalogCloudUploadObserver;
    /**
     * CatalogCloudUpload reads this value to allow or refuse a new task and to report whether an
     * upload is in progress.
     */
    private CatalogCloudUpload.CatalogCloudUploadStatus catalogCloudUploadStatus = CatalogCloudUpload.CatalogCloudUploadStatus.PENDING;
    private Context mAppContext;
    private String sUrlUpload;
    private String sExcelFilename;
    private String sZipFilename;
    private String sCatalogIcon;
    private String sCatalogName;
    private String sCatalogNbObject;
    private String sCatalogNbPicture;
    /**
     * Holds the Excel connection first and then the zip connection, so cancelConnection reaches
     * whichever one is current.
     */
    private HttpsURLConnection connection;

    public CatalogCloudUploadTask(Context context, String sUrlUpload, String sExcelFilename, String sZipFilename, String sCatalogIcon, String sCatalogName, String sCatalogNbObject, String sCatalogNbPicture) {
        this.mAppContext = context;
        this.sUrlUpload = sUrlUpload;
        this.sExcelFilename = sExcelFilename;
        this.sZipFilename = sZipFilename;
        this.sCatalogIcon = sCatalogIcon;
        this.sCatalogName = sCatalogName;
        this.sCatalogNbObject = sCatalogNbObject;
        this.sCatalogNbPicture = sCatalogNbPicture;
    }

    public void cancelConnection() {
        // Copying the field into a local keeps the null check and the disconnect on the same
        // object, even if doInBackground replaces the field in between.
        HttpsURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Setting FINISHED here lets isNewTaskAllowed accept a new start after a cancel.
        catalogCloudUploadStatus = CatalogCloudUpload.CatalogCloudUploadStatus.FINISHED;
        catalogCloudUploadObserver = null;
    }

    @Override
    protected void onPreExecute() {
        // can use UI thread here
        if (catalogCloudUploadObserver != null) {
            // Runs on the UI thread before doInBackground, so the observer sees this only if it
            // was set before execute(), as forceRefresh does.
            catalogCloudUploadObserver.onCatalogCloudUploadStarted();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        catalogCloudUploadStatus = CatalogCloudUpload.CatalogCloudUploadStatus.FINISHED;
        // The null check guards the unboxing into the boolean parameter of
        // onCatalogCloudUploadDone.
        if (catalogCloudUploadObserver != null && result != null) {
            catalogCloudUploadObserver.onCatalogCloudUploadDone(result);
        }
    }

    public void setCatalogCloudUploadObservable(CatalogCloudUpload.CatalogCloudUploadObservable catalogCloudUploadObserver) {
        this.catalogCloudUploadObserver = catalogCloudUploadObserver;
    }

    CatalogCloudUpload.CatalogCloudUploadStatus getCatalogCloudUploadStatus() {
        return catalogCloudUploadStatus;
    }

    @Override
    protected Boolean doInBackground(Void... param) {
        publishProgress(1);
        catalogCloudUploadStatus = CatalogCloudUpload.CatalogCloudUploadStatus.UPLOADING;
        // Adds up the bytes of each file that uploads successfully; it is later divided by 1000
        // for the record.
        int fileSize = 0;
        // Stays empty when the file is missing, so the record call then sends an empty name.
        String excelName = "";
        String zipName = "";
        File excelFile = new File(sExcelFilename);
        File zipFile = new File(sZipFilename);
        // Each file is sent in its own multipart POST to the same URL under the field name
        // "uploadedfile". A missing file is skipped: its name stays empty and its size is not
        // counted. Any exception or error code returns false, and no catalog record is sent.
        if (excelFile.exists()) {
            FileInputStream fileInputStream = null;
            DataOutputStream outputStream = null;
            try {
                String lineEnd = "\r\n";
                String twoHyphens = "--";
                // The body's delimiter lines are "--*****" and the closing "--*****--"; they must
                // match the boundary set in the Content-Type header.
                String boundary = "*****";
                // Caps each chunk at 1 MiB, however large the file is.
                int maxBufferSize = 1024 * 1024;

                fileInputStream = new FileInputStream(new File(sExcelFilename));
                java.net.URL url = new URL(sUrlUpload);
                connection = (HttpsURLConnection) url.openConnection();
                // Allow Inputs &amp; Outputs
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                // Enable POST method
                connection.setRequestMethod("POST");

                connection.setRequestProperty("Connection", "Keep-Alive");

                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                outputStream = new DataOutputStream(connection.getOutputStream());
                byte[] buffer;
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The part header carries the full path as given, while the record call later uses
                // only File.getName().
                outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
                        + sExcelFilename + "\"" + lineEnd);

                // This blank line ends the part headers; the file bytes follow it.
                outputStream.writeBytes(lineEnd);

                // Create a buffer of maximum size
                int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                // The buffer is sized from available() and capped at 1 MiB. A 3,000,000-byte file
                // gives chunks of 1,048,576, 1,048,576 and 902,848 bytes.
                buffer = new byte[bufferSize];

                // Read file
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                // Once available() reaches 0, the read asks for zero bytes and returns 0, which
                // ends the loop. Cancellation is checked after each chunk, so a cancel stops the
                // body within one chunk.
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    if (isCancelled()) {
                        return false;
                    }
                }

                outputStream.writeBytes(lineEnd);
                // Writes the closing delimiter; the request is complete only after this.
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // Responses from the server (code and message)
                if (connection.getResponseCode() >= 400) {
                    // getResponseCode sends the request and reads the status. A status of 400 or
                    // more ends the task with false before the name and size are recorded; any
                    // lower status counts as success.
                    return false;
                }
                connection.getResponseMessage();

                fileInputStream.close();
                outputStream.flush();
                outputStream.close();
                // The name and size are recorded only after the server accepts the file.
                excelName = excelFile.getName();
                fileSize += excelFile.length();
            } catch (Exception e) {
                return false;
            } finally {
                // Runs on every exit path, including the early returns, so the streams are closed
                // again quietly and the connection is released.
                Utils.closeQuietly(fileInputStream);
                Utils.closeQuietly(outputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Checking between the two files means no zip upload starts after a cancel.
        if (isCancelled()) {
            return false;
        }
        // Repeats the Excel steps for the zip file, on a new connection stored in the same field.
        if (zipFile.exists()) {
            FileInputStream fileInputStream = null;
            DataOutputStream outputStream = null;
            try {
                String lineEnd = "\r\n";
                String twoHyphens = "--";
                String boundary = "*****";
                int maxBufferSize = 1024 * 1024;

                fileInputStream = new FileInputStream(new File(sZipFilename));
                java.net.URL url = new URL(sUrlUpload);
                connection = (HttpsURLConnection) url.openConnection();
                // Allow Inputs &amp; Outputs
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                // Enable POST method
                connection.setRequestMethod("POST");

                connection.setRequestProperty("Connection", "Keep-Alive");

                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                outputStream = new DataOutputStream(connection.getOutputStream());
                byte[] buffer;
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
                        + sZipFilename + "\"" + lineEnd);

                outputStream.writeBytes(lineEnd);

                // Create a buffer of maximum size
                int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                buffer = new byte[bufferSize];

                // Read file
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    if (isCancelled()) {
                        return false;
                    }
                }

                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // Responses from the server (code and message)
                if (connection.getResponseCode() >= 400) {
                    return false;
                }
                connection.getResponseMessage();

                fileInputStream.close();
                outputStream.flush();
                outputStream.close();
                zipName = zipFile.getName();
                fileSize += zipFile.length();
            } catch (Exception e) {
                return false;
            } finally {
                Utils.closeQuietly(fileInputStream);
                Utils.closeQuietly(outputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // This is the last cancel check before the catalog record is sent.
        if (isCancelled()) {
            return false;
        }
        Date date = new Date();
        // The day and hour use the default locale and appear only inside the description text; the
        // numeric dateTime is sent as the date parameter.
        String day = new SimpleDateFormat("EEEE d MMMM", Locale.getDefault()).format(date);
        String hour = new SimpleDateFormat("H:mm", Locale.getDefault()).format(date);
        String dateTime = new SimpleDateFormat("dd-MM-yyyy:HH:mm", Locale.getDefault()).format(date);
        String description = mAppContext.getString(R.string.description_mbcloud, sCatalogNbObject, sCatalogNbPicture, day, hour);
        try {
            // Each value is URL-encoded as UTF-8, except product, which is read straight from a
            // resource. The size is sent with integer division, so 2,501,499 bytes becomes 2501.
            Utils.callPHP(mAppContext.getString(R.string.url_add_catalog) + "?"
                    + "product=" + mAppContext.getString(R.string.folder_catalog)
                    + "&name=" + URLEncoder.encode(sCatalogName, "UTF-8")
                    + "&excel_filename=" + URLEncoder.encode(excelName, "UTF-8")
                    + "&zip_filename=" + URLEncoder.encode(zipName, "UTF-8")
                    + "&icon=" + URLEncoder.encode(sCatalogIcon, "UTF-8")
                    + "&nb_object=" + URLEncoder.encode(sCatalogNbObject, "UTF-8")
                    + "&nb_picture=" + URLEncoder.encode(sCatalogNbPicture, "UTF-8")
                    + "&user_email=" + URLEncoder.encode(MbcApplication.getIdUser(), "UTF-8")
                    + "&package_file_size_kbytes=" + URLEncoder.encode(String.valueOf(fileSize / 1000), "UTF-8")
                    + "&date=" + URLEncoder.encode(dateTime, "UTF-8")
                    + "&description=" + URLEncoder.encode(description, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this catch is not expected to run, and the task still
            // returns true.
            e.printStackTrace();
        }
        // Returns true whatever callPHP does, because its outcome is not checked here.
        return true;
    }

}
