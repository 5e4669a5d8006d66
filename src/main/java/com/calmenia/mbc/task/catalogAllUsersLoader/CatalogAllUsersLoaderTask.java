/*
 * Runs the all-users catalog download in the background. It asks a server script for the catalog
 * zip URL, downloads the zip into the current picture folder, unzips it, deletes the zip and
 * parses the extracted XML. Progress goes out through publish to the observer, and the true or
 * false result reaches it through onCatalogAllUsersDownloaded. The status field is what
 * CatalogAllUsersLoader reads to decide whether this task is still running.
 */
package com.calmenia.mbc.task.catalogAllUsersLoader;

import android.content.Context;
import android.os.AsyncTask;

import com.calmenia.mbc.R;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.task.catalogAllUsersLoader.CatalogAllUsersLoader.CatalogAllUsersLoaderObservable;
import com.calmenia.mbc.task.catalogAllUsersLoader.CatalogAllUsersLoader.CatalogAllUsersStatus;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class CatalogAllUsersLoaderTask extends AsyncTask<Void, Integer, Boolean> {
	private CatalogAllUsersLoaderObservable catalogAllUsersObserver = null;
    private CatalogAllUsersStatus catalogAllUsersStatus = CatalogAllUsersStatus.PENDING;
    private Context mAppContext;
	public CatalogAllUsersLoaderTask(Context context) {
		// The application context is kept rather than the caller's, so the background run does not
		// hold on to an Activity.
		mAppContext = context.getApplicationContext();
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// FINISHED lets the loader treat this task as idle and start a new one. The observer is
		// dropped because a cancelled AsyncTask gets no onPostExecute.
		catalogAllUsersStatus= CatalogAllUsersStatus.FINISHED;
        catalogAllUsersObserver = null;
	}

	@Override
	protected void onPreExecute() {
		if (catalogAllUsersObserver !=null){
			
			catalogAllUsersObserver.onCatalogAllUsersDownloadStarted();
		}
		
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		catalogAllUsersStatus= CatalogAllUsersStatus.FINISHED;
		if (catalogAllUsersObserver !=null && result != null){
			catalogAllUsersObserver.onCatalogAllUsersDownloaded(result);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer ... progress ) {
		super.onProgressUpdate(progress);
		if (catalogAllUsersObserver !=null && progress!=null && progress.length>2){
			catalogAllUsersStatus= CatalogAllUsersStatus.DOWNLOADING;
			// Index 0 of the array built by publish is skipped, so publish(2,10,0,0) reaches the
			// observer as step 10, max 0, progress 0.
			int iCatalogAllUsersStep = progress[1];
			int iCatalogAllUsersMax = progress[2];
			int iCatalogAllUsersProgress = progress[3];
			catalogAllUsersObserver.onProgress(catalogAllUsersStatus,
					iCatalogAllUsersStep, iCatalogAllUsersMax,iCatalogAllUsersProgress);
		}
	}

	

	CatalogAllUsersStatus getCatalogAllUsersDownloadStatus(){
        return catalogAllUsersStatus;
    }

	@Override
	protected Boolean doInBackground(Void... params) {
		//1	Downloading ZIP
		publish(1,5,0,0);
 		String sCatalogAllUsersUrl =  Utils.callPHP(mAppContext.getString(R.string.allUsersPHP) + mAppContext.getString(R.string.folder_catalog));
		publish(2,10,0,0);
		if (isCancelled()){
			return false;
		}else if (sCatalogAllUsersUrl.equals("KO")){
			return false;
		}
		else if (sCatalogAllUsersUrl.length()==0){    //No hay fichero all Users y hemos de salir
			return false;
		}

		// The file name is everything after the last slash of the URL. For example, ".../cat.zip"
		// gives cat.zip, and the zip path becomes the picture folder plus "/cat.zip".
		String sCatalogAllUsersFileName = sCatalogAllUsersUrl.substring(sCatalogAllUsersUrl.lastIndexOf("/") + 1);
		String sPictureFolder=MbcApplication.getCurrentPictureFolder();
		String sCatalogAllUsersZipFilePath = sPictureFolder + "/" + sCatalogAllUsersFileName;
		if (!Utils.downloadFileFromWeb(sCatalogAllUsersUrl, sCatalogAllUsersFileName, this, 3,10,20)){
			return false;
		}

		if (isCancelled()){
			return false;
		}

		//Borrar xml si existe
		File catalogAllUsersFile = new File(sCatalogAllUsersZipFilePath.replace(".zip", ".xml"));
		if (catalogAllUsersFile.exists()){
			catalogAllUsersFile.delete();
		}
		
		//2 Unzip
		publish(3,20,0,0);
		if (!Utils.unzip(sCatalogAllUsersZipFilePath, sPictureFolder + "/")){
			return false;
		}
		publish(3,22,0,0);


		if (isCancelled()){
			return false;
		}

		//3 Borrar ZIP
		File f = new File(sCatalogAllUsersZipFilePath); 
		f.delete();
		
		//4 Parsing del XML
		String sCatalogAllUsersFullFileName = catalogAllUsersFile.getPath();

        // Parser errors are logged, and the task then returns false.
        try {
            new CatalogAllUsersParser(this).parse(sCatalogAllUsersFullFileName);
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

		return true;
	}

	public void setCatalogAllUsersLoaderObservable(
			CatalogAllUsersLoaderObservable observer){
		this.catalogAllUsersObserver = observer;
	}

	public void publish(int step, int iCatalogAllUsersStep, int iCatalogAllUsersMax, int iCatalogAllUsersProgress) {
		this.publishProgress(new Integer[] {step, iCatalogAllUsersStep, iCatalogAllUsersMax, iCatalogAllUsersProgress});
	}


}
