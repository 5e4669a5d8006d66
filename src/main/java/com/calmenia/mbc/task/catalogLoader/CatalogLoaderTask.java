package com.calmenia.mbc.task.catalogLoader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.CatalogToDownloadBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.task.catalogParser.PackageParserAndDBUpdate;
import com.calmenia.mbc.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Background task that downloads a catalog archive, unzips it, loads its XML into the database,
 * merges matching perso pictures, then continues with the waiting list. Progress is published as
 * (step, percent): 1 download, 2 unzip, 3 database.
 */
public class CatalogLoaderTask extends AsyncTask<Void, Integer, Boolean>
{
	private String sPackageFilename;
	private String sVersion;
	private String sReference;
	private String sPackageName;
	private String sPackageSize;
	private Integer nTotalNumberObject;
	private Integer nTotalNumberPicture;
	private Integer nPercentage;
	private Context mAppContext;
	/**
	 * Stays PENDING until the first progress update.
	 */
	private CatalogLoader.CatalogStatus catalogStatus = CatalogLoader.CatalogStatus.PENDING;
	private CatalogLoader.CatalogLoaderObservable catalogObserver;
	
	public String getPackageName()
	{
		return sPackageName;
	}
	
	public Integer getTotalNumberObject()
	{
		return nTotalNumberObject;
	}
	
	public Integer getTotalNumberPicture()
	{
		return nTotalNumberPicture;
	}
	
	public String getPackageSize()
	{
		return sPackageSize;
	}
	
	public String getVersion()
	{
		return sVersion;
	}
	
	public String getReference()
	{
		return sReference;
	}
	
	public String getPackageFilename()
	{
		return sPackageFilename;
	}
	
	public Integer getPercentage()
	{
		return nPercentage;
	}
	
	/**
	 * Matches on reference, filename and version together. Removal happens after the loop so the
	 * list is not changed while iterating. Only one element is removed, the last match.
	 */
	public void removeCatalogFromList()
	{
		CatalogToDownloadBean catalogToRemove = null;
		boolean bFound = false;
		
		if (MbcApplication._ListCatalogsWaitingForDownload != null)
		{
			for (CatalogToDownloadBean catalogToDownload : MbcApplication._ListCatalogsWaitingForDownload)
			{
				if ((catalogToDownload.reference.equals(getReference()))
						&& (catalogToDownload.package_filename.equals(getPackageFilename()))
						&& (catalogToDownload.package_version.equals(getVersion())))
				{
					// This is the catalog in the list that concerned this downloading tasks -> removing it.
					bFound = true;
					catalogToRemove = catalogToDownload;
				}
			}
			
			if (bFound && (catalogToRemove != null))
			{
				// Removing the right catalog
				MbcApplication._ListCatalogsWaitingForDownload.remove(catalogToRemove);
			}
		}
	}
	
	/**
	 * Clears the whole waiting list, not just this catalog. Dropping the observer stops later
	 * callbacks.
	 */
	@Override
	protected void onCancelled()
	{
		super.onCancelled();

		// Clearing the waiting list and the catalog currently beeing downloaded gobal var 
		if (MbcApplication._ListCatalogsWaitingForDownload != null)
		{
			MbcApplication._ListCatalogsWaitingForDownload.clear();
		}
		MbcApplication._CatalogRefCurrentlyDownloaded = "";
		catalogStatus = CatalogLoader.CatalogStatus.FINISHED;
		catalogObserver = null;
	}
	
	@Override
	protected void onPreExecute()
	{
		if (catalogObserver!= null)
		{
			catalogObserver.onCatalogDownloadStarted();
		}
	}
	
