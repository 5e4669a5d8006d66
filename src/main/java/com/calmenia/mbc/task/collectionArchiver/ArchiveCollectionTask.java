/*
 * Builds an XML archive of the user's collection from the local beans and then, depending on two
 * constructor flags, keeps it as a backup or uploads a zipped copy and optionally asks a server to
 * share it. doInBackground calls archiveCollection to write the XML through a temporary file, then
 * calls shareCollection, which copies that file to an .xml name, zips it, uploads the zip and, in
 * share mode, sends the share request. Both steps report through publish, whose code 1, 2 or 3
 * plus a percentage becomes a status and a progress call on the observer. The observer should be
 * set before execute so it also receives the start callback. Status is read by the package through
 * getArchiveCollectionStatus and ends as FINISHED after either completion or cancellation.
 */
package com.calmenia.mbc.task.collectionArchiver;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.CollectionBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs on an AsyncTask: doInBackground is on a worker thread, while onPreExecute,
 * onProgressUpdate, onPostExecute and onCancelled run on the main thread, so the status field and
 * observer calls change only there.
 */
public class ArchiveCollectionTask extends AsyncTask<Void, Integer, Boolean>{
	private Context mContext;
	private ArchiveCollection.ArchiveCollectionObservable archiveCollectionObserver;
	private Integer nPercentage;
	/**
	 * When both flags are false the task is a plain backup. When either is true the task works on
	 * the temporary archive name and needs the network.
	 */
	private boolean bhasExportLogiCollectorTodo;
	private boolean bhasShareCollectionTodo;
	/**
	 * Starts PENDING. It follows the progress codes while running and is set to FINISHED by
	 * onPostExecute or onCancelled.
	 */
	private ArchiveCollection.ArchiveCollectionStatus archiveCollectionStatus = ArchiveCollection.ArchiveCollectionStatus.PENDING;