	/**
	 * The catalog is removed from the waiting list and the status ends as FINISHED even when the
	 * observer is null.
	 */
	@Override
	protected void onPostExecute(Boolean downloadStatus)
	{
		super.onPostExecute(downloadStatus);
		
		// Removing the catalog from the list
		removeCatalogFromList();

		// Clearing the catalog currently beeing downloaded gobal var 
		catalogStatus = CatalogLoader.CatalogStatus.FINISHED;
		MbcApplication._CatalogRefCurrentlyDownloaded = "";
		// Notifying caller
		if ((catalogObserver != null) && (downloadStatus != null))
		{
			catalogObserver.onCatalogDownloaded(downloadStatus);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		super.onProgressUpdate(progress);
		
		// When the first value is 1, 2 or 3 a second value must be present, because progress[1] is
		// read as the percentage. publish() always sends two.
		if ((catalogObserver != null) && (progress != null) && (progress.length > 0))
		{
			// progress[0] = status -> 1= downloading, 2=unzipping, 3= updating DB
			if (progress[0] == 1)
			{
				catalogStatus = CatalogLoader.CatalogStatus.DOWNLOADING;
				nPercentage = progress[1];
			}
			else if (progress[0] == 2)
			{
				catalogStatus = CatalogLoader.CatalogStatus.UNZIPPING;
				nPercentage = progress[1];
			}
			else if (progress[0] == 3)
			{
				catalogStatus = CatalogLoader.CatalogStatus.UPDATING_DATABASE;
				nPercentage = progress[1];
			}
			else
			{
				catalogStatus = CatalogLoader.CatalogStatus.PENDING;
				nPercentage = 0;
			}
			
			// Nofifying caller
			catalogObserver.onProgress(catalogStatus, nPercentage);
		}
	}
	
	CatalogLoader.CatalogStatus getCatalogDownloadStatus()
	{
		return catalogStatus;
	}
	
	/**
	 * The object and picture counts must be numeric strings, or parseInt throws
	 * NumberFormatException. The global current-download value is set on construction, not on
	 * execution.
	 */
	public CatalogLoaderTask(Context context, String sPackageFilename, String sVersion, String sReference, String sPackageName, String sNumberOfObject, String sNumberOfPicture, String sPackageSize)
	{
		mAppContext = context.getApplicationContext();
		
		this.sPackageFilename = sPackageFilename;
		this.sVersion = sVersion;
		this.sReference = sReference;
		this.sPackageName = sPackageName;
		this.sPackageSize = sPackageSize;
		
		this.nTotalNumberObject = Integer.parseInt(sNumberOfObject);
		this.nTotalNumberPicture = Integer.parseInt(sNumberOfPicture);
		
		this.nPercentage = 0;
		
		// Catalog beeing downloaded -> in global var
		MbcApplication._CatalogRefCurrentlyDownloaded = this.sPackageFilename;
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0)
	{
		// 1st - Catalog (zip file) downladed from the website
		try
		{
			// Notifying UI that first step is downloading
			publishProgress(1, 0);

			// Deleting old files on SDCard
			Utils.deleteOldFilesOnSDCard();
			
			// URL is catalogsUrl + "/" + folder_catalog + "/" + package filename.
			Boolean fileDownloaded = downloadFileFromWeb(mAppContext.getString(R.string.catalogsUrl) + "/" + mAppContext.getString(R.string.folder_catalog) + "/", sPackageFilename, mAppContext.getString(R.string.folder_catalog));
			
			// A cancel or failed download ends the task with false after clearing the files.
			if ((isCancelled()) || (!fileDownloaded))
			{
				// Deleting old files on SDCard
				Utils.deleteOldFilesOnSDCard();
				
				return false;
			}
			else
			{
				// 2nd - Catalog unzipped
				
				// Notifying UI that second step is unzipping
				publishProgress(2, 0);

				// The archive was saved under the current picture folder in folder_catalog, so it
				// is read back from there.
				String sCatalogZipEntryName = MbcApplication.getCurrentPictureFolder() + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog) + "/" + sPackageFilename;
				String sUnzipDestinationFolder = MbcApplication.getCurrentPictureFolder() + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog) + "/";

				Boolean unzipped = unzip(sCatalogZipEntryName, sUnzipDestinationFolder);
				
				if ((isCancelled()) || (!unzipped))
				{
					// Deleting old files on SDCard
					Utils.deleteOldFilesOnSDCard();
					
					return false;
				}
				else
				{
					// Notifying UI that third step is updating database
					publishProgress(3, 1);
					
					// Catalog XML file parsing
					String sXMLPackageFilename = sUnzipDestinationFolder + mAppContext.getString(R.string.packageXMLFilename);
					PackageParserAndDBUpdate cPackageParser = new PackageParserAndDBUpdate();
					InputStream packageInputStream = new FileInputStream(sXMLPackageFilename);
					// The parser receives this task so it can report step 3 progress through
					// publish().
					cPackageParser.parse(packageInputStream, this.nTotalNumberObject, this);
					
					// Updating catalog picture number with the sum of its sublevels picture numbers
					SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
					String sUpdateQuery;
					Cursor cursor;
					int nTotalPicture = 0;
					
					// Sums the picture counts of all sublevels of this catalog. The aggregate
					// always yields one row.
					sUpdateQuery = "SELECT SUM(catalog_nb_picture) FROM sublevel_table WHERE sublevel_catalog_reference=?";
					cursor = db.rawQuery(sUpdateQuery, new String[]{sReference});
					cursor.moveToFirst();
					if ((cursor.getCount() > 0) && (cursor.getColumnCount() > 0))
					{
						nTotalPicture = cursor.getInt(0);
					}
					cursor.close();

					ContentValues updateValues = new ContentValues();
					updateValues.put("catalog_nb_picture", String.valueOf(nTotalPicture));
               	 	db.update("catalog_table", updateValues, " catalog_reference=?", new String[]{sReference});

               	 	db.beginTransaction();
               	 	db.setTransactionSuccessful();
               	 	db.endTransaction();

               	 	
               	 	if (isCancelled())
               	 	{
               	 		// Deleting old files on SDCard
               	 		Utils.deleteOldFilesOnSDCard();
					
               	 		return false;
               	 	}
               	 	else
               	 	{
               	 		// Deleting old files on SDCard
               	 		Utils.deleteOldFilesOnSDCard();
						
						// Catalog downloaded -> adding it to downloaded catalogs table
						try
						{
							db.beginTransaction();
							// Deleting first keeps a single row per reference in
							// downloaded_catalog_table after the insert below.
							db.delete("downloaded_catalog_table", "reference=?", new String[]{sReference});
							db.setTransactionSuccessful();
						}
						finally
						{
							db.endTransaction();
						}
						
						ContentValues insertValues = new ContentValues();
						insertValues.put("package_filename", this.sPackageFilename);
						insertValues.put("version", this.sVersion);
						insertValues.put("reference", this.sReference);
						insertValues.put("package_name", this.sPackageName);
						
						try
						{
							db.insert("downloaded_catalog_table", null, insertValues);
							db.beginTransaction();
							db.setTransactionSuccessful();
						}
						finally
						{
							db.endTransaction();
						}
						
						// If a catalog_perso and a catalog downloaded have the same reference -> check that all picture exists
						String sPictureFolder = MbcApplication.getCurrentPictureFolder() + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog_perso) + "/" + this.sReference;
						String sDownLoadPictureFolder = MbcApplication.getCurrentPictureFolder() + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog) + "/" + this.sReference;
						File persoPictureFolder = new File(sPictureFolder);
						// Merging only happens when a perso catalog with the same reference exists
						// on disk.
						if ((persoPictureFolder.exists()) && (persoPictureFolder.isDirectory()))
						{
							// Catalog perso existe also has this catalog reference. Finding all pictures that are in the downloaded catalog and update the corresponding database entries
							ArrayList<CatalogBean> lCatalog = CatalogBean.fetchFromCatalogReference(this.sReference);
							// Iterating on sublevel folders
							File currentSublevelFolder;
							String[] currentSublevelFiles;
							String sSublevelReference;
							boolean bSublevelUpdated;
							boolean bFound;
							// Subfolder names of the perso catalog folder are taken as sublevel
							// references.
							String[] sSublevelFolders = persoPictureFolder.list();
							String sObjectReference;
							int nIndex;
							String sPrefixCatalogPerso = MbcApplication.getAppContext().getString(R.string.prefix_catalog_perso);
							for (String sFolder : sSublevelFolders)
							{
								currentSublevelFolder = new File(persoPictureFolder, sFolder);
								sSublevelReference = sFolder;
								if (currentSublevelFolder.isDirectory())
								{
									// For each file in this sublevel folder -> found the corresponding object in database -> check that all files exists
									ArrayList<SublevelBean> lSublevel = SublevelBean.fetchFromSublevelReference(sSublevelReference);
									if (lSublevel.size() > 0)
									{
										currentSublevelFiles = currentSublevelFolder.list();
										for (String sFileName : currentSublevelFiles)
										{
											// The object reference sits between the perso prefix
											// and the last "_". With a 2-character prefix,
											// "xxR42_1.jpg" gives "R42".
											nIndex = sFileName.lastIndexOf("_");
											if ((nIndex > 0) && (sFileName.length() > sPrefixCatalogPerso.length()))
											{
												sObjectReference = sFileName.substring(sPrefixCatalogPerso.length(), nIndex);
												ArrayList<ObjectBean> lObject = ObjectBean.fetchFromObjectReference(sObjectReference);
												if (lObject.size() > 0)
												{
													// For a downloaded object, the perso file goes into
													// the first empty slot from picture_filename to
													// picture_filename_5. Slot 1 is also taken over when
													// its file exists in neither folder. With all five
													// filled, nothing changes.
													if (!lObject.get(0).isObjectPerso.equals("P"))
													{
														bSublevelUpdated = false;
														// Downloaded object. Checking if current file has to be added to the first free picture filename of the object
														File filePersoPicture = (lObject.get(0).picture_filename != null) ? new File(sPictureFolder + "/" + sFolder, lObject.get(0).picture_filename) : null;
														File fileDownloadedPicture = (lObject.get(0).picture_filename != null) ? new File(sDownLoadPictureFolder + "/" + sFolder, lObject.get(0).picture_filename) : null;
														if ((lObject.get(0).picture_filename == null) || (lObject.get(0).picture_filename.length() == 0))
														{
															// picture filename is not valued -> adding the file (perso file)
															lObject.get(0).picture_filename = sFileName;
															bSublevelUpdated = true;
														}
														else if ((lObject.get(0).picture_filename.length() > 0) && (!fileDownloadedPicture.exists()) && (!filePersoPicture.exists()))
														{
															// picture filename is valued but the file exists neither in downloaded nor in perso catalog -> adding the perso file to object instead
															lObject.get(0).picture_filename = sFileName;
															bSublevelUpdated = true;
														}
														else if ((lObject.get(0).picture_filename_2 == null) || (lObject.get(0).picture_filename_2.length() == 0))
														{
															// picture_filename_2 is not valued -> adding the file
															lObject.get(0).picture_filename_2 = sFileName;
															bSublevelUpdated = true;
														}
														else if ((lObject.get(0).picture_filename_3 == null) || (lObject.get(0).picture_filename_3.length() == 0))
														{
															// picture_filename_3 is not valued -> adding the file
															lObject.get(0).picture_filename_3 = sFileName;
															bSublevelUpdated = true;
														}
														else if ((lObject.get(0).picture_filename_4 == null) || (lObject.get(0).picture_filename_4.length() == 0))
														{
															// picture_filename_4 is not valued -> adding the file
															lObject.get(0).picture_filename_4 = sFileName;
															bSublevelUpdated = true;
														}
														else if ((lObject.get(0).picture_filename_5 == null) || (lObject.get(0).picture_filename_5.length() == 0))
														{
															// picture_filename_5 is not valued -> adding the file
															lObject.get(0).picture_filename_5 = sFileName;
															bSublevelUpdated = true;
														}
														
														// Counts are stored as strings, so each is parsed,
														// incremented and written back. The catalog count
														// goes up once per added file.
														if (bSublevelUpdated)
														{
															// Current perso file has been added to object list of valid picture -> update entries in database
															lObject.get(0).persist();
															// Updating sublevel table
															int nPictureCount = Integer.parseInt(lSublevel.get(0).nb_picture_perso) + 1;
															lSublevel.get(0).nb_picture_perso = String.valueOf(nPictureCount);
															lSublevel.get(0).persist();
															// Updating catalog table
															nPictureCount = Integer.parseInt(lCatalog.get(0).nb_picture_perso) + 1;
															lCatalog.get(0).nb_picture_perso = String.valueOf(nPictureCount);
															lCatalog.get(0).persist();
														}													
													}
													else
													{
														// User picture -> checking that current file is one of the object pictures
														bFound = false;
														if (lObject.get(0).picture_filename != null && lObject.get(0).picture_filename.equals(sFileName))
														{
															bFound = true;
														}
						
														if (lObject.get(0).picture_filename_2 != null && lObject.get(0).picture_filename_2.equals(sFileName))
														{
															bFound = true;
														}
														
														if (lObject.get(0).picture_filename_3 != null && lObject.get(0).picture_filename_3.equals(sFileName))
														{
															bFound = true;
														}
														
														if (lObject.get(0).picture_filename_4 != null && lObject.get(0).picture_filename_4.equals(sFileName))
														{
															bFound = true;
														}
														
														if (lObject.get(0).picture_filename_5 != null && lObject.get(0).picture_filename_5.equals(sFileName))
														{
															bFound = true;
														}
														
														if (bFound)
														{
															// Updating object
															lObject.get(0).persist();
															
															if (!lSublevel.get(0).isSublevelPerso.equals("P"))
															{
																// Sublevel is not perso -> incrementing its picture count
																int nPictureCount = Integer.parseInt(lSublevel.get(0).nb_picture_perso) + 1;
																lSublevel.get(0).nb_picture_perso = String.valueOf(nPictureCount);
																lSublevel.get(0).persist();
															}
															
															if (!lCatalog.get(0).isCatalogPerso.equals("P"))
															{
																// Catalog is not perso -> incrementing its picture count
																int nPictureCount = Integer.parseInt(lCatalog.get(0).nb_picture_perso) + 1;
																lCatalog.get(0).nb_picture_perso = String.valueOf(nPictureCount);
																lCatalog.get(0).persist();
															}						
														}
													}
												}
											}
										}
									}
								}
							}
						}
						
						// Removing the catalog from the list
						removeCatalogFromList();
												
						// Getting the next package filename in list (if exists) and downloading it
						if (MbcApplication._ListCatalogsWaitingForDownload.size() > 0)
						{
							// Getting informations on catalog to download
							sPackageFilename = MbcApplication._ListCatalogsWaitingForDownload.get(0).package_filename;
							sVersion = MbcApplication._ListCatalogsWaitingForDownload.get(0).package_version;
							sReference = MbcApplication._ListCatalogsWaitingForDownload.get(0).reference;
							sPackageName = MbcApplication._ListCatalogsWaitingForDownload.get(0).name;
							sPackageSize = MbcApplication._ListCatalogsWaitingForDownload.get(0).package_file_size_kbytes;
							nTotalNumberObject = Integer.parseInt(MbcApplication._ListCatalogsWaitingForDownload.get(0).nb_object);
							nTotalNumberPicture = Integer.parseInt(MbcApplication._ListCatalogsWaitingForDownload.get(0).nb_picture);
							
							// Catalog beeing downloaded -> in global var
							MbcApplication._CatalogRefCurrentlyDownloaded = this.sPackageFilename;
							// Executing catalog downloader with this package
							return doInBackground(arg0);
						}
               	 	}
				}				
			}
		}
		catch (Exception e)
		{
			// Deleting old files on SDCard
			Utils.deleteOldFilesOnSDCard();
			
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	// Watched interface methods implementation
	public void setCatalogLoaderObservable(CatalogLoader.CatalogLoaderObservable clo)
	{
	  this.catalogObserver = clo;
	}
	
	// Archive downloader
	private Boolean downloadFileFromWeb(String baseUrl, String sFilename, String folderName)
	{
		HttpsURLConnection ucConnection = null;
		InputStream isInputStream = null;
		FileOutputStream fos = null;
		
		try
		{
			// Connecting to URL
		    URL url = new URL(baseUrl + sFilename);
		    ucConnection = (HttpsURLConnection) url.openConnection();
		    ucConnection.setRequestMethod("GET");
		    ucConnection.setDoOutput(false);
		    ucConnection.connect();

			File packageFolder = new File(MbcApplication.getCurrentPictureFolder() + "/" + folderName);
			packageFolder.mkdirs();
			
			File test = new File(packageFolder, sFilename);	
			// An archive already on disk is not downloaded again. This returns false, which ends
			// doInBackground.
			if (test.exists())
			{
				// File already downloaded
				return false;
			}
			else
			{
				// Downloading file
				isInputStream = ucConnection.getInputStream();
				// Kept as a double so the percentage below is not integer division. For example,
				// 512000 of 1024000 bytes gives 50.
				double contentLength = ucConnection.getContentLength();
				if (contentLength == 0)
				{
					// No content ?? Something wrong occured
					return false;
				}
				
				double totalDownloadedBytes = 0;
				
				// Write the input stream to output stream of the file
				fos = new FileOutputStream(test);
				
				// Write the file (1024 bytes chunks)
				int b;
				byte[] bA = new byte[1024];
				// Reading stops when read returns 0 or -1.
				while ((b = isInputStream.read(bA)) > 0)
				{
					fos.write(bA, 0, b);
					totalDownloadedBytes += b;
					// Checking if user has canceled downloading -> will return false if canceled
                	if (isCancelled())
                	{
                		// Closing output file stream
                		fos.close();
                		return false;
                	}

					// Notifying UI with the progress
					publish(1, (int) ((totalDownloadedBytes / contentLength) * 100));
				}
				// Closing the output file stream
				fos.close();
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			Utils.closeQuietly(fos);
			Utils.closeQuietly(isInputStream);
			if (ucConnection != null)
			{
				ucConnection.disconnect();
			}
		}
		
		return true;
	}
	
	// Publish progress to UI
	public void publish(int step, int progress)
	{
		publishProgress(step, progress);
	}
	
	// Unzip archive
	private Boolean unzip(String sCatalogFilename, String sUnzipFolder)
	{
	 	// Status code 2 means UNZIPPING in onProgressUpdate.
	 	int unzipStep = 2;
		boolean filesUnzipped = false;
		
		// Notifying UI for full unzipping
		publishProgress(unzipStep, 0);
		
		ZipInputStream zInputStream = null;
		BufferedOutputStream bufout = null;
		try
		{
			// Input stream
		    FileInputStream fInputStream = new FileInputStream(sCatalogFilename);
		    zInputStream = new ZipInputStream(new BufferedInputStream(fInputStream));
		    
		    // Extracted file
		    ZipEntry zipEntry = null;
		    double unzippedPictures = 0.0;
		    // Resolved once so each entry's canonical path can be compared against it.
		    String sCanonicalUnzipFolder = new File(sUnzipFolder).getCanonicalPath();
		    
		    while ((zipEntry = zInputStream.getNextEntry()) != null)
		    {
            	
		    	// Check if user has canceled unzipping
            	if (isCancelled())
            	{
            		zInputStream.close();
            		return false;
            	}
            	
		        String entryName = zipEntry.getName();
		        // sUnzipFolder already ends with "/", so the entry name is appended directly.
		        File destinationFolder = new File(sUnzipFolder + entryName);
		        
		        // Entry must stay inside the unzip folder
		        String sCanonicalDestination = destinationFolder.getCanonicalPath();
		        // Rejects any entry whose resolved path leaves the unzip folder, such as "../x".
		        // The separator suffix keeps a sibling like ".../catalog2" from passing a prefix
		        // test against ".../catalog". One bad entry stops the whole unzip and returns
		        // false.
		        if (!sCanonicalDestination.equals(sCanonicalUnzipFolder)
		        		&& !sCanonicalDestination.startsWith(sCanonicalUnzipFolder + File.separator))
		        {
		        	zInputStream.close();
		        	return false;
		        }
		        
		        // If extracted file already exists -> if it is a directory, deleting its content
		        if (destinationFolder.exists())
		        {
		        	if (destinationFolder.isDirectory())
		        	{
		        	    for (String fFileInTest : destinationFolder.list())
		        	    {
		        	    	String sAbsolutePath;
	
		        	    	if (!fFileInTest.equals(".") && !fFileInTest.equals(".."))
		        	    	{	
		        	    		sAbsolutePath = destinationFolder.getAbsolutePath() +  "/"  + fFileInTest;
		        	    		File fileToDelete = new File(sAbsolutePath);
		        	    		fileToDelete.delete();          	    		
		        	    	}
		        	    }
		        	}
		        }
		        else if(zipEntry.isDirectory())
		        {
		        	// If entry is directory create it locally
		        	destinationFolder.mkdirs();
		        }
		        else
		        {
		        	// Only file entries count toward progress, measured against the expected
		        	// picture count. For example, 50 of 200 gives 25.
		        	unzippedPictures++;
		        	// Notifying UI with the progress
		        	publishProgress(unzipStep, (int) ((unzippedPictures / nTotalNumberPicture)*100));
		        	
		        	byte[] buffer = new byte[4096];
		        	int count;
		        	FileOutputStream fOutputStream = new FileOutputStream(destinationFolder);
		        	bufout = new BufferedOutputStream(fOutputStream, 4096);
		        	// For a ZipInputStream, -1 marks the end of the current entry, not of the
		        	// archive.
		        	while ((count = zInputStream.read(buffer, 0, 4096)) != -1)
		        	{
		        		bufout.write(buffer, 0, count);
		        	}
		        	bufout.flush();
		        	bufout.close();
		        }
		        
		    }
		    
		    // Close input stream
		    zInputStream.close();
		    
		    filesUnzipped = true;
		    
		  } catch (FileNotFoundException e1) {
		    e1.printStackTrace();
		  } catch (IOException e2) {
		    e2.printStackTrace();
		  } finally {
		    Utils.closeQuietly(bufout);
		    Utils.closeQuietly(zInputStream);
		  }	
		  
		  return filesUnzipped;
	}
}