	/**
	 * The two flags fix the mode for the life of the task. The context supplies file names, string
	 * resources and the toast.
	 */
	public ArchiveCollectionTask(Context context, boolean pbhasExportLogiCollectorTodo, boolean pbhasShareCollectionTodo){
		super();

		this.mContext = context;
		this.bhasExportLogiCollectorTodo = pbhasExportLogiCollectorTodo;
		this.bhasShareCollectionTodo = pbhasShareCollectionTodo;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean bResult = false;
		try{
			// Backup mode writes the permanent archive first and uploads it only when online. Any
			// exception from that upload is caught below and leaves bResult as archiveCollection
			// returned it.
			if(!this.bhasExportLogiCollectorTodo && !this.bhasShareCollectionTodo){
				bResult = archiveCollection(Utils.getArchiveFileName(this.mContext));
				if(Utils.isOnline()){
					this.shareCollection(Utils.getArchiveFileName(this.mContext));
				}
			}
			// A cancelled task reports false even if the archive was written.
			if(this.isCancelled()){
				bResult = false;
			}
			// Export and share both work on the temporary archive and need the network. Without it
			// nothing is written and the task returns false; the toast is shown from the UI thread.
			if (this.bhasExportLogiCollectorTodo || this.bhasShareCollectionTodo){
				if(Utils.isOnline()){
					// The temporary archive is written and uploaded in one step. Its boolean
					// result is kept only if shareCollection does not throw.
					bResult = archiveCollection(Utils.getTmpArchiveFileName(this.mContext));
					this.shareCollection(Utils.getTmpArchiveFileName(this.mContext));
				}else{
					// Toast must be shown on the main looper because this method runs on the
					// worker thread.
					new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.mContext, this.mContext.getString(R.string.internet_not_available), Toast.LENGTH_LONG).show());
					return false;
				}
			}
		}catch(Exception ex){
			// Only a backup keeps its result when the upload fails; export and share did not happen.
			if(this.bhasExportLogiCollectorTodo || this.bhasShareCollectionTodo) bResult = false;
		}
		return bResult;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Clearing the observer stops any later callbacks from reaching a caller that has already
		// cancelled. onPostExecute is not called after a cancel.
		this.archiveCollectionStatus = ArchiveCollection.ArchiveCollectionStatus.FINISHED;
		this.archiveCollectionObserver = null;
	}
	@Override
	protected void onPreExecute() {
		// Only an observer attached before execute sees the start callback, since onPreExecute
		// runs at that moment.
		if(this.archiveCollectionObserver != null){
			this.archiveCollectionObserver.onArchiveCollectionStarted();
		}
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		this.archiveCollectionStatus = ArchiveCollection.ArchiveCollectionStatus.FINISHED;
		// Marks the task FINISHED before notifying, so an observer that reads the status from the
		// callback already sees FINISHED.
		if(this.archiveCollectionObserver != null && result != null){
			this.archiveCollectionObserver.onArchiveCollectionArchived(result);
		}
	}
	/**
	 * Package-private so only classes in this package can poll the task state.
	 */
	ArchiveCollection.ArchiveCollectionStatus getArchiveCollectionStatus(){
		return this.archiveCollectionStatus;
	}
	public void setArchiveCollectionObservable(ArchiveCollection.ArchiveCollectionObservable archiveCollectionObservable){
		this.archiveCollectionObserver = archiveCollectionObservable;
	}
	/**
	 * Public wrapper over the protected publishProgress. onProgressUpdate reads values[1], so both
	 * the type and the percentage must be passed.
	 */
	public void publish(int pinProgressType, int pinPercentage){
		this.publishProgress(pinProgressType, pinPercentage);
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(values != null && values.length > 0){
			// The status changes whether or not an observer is attached. Any code other than 1–3
			// maps to PENDING.
			if(values[0] == 1)	this.archiveCollectionStatus = ArchiveCollection.ArchiveCollectionStatus.ARCHIVING;
			else if(values[0] == 2)	this.archiveCollectionStatus = ArchiveCollection.ArchiveCollectionStatus.EXPORTING;
			else if(values[0] == 3)	this.archiveCollectionStatus = ArchiveCollection.ArchiveCollectionStatus.SHARING;
			else this.archiveCollectionStatus = ArchiveCollection.ArchiveCollectionStatus.PENDING;

			// Forwards the mapped status with the raw percentage, for example publish(3, 85)
			// becomes onProgress(SHARING, 85).
			if(this.archiveCollectionObserver != null) this.archiveCollectionObserver.onProgress(this.archiveCollectionStatus, values[1]);
		}
	}


	private void shareCollection(String pFilename) throws IOException {
		// Code 2 (EXPORTING) is used for backup and export, code 3 (SHARING) only in share mode.
		// The 75, 85 and 100 values continue from the archive phase, which stops at 75.
		int position = 2;		
		if(this.bhasShareCollectionTodo) position = 3;
		this.publish(position, 75);
		File file;

		// Removes the .zip and .xml left by an earlier run before new ones are produced under the
		// same names.
		String filename = Utils.getZipArchiveFileNameWithoutExtension(this.mContext)+".zip";
		file = new File(filename);
		if (file.exists()) file.delete();

		filename = Utils.getZipArchiveFileNameWithoutExtension(this.mContext)+".xml";
		file = new File(filename);
		if (file.exists()) file.delete();

		InputStream in;
		OutputStream out;

		in  = new FileInputStream(pFilename);
		// Copies the archive to the .xml name in 1024-byte blocks until read returns no more
		// bytes. Both streams are closed only when the copy completes without an exception.
		out = new FileOutputStream(Utils.getZipArchiveFileNameWithoutExtension(this.mContext)+".xml");

		byte[] buf = new byte[1024];
		int len;
		while((len=in.read(buf))>0)
			out.write(buf,0,len);
		in.close();
		out.close();
		this.publish(position, 85);
		// At this point file holds the .xml path assigned just above, so the log shows the copy's
		// target.
		Log.v("MBC","Fichier = '"+pFilename+"' copié dans '"+file.getAbsolutePath()+"'");

		String[] xmlFile = new String[1];

		xmlFile[0] = Utils.getZipArchiveFileNameWithoutExtension(this.mContext)+".xml";
		// Utils.zip takes an array of input paths. Here it holds the single .xml copy, and the
		// output is written to the .zip of the same base name.
		Utils.zip(xmlFile, Utils.getZipArchiveFileNameWithoutExtension(this.mContext)+".zip"); 
		String zipFile = Utils.getZipArchiveFileNameWithoutExtension(this.mContext)+".zip";
		Log.v("MBC","Fichier = '"+xmlFile[0]+"' zippé dans '"+zipFile+"'");
		Log.v("MBC","Fichier uploadé = '"+zipFile+"'");
		// The upload runs in every mode that reaches this method, including a backup made while
		// online. The server address comes from the url_uploads string resource.
		Utils.uploadFile(this.mContext.getString(R.string.url_uploads), zipFile);
		this.publish(position, 100);

		// The share request runs only in share mode, after the zip upload. A reply without "OK"
		// raises an IOException. The catch below passes it on, along with any connection error or a
		// cast failure on a non-https URL, so doInBackground reports the share as failed.
		try{
			if(this.bhasShareCollectionTodo){
				String xmlFileName = Utils.getZipArchiveFileNameWithoutExtension(this.mContext)+".xml";
				File file2 = new File(xmlFileName);
				Log.v("MBC","Fichier uploadé = '"+xmlFileName+"'");
				// Builds the share URL from string resources. Only the .xml file name and the user
				// id are URL-encoded as UTF-8. The server is pointed at the uploaded file under
				// ../public/ followed by the catalog folder.
				String param = this.mContext.getString(R.string.shareUrl)+"?xml_file=../public/"+this.mContext.getString(R.string.folder_catalog)+"/"+URLEncoder.encode(file2.getName(), "UTF-8")+"&collection=" +this.mContext.getString(R.string.folder_catalog)+"&email="+ URLEncoder.encode(MbcApplication.getIdUser(), "UTF-8");

				URL urlToConnect = new URL(param);

				// Reading the input stream below is what sends the request. The cast requires the
				// shareUrl resource to use https.
				HttpsURLConnection urlConnection = (HttpsURLConnection) urlToConnect.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput (true);

				BufferedReader in2;

				in2 = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				String inputLine = "";
				String tempLine;

				// Response lines are joined without separators. Success is decided by a substring
				// test for "OK" anywhere in the body.
				while ((tempLine = in2.readLine()) != null)
					inputLine = inputLine+tempLine;
				in2.close();
				if (inputLine.contains("OK")){}
				else throw new IOException("Error while sharing"); 
			}
		}catch(Exception ex){
			// Java's precise rethrow lets this compile while the method declares only IOException.
			throw ex;
		}
	}

	private boolean archiveCollection(String pFilename) {
		boolean result = false;
		String tmpfilename;
		// Signals the ARCHIVING state at 0% before any file work, so the observer switches state
		// even if no object is written.
		this.publish(1,0);
		
		// The XML is written to pFilename + ".tmp" and renamed to pFilename only at the end, so
		// the final name never holds a partly written file.
		tmpfilename = pFilename + ".tmp";
		File f = new File(pFilename);
		File tmp = new File(tmpfilename);

		// mkdirs creates the tmp path as a directory together with its parents. The delete just
		// below removes that empty directory, which leaves the parent folders in place for the
		// writer.
		tmp.mkdirs();

		if (tmp.exists())
			tmp.delete();

		// Any existing archive under the final name is deleted before writing starts.
		if (f.exists())
			f.delete();

		ArrayList<CollectionBean> arrCollection = CollectionBean.fetchAll();
		ArrayList<CatalogBean> arrCatalog = CatalogBean.fetchAll();
		ArrayList<SublevelBean> arrSublevel = SublevelBean.fetchAll();

		ArrayList<NoteBean> arrNote = NoteBean.fetchAll();
		
		// Progress is measured against every collection row plus every note, even though only
		// written objects and object-less notes advance doneChunk.
		int totalChunk = arrCollection.size() + arrNote.size();
		int doneChunk = 0;

		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(tmp.getAbsolutePath(),false));
			out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			out.write("<OBJECTS>\n");
			// The header records the user id, the pseudo (passed through Utils.cdata), the app
			// name and the app version. All later elements are nested inside OBJECTS.
			out.write("<EMAIL><![CDATA["+MbcApplication.getIdUser()+"]]></EMAIL>\n");
			out.write("<PSEUDO><![CDATA["+Utils.cdata(MbcApplication.getPseudoUser())+"]]></PSEUDO>\n");
			out.write("<MC><![CDATA["+this.mContext.getString(R.string.app_name)+"]]></MC>\n");
			out.write("<VERSION><![CDATA["+this.mContext.getString(R.string.app_version)+"]]></VERSION>\n");
			

			String catalogName, isCatalogPerso,
			sublevelName, isSublevelPerso,
			objectName, isObjectPerso, isObjectFavorite,
			object_desc,
			picture_filename, picture_filename_2, picture_filename_3,
			picture_filename_4, picture_filename_5,
			object_collection_desc, object_to_buy_desc,
			object_to_sold_desc, object_to_exchange_desc,
			object_catalog_desc, catalog_icon, 

			param01, param02, param03, param04, param05, 
			param06, param07, param08, param09, param10;

			double numCollection_t1= 0, numCollection_t2= 0, numCollection_t3= 0, numCollection_t4= 0,
			numToBuy_t1= 0, numToBuy_t2= 0, numToBuy_t3= 0, numToBuy_t4= 0,
			numToSold_t1= 0, numToSold_t2= 0, numToSold_t3= 0, numToSold_t4= 0,
			numToExchange_t1= 0, numToExchange_t2= 0, numToExchange_t3= 0, numToExchange_t4= 0,
			numTotal;

			// percentageCurrent starts at 0 to match the publish(1,0) above, so a rounded 0% is
			// not sent again.
			double percentageDone, percentageCurrent = 0;

			// A cancel request breaks out of the catalog loop. The file is still closed, and the
			// check after the loops deletes it.
			for (CatalogBean item : arrCatalog) {
				if(this.isCancelled())
					break;
				// Only catalogs with at least one collected object are processed.
				if(CollectionBean.hasObjectFromCatalogReference(item.reference)){
					// Loads MbcApplication.arrays_param for this catalog. The PARAM_xx tests
					// further down depend on it, so this call must come before the inner loop.
					MbcApplication.initArraysByString(item.reference);
					// Loads the catalog's objects once so each collection row can be matched
					// against them in memory.
					ArrayList<ObjectBean> arrObject = ObjectBean.fetchFromCatalogReference(item.reference);

					for (CollectionBean i : arrCollection) {
						if(this.isCancelled())
							break;
						try{
							// Each catalog pass scans all collection rows and keeps only the rows
							// of the current catalog.
							if (!i.catalog_reference.equals(item.reference))
								continue;
							// All per-row values are reset here so nothing from the previous row
							// leaks into this one when a lookup below finds no match.
							catalogName = sublevelName = objectName = "";
							object_desc = "";
							object_catalog_desc= "";
							object_to_buy_desc= "";
							object_to_sold_desc= "";
							object_to_exchange_desc= "";
							object_collection_desc= "";
							param01 = param02 = param03 = param04 =
								param05 = param06 = param07 = param08 =
									param09 = param10 = "";

									isSublevelPerso = isCatalogPerso = isObjectPerso = isObjectFavorite = "";
									picture_filename = picture_filename_2 = picture_filename_3 = picture_filename_4 = picture_filename_5 = "";

									catalog_icon = "";
									String sublevelReference = "";
									for (ObjectBean k : arrObject) {
										// Stops at the first object whose reference matches the
										// row. If none matches, the names stay empty and the row
										// is skipped further down.
										if (k.reference.equals(i.object_reference)) {
											catalogName =k.catalogName;
											isCatalogPerso = item.isCatalogPerso;

											sublevelName = k.sublevelName;
											sublevelReference = k.sublevelReference;
											objectName = k.name;
											object_desc = k.description;
											isObjectPerso = k.isObjectPerso;
											isObjectFavorite = k.isObjectFavorite;
											picture_filename = k.picture_filename;
											picture_filename_2 = k.picture_filename_2;
											picture_filename_3 = k.picture_filename_3;
											picture_filename_4 = k.picture_filename_4;
											picture_filename_5 = k.picture_filename_5;

											param01 = k.param_01;
											param02 = k.param_02;
											param03 = k.param_03;
											param04 = k.param_04;
											param05 = k.param_05;

											param06 = k.param_06;
											param07 = k.param_07;
											param08 = k.param_08;
											param09 = k.param_09;
											param10 = k.param_10;

											// The object's sublevel supplies the sublevel perso
											// flag and the icon written as CATALOG_ICON.
											for (SublevelBean l : arrSublevel) {
												if (l.reference.equals(sublevelReference)) {
													isSublevelPerso = l.isSublevelPerso;
													catalog_icon    = l.icon_filename;

													break;
												}
											}
											break;
										}
									}
									// A note matches only on all three references. Because
									// sublevelReference comes from the object found above, a row
									// with no matching object can only match notes whose sublevel
									// reference is empty. Null note texts become empty.
									for (NoteBean j : arrNote)
										if (j.catalog_reference.equals(item.reference) && j.sublevel_reference.equals(sublevelReference)
												&& j.object_reference.equals(i.object_reference)) {
											object_catalog_desc= j.description;
											object_collection_desc= j.description_collection;
											object_to_buy_desc= j.description_to_buy;
											object_to_sold_desc= j.description_to_sold;
											object_to_exchange_desc= j.description_to_exchange;
											
											if(object_catalog_desc == null) object_catalog_desc= "";
											if(object_collection_desc == null) object_collection_desc= "";
											if(object_to_buy_desc == null) object_to_buy_desc= "";
											if(object_to_sold_desc == null) object_to_sold_desc= "";
											if(object_to_exchange_desc == null) object_to_exchange_desc= "";

											break;
										}

									numCollection_t1 = i.collection_nb_t1;
									numCollection_t2 = i.collection_nb_t2;
									numCollection_t3 = i.collection_nb_t3;
									numCollection_t4 = i.collection_nb_t4;
									numToBuy_t1 = i.to_buy_nb_t1;
									numToBuy_t2 = i.to_buy_nb_t2;
									numToBuy_t3 = i.to_buy_nb_t3;
									numToBuy_t4 = i.to_buy_nb_t4;
									numToSold_t1 = i.to_sold_nb_t1;
									numToSold_t2 = i.to_sold_nb_t2;
									numToSold_t3 = i.to_sold_nb_t3;
									numToSold_t4 = i.to_sold_nb_t4;
									numToExchange_t1 = i.to_exchange_nb_t1;
									numToExchange_t2 = i.to_exchange_nb_t2;
									numToExchange_t3 = i.to_exchange_nb_t3;
									numToExchange_t4 = i.to_exchange_nb_t4;

									// Adds the sixteen quantities: four kinds times four columns.
									numTotal = numCollection_t1+numCollection_t2+numCollection_t3+numCollection_t4+
									numToBuy_t1+numToBuy_t2+numToBuy_t3+numToBuy_t4+numToSold_t1+numToSold_t2
									+numToSold_t3+numToSold_t4+numToExchange_t1+numToExchange_t2+numToExchange_t3+numToExchange_t4;
									// A row is written only if some quantity is positive and the
									// object, its catalog and its sublevel all have names. For
									// example, all counts at 0 skips the row, and one count of 1
									// with all names set writes it.
									if (numTotal <= 0
											|| catalogName.length() <= 0
											|| sublevelName.length() <= 0
											|| objectName.length() <= 0)
										continue;
									// String concatenation would write a null as the text null, so
									// each value is defaulted to empty before it is written.
									if(isCatalogPerso == null) isCatalogPerso = "";
									if(isObjectFavorite == null) isObjectFavorite = "";
									if(object_desc == null) object_desc= "";
									if(picture_filename == null) picture_filename= "";
									if(picture_filename_2 == null) picture_filename_2= "";
									if(picture_filename_3 == null) picture_filename_3 = "";
									if(picture_filename_4 == null) picture_filename_4 = "";
									if(picture_filename_5 == null) picture_filename_5 = "";
									
									if(isObjectPerso == null) isObjectPerso= "";
									if(param01 == null) param01= "";
									if(isSublevelPerso == null) isSublevelPerso= "";
									if(param02 == null) param02= "";
									if(param03 == null) param03 = "";
									if(param04 == null) param04 = "";
									if(param05 == null) param05 = "";
									if(param06 == null) param06 = "";
									if(param07 == null) param07 = "";
									if(param08 == null) param08 = "";
									if(param09 == null) param09 = "";
									if(param10 == null) param10 = "";

									out.write("<OBJECT>\n");

									// References, names, flags and picture names go into CDATA
									// unchanged. Only the pseudo and the note texts are passed
									// through Utils.cdata.
									out.write("<CATALOG_REF><![CDATA["+i.catalog_reference+"]]></CATALOG_REF>\n");
									out.write("<CATALOG_ICON><![CDATA["+catalog_icon+"]]></CATALOG_ICON>\n");
									out.write("<SUBLEVEL_REF><![CDATA["+i.sublevel_reference+"]]></SUBLEVEL_REF>\n");
									out.write("<OBJECT_REF><![CDATA["+i.object_reference+"]]></OBJECT_REF>\n");

									out.write("<CATALOG_NAME><![CDATA["+catalogName+"]]></CATALOG_NAME>\n");
									out.write("<SUBLEVEL_NAME><![CDATA["+sublevelName+"]]></SUBLEVEL_NAME>\n");
									out.write("<OBJECT_NAME><![CDATA["+objectName+"]]></OBJECT_NAME>\n");

									out.write("<COLLECTION_T1><![CDATA["+i.collection_nb_t1+"]]></COLLECTION_T1>\n");
									out.write("<COLLECTION_T2><![CDATA["+i.collection_nb_t2+"]]></COLLECTION_T2>\n");
									out.write("<COLLECTION_T3><![CDATA["+i.collection_nb_t3+"]]></COLLECTION_T3>\n");
									out.write("<COLLECTION_T4><![CDATA["+i.collection_nb_t4+"]]></COLLECTION_T4>\n");
									out.write("<TO_BUY_T1><![CDATA["+i.to_buy_nb_t1+"]]></TO_BUY_T1>\n");
									out.write("<TO_BUY_T2><![CDATA["+i.to_buy_nb_t2+"]]></TO_BUY_T2>\n");
									out.write("<TO_BUY_T3><![CDATA["+i.to_buy_nb_t3+"]]></TO_BUY_T3>\n");
									out.write("<TO_BUY_T4><![CDATA["+i.to_buy_nb_t4+"]]></TO_BUY_T4>\n");
									out.write("<TO_SOLD_T1><![CDATA["+i.to_sold_nb_t1+"]]></TO_SOLD_T1>\n");
									out.write("<TO_SOLD_T2><![CDATA["+i.to_sold_nb_t2+"]]></TO_SOLD_T2>\n");
									out.write("<TO_SOLD_T3><![CDATA["+i.to_sold_nb_t3+"]]></TO_SOLD_T3>\n");
									out.write("<TO_SOLD_T4><![CDATA["+i.to_sold_nb_t4+"]]></TO_SOLD_T4>\n");
									out.write("<TO_EXCHANGE_T1><![CDATA["+i.to_exchange_nb_t1+"]]></TO_EXCHANGE_T1>\n");
									out.write("<TO_EXCHANGE_T2><![CDATA["+i.to_exchange_nb_t2+"]]></TO_EXCHANGE_T2>\n");
									out.write("<TO_EXCHANGE_T3><![CDATA["+i.to_exchange_nb_t3+"]]></TO_EXCHANGE_T3>\n");
									out.write("<TO_EXCHANGE_T4><![CDATA["+i.to_exchange_nb_t4+"]]></TO_EXCHANGE_T4>\n");
									out.write("<OBJECT_DESC><![CDATA["+object_desc+"]]></OBJECT_DESC>\n");
									// Each PARAM_xx tag is written only when the catalog's
									// arrays_param entry at that index is non-empty. PARAM_05 and
									// PARAM_10 are also written when the object's own value is
									// non-empty, for example when arrays_param[4] is empty but
									// param05 is "x".
									if(MbcApplication.arrays_param[0] != null && MbcApplication.arrays_param[0].length() > 0)
										out.write("<PARAM_01><![CDATA["+param01+"]]></PARAM_01>\n");
									if(MbcApplication.arrays_param[1] != null && MbcApplication.arrays_param[1].length() > 0)
										out.write("<PARAM_02><![CDATA["+param02+"]]></PARAM_02>\n");
									if(MbcApplication.arrays_param[2] != null && MbcApplication.arrays_param[2].length() > 0) 
										out.write("<PARAM_03><![CDATA["+param03+"]]></PARAM_03>\n");
									if(MbcApplication.arrays_param[3] != null && MbcApplication.arrays_param[3].length() > 0)
										out.write("<PARAM_04><![CDATA["+param04+"]]></PARAM_04>\n");
									if((MbcApplication.arrays_param[4] != null && MbcApplication.arrays_param[4].length() > 0) || !param05.isEmpty())
										out.write("<PARAM_05><![CDATA["+param05+"]]></PARAM_05>\n");
									if(MbcApplication.arrays_param[5] != null && MbcApplication.arrays_param[5].length() > 0) 
										out.write("<PARAM_06><![CDATA["+param06+"]]></PARAM_06>\n");
									if(MbcApplication.arrays_param[6] != null && MbcApplication.arrays_param[6].length() > 0) 
										out.write("<PARAM_07><![CDATA["+param07+"]]></PARAM_07>\n");
									if(MbcApplication.arrays_param[7] != null && MbcApplication.arrays_param[7].length() > 0)
										out.write("<PARAM_08><![CDATA["+param08+"]]></PARAM_08>\n");
									if(MbcApplication.arrays_param[8] != null && MbcApplication.arrays_param[8].length() > 0) 
										out.write("<PARAM_09><![CDATA["+param09+"]]></PARAM_09>\n");
									if((MbcApplication.arrays_param[9] != null && MbcApplication.arrays_param[9].length() > 0) || !param10.isEmpty())
										out.write("<PARAM_10><![CDATA["+param10+"]]></PARAM_10>\n");

									out.write("<CATALOG_PERSO><![CDATA["+isCatalogPerso+"]]></CATALOG_PERSO>\n");
									out.write("<SUBLEVEL_PERSO><![CDATA["+isSublevelPerso+"]]></SUBLEVEL_PERSO>\n");
									out.write("<OBJECT_PERSO><![CDATA["+isObjectPerso+"]]></OBJECT_PERSO>\n");

									out.write("<OBJECT_NOTE_CATALOG><![CDATA["+Utils.cdata(object_catalog_desc)+"]]></OBJECT_NOTE_CATALOG>\n");
									out.write("<OBJECT_NOTE_COLLECTION><![CDATA["+Utils.cdata(object_collection_desc)+"]]></OBJECT_NOTE_COLLECTION>\n");
									out.write("<OBJECT_NOTE_TO_BUY><![CDATA["+Utils.cdata(object_to_buy_desc)+"]]></OBJECT_NOTE_TO_BUY>\n");
									out.write("<OBJECT_NOTE_TO_SOLD><![CDATA["+Utils.cdata(object_to_sold_desc)+"]]></OBJECT_NOTE_TO_SOLD>\n");
									out.write("<OBJECT_NOTE_TO_EXCHANGE><![CDATA["+Utils.cdata(object_to_exchange_desc)+"]]></OBJECT_NOTE_TO_EXCHANGE>\n");

									out.write("<TO_BUY_PRICE><![CDATA["+i.to_buy_price+"]]></TO_BUY_PRICE>\n");
									out.write("<TO_SOLD_PRICE><![CDATA["+i.to_sold_price+"]]></TO_SOLD_PRICE>\n");
									out.write("<COLLECTION_PRICE><![CDATA["+i.collection_price+"]]></COLLECTION_PRICE>\n");
									out.write("<OBJECT_FAVORITE><![CDATA["+isObjectFavorite+"]]></OBJECT_FAVORITE>\n");

									out.write("<OBJ_PICTURE_FILENAME><![CDATA["+picture_filename+"]]></OBJ_PICTURE_FILENAME>\n");
									out.write("<OBJ_PICTURE_FILENAME_2><![CDATA["+picture_filename_2+"]]></OBJ_PICTURE_FILENAME_2>\n");
									out.write("<OBJ_PICTURE_FILENAME_3><![CDATA["+picture_filename_3+"]]></OBJ_PICTURE_FILENAME_3>\n");
									out.write("<OBJ_PICTURE_FILENAME_4><![CDATA["+picture_filename_4+"]]></OBJ_PICTURE_FILENAME_4>\n");
									out.write("<OBJ_PICTURE_FILENAME_5><![CDATA["+picture_filename_5+"]]></OBJ_PICTURE_FILENAME_5>\n");
									out.write("</OBJECT>\n");

									// Archiving covers the first 75% of the progress, sharing the rest
									doneChunk++;
									// Integer division happens before Double.valueOf, so with
									// totalChunk 8 and doneChunk 3 the value is 225 / 8 = 28. A
									// new value is published only when the integer percentage
									// changes.
									percentageDone = Double.valueOf(doneChunk * 75 / totalChunk);
									
									if (percentageDone != percentageCurrent){
										this.publish(1, (int) percentageDone);	
										percentageCurrent = percentageDone;
									}
						}catch(IOException ex){
							// A write failure inside a row ends the archive with false, and the
							// temporary file is not renamed.
							return false;
						}
					}
				}
			}
			// Notes with an empty object reference are written as NOTE elements after all objects.
			// Notes tied to an object were already written inside their OBJECT. This loop does not
			// check for cancellation.
			for (NoteBean item : arrNote){
				if (item.object_reference.length() == 0){
					String c= item.description;
					String cc = item.description_collection;
					String b = item.description_to_buy;
					String s = item.description_to_sold;
					String e = item.description_to_exchange;

					if(c == null) c= "";
					if(cc == null) cc= "";
					if(b == null) b= "";
					if(s == null) s= "";
					if(e == null) e= "";

					out.write("<NOTE>\n");
					out.write("<CATALOG_REF><![CDATA["+item.catalog_reference+"]]></CATALOG_REF>\n");
					out.write("<SUBLEVEL_REF><![CDATA["+item.sublevel_reference+"]]></SUBLEVEL_REF>\n");
					out.write("<OBJECT_REF><![CDATA["+item.object_reference+"]]></OBJECT_REF>\n");
					out.write("<CATALOG><![CDATA["+c+"]]></CATALOG>\n");
					out.write("<COLLECTION><![CDATA["+cc+"]]></COLLECTION>\n");
					out.write("<TO_BUY><![CDATA["+b+"]]></TO_BUY>\n");
					out.write("<TO_SOLD><![CDATA["+s+"]]></TO_SOLD>\n");
					out.write("<TO_EXCHANGE><![CDATA["+e+"]]></TO_EXCHANGE>\n");
					out.write("</NOTE>\n");
				
					doneChunk++;
					// Uses the same 75% scale as the object loop, so the notes continue the count
					// from where the objects stopped.
					percentageDone = Double.valueOf(doneChunk * 75 / totalChunk);
					if (percentageDone != percentageCurrent){
						this.publish(1, (int) percentageDone);	
						percentageCurrent = percentageDone;
					}
				}
			}
			// Closing OBJECTS completes the document before the file is kept or discarded.
			out.write("</OBJECTS>\n");
			out.flush();
			out.close();

			// A cancelled run discards the temporary file and returns false. Otherwise the file is
			// renamed and the method returns true.
			if(this.isCancelled()){
				if(tmp.exists()) tmp.delete();
				result = false;
			}else{
				Log.v("MBC", "Fichier XML local = '" + f + "'");
				tmp.renameTo(f);
				result = true;
			}
		} catch (IOException ex) {
			result = false;
		}

		return result;
	}
}
