/*
 * Holds the app's process-wide state in static fields and keeps user preferences in the
 * package-named SharedPreferences file. Most static getters, setters and toggles read or write one
 * key each and mirror it in a field. onCreate must run first, because it sets the context and
 * database helper that every helper below reaches through _context or getAppContext(). initArrays
 * and initArraysByString turn a catalog's ten parameter slots, or resource defaults, into shared
 * arrays, cached by catalog reference; createSummaryText and other screens read them.
 * initWarnNewsInformation downloads a small XML notice and parses it from the picture folder into
 * the notice fields, so initCurrentPictureFolder should have run before it.
 */
package com.calmenia.mbc.gui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.text.format.DateFormat;
import android.util.Xml;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogAllUsersBean;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.CatalogToDownloadBean;
import com.calmenia.mbc.data.DownloadedCatalogBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectAllUsersBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.RssBean;
import com.calmenia.mbc.data.SharedCatalog;
import com.calmenia.mbc.data.SublevelAllUsersBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.data.SummaryBean;
import com.calmenia.mbc.data.UserBean;
import com.calmenia.mbc.db.DatabaseHelper;
import com.calmenia.mbc.task.UploadAvatarTask;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MbcApplication extends Application {
	/**
	 * Request codes for activity results; each value in this class is distinct, so a result
	 * handler can tell them apart.
	 */
	public static final int PICTURE_FROM_CAMERA = 999;
	public static final int PICTURE_FROM_FILE = 998;
	public static final int SELECT_CATALOG_ICON = 992;
	public static final int INTENT_CREATE_MODIFY_CATALOG = 991;
	public static final int INTENT_REMOVE_CLOUD = 989;
	
	public static final int INTENT_MODIFY_OBJECT = 994;
	public static final int PICTURE_CLOUD = 996;

	
	public static final int EXCEL_FILE_SELECTION = 997;

	public static final int NBMAX_OBJECT_PERMITTED_WHEN_NOT_PREMIUM = 25;

	public static final double MEMORY_ORANGE = 1;
	public static final double MEMORY_RED = .75;
	public static final double MEMORY_NO_DOWNLOAD = .20;

	/**
	 * Application context captured in onCreate; until then getAppContext returns null and any
	 * static helper that uses it throws a NullPointerException.
	 */
	private static Context _context;

	/**
	 * Created once in onCreate with this Application as its context.
	 */
	public static DatabaseHelper _db;

	/**
	 * Shared selection and result holders set and read by other screens; of these bean fields,
	 * this class itself writes only _DownloadedCatalogBeans and _ListCatalogsWaitingForDownload.
	 */
	public static CatalogBean _CatalogBean;
	public static ArrayList<CatalogBean> _CatalogBeans;
	public static ArrayList<CatalogToDownloadBean> _CatalogToDownloadBeans;
	public static ArrayList<DownloadedCatalogBean> _DownloadedCatalogBeans;
	public static ArrayList<NoteBean> _NoteBeans;
	public static ArrayList<SummaryBean> _SynthesisBeans;
	 

	public static ObjectBean _ObjectBean;
	public static ObjectAllUsersBean _ObjectAllUsersBean;
	public static SublevelBean _SublevelBean;
	public static SublevelAllUsersBean _SublevelAllUsersBean;
	public static CatalogAllUsersBean _CatalogAllUsersBean;
	public static RssBean _RssBean;
	public static UserBean _UserBean;
	
	/**
	 * Filled by readWarn from the downloaded notice; both are reset to empty at the start of
	 * initWarnNewsInformation.
	 */
	public static String _idWarnNewsInformation;	
	public static String _sWarnNewsInformation;	

	public static ArrayList<ObjectBean> _ObjectBeans;
	public static ArrayList<SublevelBean> _SublevelBeans;
	public static ArrayList<ObjectAllUsersBean> _ObjectAllUsersBeans;
	public static ArrayList<SublevelAllUsersBean> _SublevelAllUsersBeans;
	public static ArrayList<CatalogAllUsersBean> _CatalogAllUsersBeans;
	public static ArrayList<RssBean> _RssBeans;
	public static ArrayList<UserBean> _UserBeans;

	/**
	 * Pending downloads; isSelectedCatalogIsInListOfCatalofToDownload replaces a null value with
	 * an empty list.
	 */
	public static ArrayList<CatalogToDownloadBean> _ListCatalogsWaitingForDownload;	
	public static ArrayList<SharedCatalog> _SharedCatalogs;

	/**
	 * Thumbnail zoom step, kept between 1 and 7 by ZoomThumbnailPlus and ZoomThumbnailMinus, with
	 * default 4 from initZoomThumbnail.
	 */
	public static int _CurrentZoomThumbnail;

	public static boolean _isManagePictureToolbarVisible;
	public static boolean _ModeDetailOrManageCollection;
	public static boolean _isSynopticView;
	public static boolean _areAllPermissionsDeclared;
	public static boolean _SublevelSortOrder;
	
	
	/**
	 * Loaded in initSortOrder with default 0; nothing in this class changes it afterwards.
	 */
	public static Integer _AllUsersSortOrder;

	public static boolean _isLegalsAcccepted;
	public static boolean _bCheckActivationCodeTodo;
	public static Date dCodeDateValidity;
	public static boolean bCodeActivability;

	/**
	 * Main-screen action flags, loaded and persisted by initMainScreenButtonsVisibility and the
	 * set...Visibility methods; getBtnActionsInMainScreen lists the ones that are true.
	 */
	public static boolean _bDrawerHelpIsVisible;
	public static boolean _bDrawerRssIsVisible;
	public static boolean _bDrawerDownloadIsVisible;
	public static boolean _bDrawerSynthesisIsVisible;
	public static boolean _bDrawerShareIsVisible;
	public static boolean _bDrawerImportExportIsVisible;
	public static boolean _bDrawerManageCollectionIsVisible;
	public static boolean _bDrawerExportExcelIsVisible;
	public static boolean _bDrawerImportExcelIsVisible;
	
	public static boolean _bDisplayTwoPictures ;
	

	
	public static String _sCurrentPictureFolder;
	public static String _CatalogRefCurrentlyDownloaded;
	public static String _sLastResearchedWord;
	public static String _sListOfCatalogsNotFullyImportedIntoCollection;
	public static int _nNbObjectImportedIntoCollection;
	public static int _nNbRefObjectImportedIntoCollection;
	public static int _nNbRefObjectNotImportedIntoCollection;
	public static String sErrorFoundDuringImportCatalogFromExcel;
	public static String sExistingCatalogReferenceFoundDuringImportCatalogFromExcel;
	/**
	 * Sorted catalog icon files, or null when the icon folder could not be listed.
	 */
	public static File[] iconFiles;
	
	public static ViewMode _CurrentViewMode;
	public static ViewMode _CurrentManagementMode;

	/**
	 * Reference of the catalog whose parameters fill the arrays below; empty means resource
	 * defaults. initArrays returns early when asked for the same reference, so these arrays are
	 * rebuilt only when the catalog changes.
	 */
	public static String last_catalog_reference_for_arrays = "";
	/**
	 * Ten-slot views of the current catalog's parameter names, units, types and display flags; the
	 * price arrays hold up to four PRICE-type slots in slot order, with empty strings for the
	 * unused ones.
	 */
	public static String[] arrays_param;
	public static String[] arrays_unit_param;
	public static String[] arrays_type_param;
	public static String[] arrays_display_param_in_object_list;
	public static String[] arrays_display_paramtitle_in_object_list;
	public static boolean[] arrays_boolean_display_param_in_object_list;
	public static boolean[] arrays_boolean_display_paramtitle_in_object_list;
	public static String[] arrays_prices_names;
	public static String[] arrays_prices_units;

	/**
	 * Set elsewhere when a new avatar is picked; initAvatar uploads it once and clears the flag.
	 */
	public static boolean _isNewAvatarSelected;
	public static int nCurrentSelectedAllUsersTab;

	/**
	 * getViewMode and the convertViewMode pair number these values differently, so a number from
	 * one must not be fed to the other.
	 */
	public enum ViewMode {NONE, CATALOGS, COLLECTION, TO_SOLD, TO_EXCHANGE, TO_BUY}

	/**
	 * Must run before any static helper: it stores the application context and builds the database
	 * helper they use.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		_db = new DatabaseHelper(this);
		_context = this.getApplicationContext();
	}

	/**
	 * Builds an eleven-slot array of the names of the visible flags, packed from index 0 in a
	 * fixed order, with empty strings after the last one. The two Excel entries also need the
	 * matching build resource string to equal yes. For example, with only help and download
	 * visible, the result starts with the help name and then the download name, and the other nine
	 * slots are empty.
	 */
	public static String[] getBtnActionsInMainScreen() {
		String[] listOfActions = new String[11];

		int nIndex=0;
		
		// Pre-filled so that unused slots are empty strings rather than null.
		for (int i=0;i<listOfActions.length;i++) listOfActions[i]="";
		
		if (_bDrawerHelpIsVisible) {listOfActions[nIndex] = "_bDrawerHelpIsVisible";nIndex++;}
		if (_bDrawerRssIsVisible) {listOfActions[nIndex] = "_bDrawerRssIsVisible";nIndex++;}
		if (_bDrawerDownloadIsVisible) {listOfActions[nIndex] = "_bDrawerDownloadIsVisible";nIndex++;}
		if (_bDrawerSynthesisIsVisible) {listOfActions[nIndex] = "_bDrawerSynthesisIsVisible";nIndex++;}
		if (_bDrawerShareIsVisible) {listOfActions[nIndex] = "_bDrawerShareIsVisible";nIndex++;}
		if (_bDrawerImportExportIsVisible) {listOfActions[nIndex] = "_bDrawerImportExportIsVisible";nIndex++;}
		if (_bDrawerManageCollectionIsVisible) {listOfActions[nIndex] = "_bDrawerManageCollectionIsVisible";nIndex++;}
		if (_bDrawerImportExcelIsVisible && _context.getString(R.string.has_import_catalog_as_excel).equals("yes")) {listOfActions[nIndex] = "_bDrawerImportExcelIsVisible";nIndex++;}
		if (_bDrawerExportExcelIsVisible && _context.getString(R.string.has_export_collection_as_excel).equals("yes")) {listOfActions[nIndex] = "_bDrawerExportExcelIsVisible";}
		
		return listOfActions;
	}
	
	/**
	 * Loads every main-screen flag and the legal acceptance from preferences, using each flag's
	 * own default when its key is absent. It then writes them all back, so every key exists
	 * afterwards.
	 */
	public static void initMainScreenButtonsVisibility() {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);

		_bDrawerHelpIsVisible=mPrefs.getBoolean("_bDrawerHelpIsVisible", true);
		_bDrawerRssIsVisible=mPrefs.getBoolean("_bDrawerRssIsVisible", false);
		_bDrawerDownloadIsVisible=mPrefs.getBoolean("_bDrawerDownloadIsVisible", true);
		_bDrawerSynthesisIsVisible=mPrefs.getBoolean("_bDrawerSynthesisIsVisible", false);
		_bDrawerShareIsVisible=mPrefs.getBoolean("_bDrawerShareIsVisible", true);
		_bDrawerImportExportIsVisible=mPrefs.getBoolean("_bDrawerImportExportIsVisible", false);
		_bDrawerManageCollectionIsVisible=mPrefs.getBoolean("_bDrawerManageCollectionIsVisible", true);
		_bDrawerExportExcelIsVisible=mPrefs.getBoolean("_bDrawerExportExcelIsVisible", false);
		_bDrawerImportExcelIsVisible=mPrefs.getBoolean("_bDrawerImportExcelIsVisible", false);
		_isLegalsAcccepted=mPrefs.getBoolean("_isLegalsAcccepted", false);

		// The activation check flag is cleared on each load rather than restored from storage.
		_bCheckActivationCodeTodo = false;
		
		// When the build disables a feature, the flag is re-read with false as the default, so it
		// turns off only when no value was stored yet; a stored value is kept.
		if (_context.getResources().getString(R.string.has_manage_collection).equals("no")) {
			_bDrawerManageCollectionIsVisible=mPrefs.getBoolean("_bDrawerManageCollectionIsVisible", false);
		}
		
		if (_context.getResources().getString(R.string.has_share_collection).equals("no")) {
			_bDrawerShareIsVisible=mPrefs.getBoolean("_bDrawerShareIsVisible", false);
		}
		
		if (_context.getResources().getString(R.string.has_import_logi_collector).equals("no")) {
			_bDrawerImportExportIsVisible=mPrefs.getBoolean("_bDrawerImportExportIsVisible", false);
		}	
		
		// Writing all keys here makes later reads return these values instead of the defaults,
		// which is why the re-reads above matter only on a first run.
		Editor e = mPrefs.edit();
		
		e.putBoolean("_bDrawerHelpIsVisible", _bDrawerHelpIsVisible);
		e.putBoolean("_bDrawerRssIsVisible", _bDrawerRssIsVisible);
		e.putBoolean("_bDrawerDownloadIsVisible", _bDrawerDownloadIsVisible);
		e.putBoolean("_bDrawerSynthesisIsVisible", _bDrawerSynthesisIsVisible);
		e.putBoolean("_bDrawerShareIsVisible", _bDrawerShareIsVisible);
		e.putBoolean("_bDrawerImportExportIsVisible", _bDrawerImportExportIsVisible);
		e.putBoolean("_bDrawerManageCollectionIsVisible", _bDrawerManageCollectionIsVisible);
		e.putBoolean("_bDrawerExportExcelIsVisible", _bDrawerExportExcelIsVisible);
		e.putBoolean("_bDrawerImportExcelIsVisible", _bDrawerImportExcelIsVisible);
		e.putBoolean("_isLegalsAcccepted", _isLegalsAcccepted);
		
		e.apply();

		// Tab 1 is selected on every load; the tab is not restored from storage.
		nCurrentSelectedAllUsersTab=1;
	}
	
	/**
	 * Persists the choice with apply, which writes to disk asynchronously, then updates the field
	 * so readers see it at once. The set...Visibility methods below follow the same pattern, each
	 * with its own key.
	 */
	public static void setLegalsAcceptance(boolean bStatus) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putBoolean("_isLegalsAcccepted", bStatus);
		e.apply();
		
		_isLegalsAcccepted = bStatus;
	}
	
	public static void setHelpVisibility(boolean bStatus) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putBoolean("_bDrawerHelpIsVisible", bStatus);e.apply();
		_bDrawerHelpIsVisible = bStatus;
	}
	
	public static void setRssVisibility(boolean bStatus) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putBoolean("_bDrawerRssIsVisible", bStatus);e.apply();
		_bDrawerRssIsVisible = bStatus;
	}
	
	public static void setDownloadVisibility(boolean bStatus) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putBoolean("_bDrawerDownloadIsVisible", bStatus);e.apply();
		_bDrawerDownloadIsVisible = bStatus;
	}
	
	public static void setSynthesisVisibility(boolean bStatus) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putBoolean("_bDrawerSynthesisIsVisible", bStatus);e.apply();
		_bDrawerSynthesisIsVisible = bStatus;
	}
	
	public static void setShareVisibility(boolean bStatus) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putBoolean("_bDrawerShareIsVisible", bStatus);e.apply();
		_bDrawerShareIsVisible = bStatus;
	}
	
	public static void setImportExportVisibility(boolean bStatus) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putBoolean("_bDrawerImportExportIsVisible", bStatus);e.apply();
		_bDrawerImportExportIsVisible = bStatus;
	}
	
	public static void setManageCollectionVisibility(boolean bStatus) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putBoolean("_bDrawerManageCollectionIsVisible", bStatus);e.apply();
		_bDrawerManageCollectionIsVisible = bStatus;
	}
	
	public static void setExportExcelVisibility(boolean bStatus) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putBoolean("_bDrawerExportExcelIsVisible", bStatus);e.apply();
		_bDrawerExportExcelIsVisible = bStatus;
	}
	
	public static void setImportExcelVisibility(boolean bStatus) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putBoolean("_bDrawerImportExcelIsVisible", bStatus);e.apply();
		_bDrawerImportExcelIsVisible = bStatus;
	}

	/**
	 * Returns the title followed by a count and price name for each price slot whose name is
	 * non-empty and whose count is positive, or an empty string when the four counts add to zero.
	 * Needs initArrays to have filled arrays_prices_names. For example, with price names buy and
	 * sell in the first two slots and counts 2, 3, 0, 0, the result is the title, a space, then 2
	 * buy, 3 sell.
	 */
	public static String createSummaryText(Context context,int nTitleId,int nNbPrice1, int nNbPrice2,int nNbPrice3, int nNbPrice4){
		String sSummary = "";
		
		if (nNbPrice1+nNbPrice2+nNbPrice3+nNbPrice4 == 0) return sSummary;

		sSummary =  context.getString(nTitleId)+" ";
		
		if (MbcApplication.arrays_prices_names[0].length()!=0 && nNbPrice1>0) sSummary += nNbPrice1+" "+ MbcApplication.arrays_prices_names[0] +", ";
		if (MbcApplication.arrays_prices_names[1].length()!=0 && nNbPrice2>0) sSummary += nNbPrice2+" "+ MbcApplication.arrays_prices_names[1] +", ";
		if (MbcApplication.arrays_prices_names[2].length()!=0 && nNbPrice3>0) sSummary += nNbPrice3+" "+ MbcApplication.arrays_prices_names[2] +", ";
		if (MbcApplication.arrays_prices_names[3].length()!=0 && nNbPrice4>0) sSummary += nNbPrice4+" "+ MbcApplication.arrays_prices_names[3] +", ";
		
		// Drops the last two characters to remove the comma and space after the final item.
		if (sSummary.length()>1) sSummary= sSummary.substring(0,sSummary.length()-2);
				
		return sSummary;
	}

	
	
	/**
	 * Clears the notice fields, tries to download the notice XML, then parses the copy found in
	 * the current picture folder. Failures in either step are swallowed, so the fields stay empty
	 * or keep whatever was read before the error.
	 */
	public static void initWarnNewsInformation() {
		_sWarnNewsInformation="";
		_idWarnNewsInformation="";
		
		try {
			String sWarnUrl=_context.getString(R.string.warnNewsInformationUrl)+_context.getString(R.string.warnNewsInformationXml);
			Utils.downloadFileFromWeb(sWarnUrl,_context.getString(R.string.warnNewsInformationXml),null,0,0,0);
		} catch (Exception e) {}	

		// Reads from the current picture folder, so initCurrentPictureFolder must have set it;
		// when the file is missing, nothing is parsed.
		File fXmlWarn = new File(MbcApplication.getCurrentPictureFolder()+"/"+_context.getString(R.string.warnNewsInformationXml));
		FileInputStream inputStream;
		try {
			if (fXmlWarn.exists())
			{
				inputStream =new FileInputStream(fXmlWarn.getAbsolutePath());
				parseWarnNewsInformation(inputStream,null);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Namespace processing is off and the input is read as UTF-8. nextTag moves to the root start
	 * tag that readWarn requires, and the finally block closes the stream even when parsing
	 * throws.
	 */
	private static void parseWarnNewsInformation(InputStream in,String name) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, "UTF-8");
			parser.nextTag();
			readWarn(parser,name);
		} finally {
			in.close();
		}
	}
	
	/**
	 * Requires the current event to be a warn start tag, in any namespace when name is null, and
	 * walks its direct children until the matching end tag. An id child sets the notice id.
	 * description is taken when the device language is French and description_en otherwise. Any
	 * other child is skipped together with its whole subtree.
	 */
	public static void readWarn(XmlPullParser parser,String name) throws XmlPullParserException, IOException {
	    parser.require(XmlPullParser.START_TAG, name, "warn");
	    
	    while (parser.next() != XmlPullParser.END_TAG) {
	    	// Text and other non-start events between children are passed over.
	    	if (parser.getEventType() != XmlPullParser.START_TAG) {continue;}
	    	
	    	// The locale is looked up again for each child element.
	    	Configuration configuration = _context.getResources().getConfiguration();
	    	Locale loc = Utils.getCurrentLocale(configuration);
	    	
	    	String sXmlTagName=parser.getName();
	        
	    	if (sXmlTagName.equals("id")) {parser.require(XmlPullParser.START_TAG, name, "id");_idWarnNewsInformation=readText(parser);parser.require(XmlPullParser.END_TAG, name, "id");}
	    	else if (sXmlTagName.equals("description") && loc.getLanguage().equals("fr")) {parser.require(XmlPullParser.START_TAG, name, "description");_sWarnNewsInformation=readText(parser);parser.require(XmlPullParser.END_TAG, name, "description");}
	    	else if (sXmlTagName.equals("description_en") && !loc.getLanguage().equals("fr")) {parser.require(XmlPullParser.START_TAG, name, "description_en");_sWarnNewsInformation=readText(parser);parser.require(XmlPullParser.END_TAG, name, "description_en");}
	    	else {skip(parser);}
	    }
	}
	
	/**
	 * Returns the text of a simple element and leaves the parser on its end tag, which the
	 * callers' END_TAG require checks. An element with no text returns an empty string, and the
	 * parser is already on its end tag after next().
	 */
	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
	    String result = "";
	    if (parser.next() == XmlPullParser.TEXT) {
	        result = parser.getText();

	        parser.nextTag();
	    }
	    return result;
	}
	
	/**
	 * Skips a start tag and everything inside it by counting depth until the matching end tag. For
	 * a tag holding one empty child, depth goes 1, 2, 1, 0 and the loop stops on the outer end
	 * tag. It throws IllegalStateException when not called on a start tag.
	 */
	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    int depth = 1;
	    while (depth != 0) {
	    	switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }
	}

	/**
	 * Lists the files whose names start with catalog_ in the icon subfolder of the current picture
	 * folder and sorts them by path. When that folder does not exist or cannot be read, listFiles
	 * returns null and iconFiles becomes null.
	 */
	public static void initCatalogIconList() {
		File f = new File(getCurrentPictureFolder()+"/"+_context.getString(R.string.folder_catalog_icons));
		File[] matchingFiles = f.listFiles(new FilenameFilter() {
		    public boolean accept(File dir, String name) {
		        return name.startsWith("catalog_");
		    }
		});


		iconFiles=matchingFiles;
		
		if (iconFiles!=null) Arrays.sort(iconFiles);
	}

	/**
	 * A null or empty reference loads the resource defaults, and a reference equal to the cached
	 * one returns at once. Otherwise the first catalog found for the reference is passed to
	 * initArrays. When no catalog matches, the arrays and the cache are left as they were.
	 */
	public static void initArraysByString(String catalog_ref) {
		if (catalog_ref == null) {
			initArrays(null);
			return;
		}
		
		if (catalog_ref.length() == 0) {
			initArrays(null);
			return;
		}
		
		// The cache check comes after the empty check, so an empty reference reloads the defaults
		// even when the cache is already empty.
		if (last_catalog_reference_for_arrays.equals(catalog_ref)) return;
		
		ArrayList<CatalogBean> listCatalog = CatalogBean.fetchFromCatalogReference(catalog_ref);
		
		if (listCatalog.size()>0) {
			initArrays(listCatalog.get(0));
		}	
	}
	
	/**
	 * Fills the shared parameter arrays from a catalog, or from resource arrays when catalog is
	 * null, then derives the display flags and price slots. A catalog whose reference matches the
	 * cache returns at once, while a null catalog always reloads. A catalog with no first
	 * parameter name gets the resource defaults copied into its ten name, unit, type and show
	 * fields and is persisted, so a later load of that catalog reads its own fields.
	 */
	public static void initArrays(CatalogBean catalog) {
		if (catalog!=null) if (last_catalog_reference_for_arrays.equals(catalog.reference)) return;
		
		if (catalog == null) {
			// Every path indexes these arrays 0 to 9 below, so each resource array needs at least
			// ten entries.
			arrays_param = _context.getResources().getStringArray(R.array.param);
			arrays_unit_param = _context.getResources().getStringArray(R.array.unit_param);
			arrays_type_param = _context.getResources().getStringArray(R.array.type_param);
			arrays_display_param_in_object_list = _context.getResources().getStringArray(R.array.display_param_in_object_list);
			// Clearing the cache means the next catalog, even one seen before, is loaded again.
			last_catalog_reference_for_arrays="";
		}
		else
		{
			// Only the first name is tested; the other nine slots of each field group are
			// overwritten together with it.
			if (catalog.param_name_01 == null) {
				last_catalog_reference_for_arrays = catalog.reference;				
				arrays_param = _context.getResources().getStringArray(R.array.param);
				arrays_unit_param = _context.getResources().getStringArray(R.array.unit_param);
				arrays_type_param = _context.getResources().getStringArray(R.array.type_param);
				arrays_display_param_in_object_list = _context.getResources().getStringArray(R.array.display_param_in_object_list);

				catalog.param_name_01=arrays_param[0];
				catalog.param_name_02=arrays_param[1];
				catalog.param_name_03=arrays_param[2];
				catalog.param_name_04=arrays_param[3];
				catalog.param_name_05=arrays_param[4];
				catalog.param_name_06=arrays_param[5];
				catalog.param_name_07=arrays_param[6];
				catalog.param_name_08=arrays_param[7];
				catalog.param_name_09=arrays_param[8];
				catalog.param_name_10=arrays_param[9];

				catalog.param_unit_01=arrays_unit_param[0];
				catalog.param_unit_02=arrays_unit_param[1];
				catalog.param_unit_03=arrays_unit_param[2];
				catalog.param_unit_04=arrays_unit_param[3];
				catalog.param_unit_05=arrays_unit_param[4];
				catalog.param_unit_06=arrays_unit_param[5];
				catalog.param_unit_07=arrays_unit_param[6];
				catalog.param_unit_08=arrays_unit_param[7];
				catalog.param_unit_09=arrays_unit_param[8];
				catalog.param_unit_10=arrays_unit_param[9];

				catalog.param_type_01=arrays_type_param[0];
				catalog.param_type_02=arrays_type_param[1];
				catalog.param_type_03=arrays_type_param[2];
				catalog.param_type_04=arrays_type_param[3];
				catalog.param_type_05=arrays_type_param[4];
				catalog.param_type_06=arrays_type_param[5];
				catalog.param_type_07=arrays_type_param[6];
				catalog.param_type_08=arrays_type_param[7];
				catalog.param_type_09=arrays_type_param[8];
				catalog.param_type_10=arrays_type_param[9];

				catalog.param_show_01=arrays_display_param_in_object_list[0];
				catalog.param_show_02=arrays_display_param_in_object_list[1];
				catalog.param_show_03=arrays_display_param_in_object_list[2];
				catalog.param_show_04=arrays_display_param_in_object_list[3];
				catalog.param_show_05=arrays_display_param_in_object_list[4];
				catalog.param_show_06=arrays_display_param_in_object_list[5];
				catalog.param_show_07=arrays_display_param_in_object_list[6];
				catalog.param_show_08=arrays_display_param_in_object_list[7];
				catalog.param_show_09=arrays_display_param_in_object_list[8];
				catalog.param_show_10=arrays_display_param_in_object_list[9];
				
				catalog.persist();
			}
			else
			{
				last_catalog_reference_for_arrays = catalog.reference;
				
				// Fresh arrays are allocated, so arrays handed out earlier keep the previous
				// catalog's values.
				arrays_param = new String[10];
				arrays_unit_param = new String[10];
				arrays_type_param = new String[10];
				arrays_display_param_in_object_list = new String[10];

				arrays_param[0]=catalog.param_name_01;
				arrays_param[1]=catalog.param_name_02;
				arrays_param[2]=catalog.param_name_03;
				arrays_param[3]=catalog.param_name_04;
				arrays_param[4]=catalog.param_name_05;
				arrays_param[5]=catalog.param_name_06;
				arrays_param[6]=catalog.param_name_07;
				arrays_param[7]=catalog.param_name_08;
				arrays_param[8]=catalog.param_name_09;
				arrays_param[9]=catalog.param_name_10;

				arrays_unit_param[0]=catalog.param_unit_01;
				arrays_unit_param[1]=catalog.param_unit_02;
				arrays_unit_param[2]=catalog.param_unit_03;
				arrays_unit_param[3]=catalog.param_unit_04;
				arrays_unit_param[4]=catalog.param_unit_05;
				arrays_unit_param[5]=catalog.param_unit_06;
				arrays_unit_param[6]=catalog.param_unit_07;
				arrays_unit_param[7]=catalog.param_unit_08;
				arrays_unit_param[8]=catalog.param_unit_09;
				arrays_unit_param[9]=catalog.param_unit_10;

				arrays_type_param[0]=catalog.param_type_01;
				arrays_type_param[1]=catalog.param_type_02;
				arrays_type_param[2]=catalog.param_type_03;
				arrays_type_param[3]=catalog.param_type_04;
				arrays_type_param[4]=catalog.param_type_05;
				arrays_type_param[5]=catalog.param_type_06;
				arrays_type_param[6]=catalog.param_type_07;
				arrays_type_param[7]=catalog.param_type_08;
				arrays_type_param[8]=catalog.param_type_09;
				arrays_type_param[9]=catalog.param_type_10;

				arrays_display_param_in_object_list[0]=catalog.param_show_01;
				arrays_display_param_in_object_list[1]=catalog.param_show_02;
				arrays_display_param_in_object_list[2]=catalog.param_show_03;
				arrays_display_param_in_object_list[3]=catalog.param_show_04;
				arrays_display_param_in_object_list[4]=catalog.param_show_05;
				arrays_display_param_in_object_list[5]=catalog.param_show_06;
				arrays_display_param_in_object_list[6]=catalog.param_show_07;
				arrays_display_param_in_object_list[7]=catalog.param_show_08;
				arrays_display_param_in_object_list[8]=catalog.param_show_09;
				arrays_display_param_in_object_list[9]=catalog.param_show_10;
			}
		}
		
		// Price slots are rebuilt on every load and start empty, so createSummaryText skips slots
		// that no PRICE parameter filled.
		arrays_prices_names=new String[4];
		arrays_prices_units=new String[4];
		
		int nIndexPrices=0;
		arrays_prices_names[0] = "";
		arrays_prices_names[1] = "";
		arrays_prices_names[2] = "";
		arrays_prices_names[3] = "";
		
		arrays_prices_units[0] = "";
		arrays_prices_units[1] = "";
		arrays_prices_units[2] = "";
		arrays_prices_units[3] = "";

		arrays_boolean_display_param_in_object_list = new boolean[10];
		arrays_boolean_display_paramtitle_in_object_list = new boolean[10];
		// Parameter title display flags always come from resources, whatever the catalog holds.
		arrays_display_paramtitle_in_object_list = _context.getResources().getStringArray(R.array.display_paramtitle_in_object_list);
		
		// PRICE-type parameters fill the price slots in slot order. For example, PRICE types at
		// slots 2 and 5 put those names and units into price slots 0 and 1, and leave price slots
		// 2 and 3 empty.
		for(int nIndex=0;nIndex<10;nIndex++) {
			// A display flag is true only for the exact string YES.
			arrays_boolean_display_param_in_object_list[nIndex]  = arrays_display_param_in_object_list[nIndex].equals("YES");
			arrays_boolean_display_paramtitle_in_object_list[nIndex]  = arrays_display_paramtitle_in_object_list[nIndex].equals("YES");
			
			if (arrays_type_param[nIndex].equals("PRICE")) {
				arrays_prices_names[nIndexPrices]  = arrays_param[nIndex];
				arrays_prices_units[nIndexPrices]  = arrays_unit_param[nIndex];
				nIndexPrices++;
			}
		}	
	}

	
	/**
	 * Loads the picture toolbar flag with default false and resets the detail or manage mode to
	 * false.
	 */
	public static void initManagePictureToolBar() {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);

		_isManagePictureToolbarVisible=mPrefs.getBoolean("_isManagePictureToolbarVisible", false);
		Editor e = mPrefs.edit();
		e.putBoolean("_isManagePictureToolbarVisible", _isManagePictureToolbarVisible);

		_ModeDetailOrManageCollection = false;
	}

	public static void SwitchModeDetailOrManageCollection() {
		_ModeDetailOrManageCollection = !_ModeDetailOrManageCollection;
	}
	
	/**
	 * Flips the toolbar flag and persists the new value.
	 */
	public static void SwitchManagePictureToolBarVisibility() {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		_isManagePictureToolbarVisible=!_isManagePictureToolbarVisible;
		e.putBoolean("_isManagePictureToolbarVisible", _isManagePictureToolbarVisible);e.apply();
	}
	
	// ****************        display_two_pictures
	public static void initDisplayTwoPictures() {
		// The build resource gives the default, and a value saved by switchDisplayTwoPictures
		// overrides it.
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		_bDisplayTwoPictures =_context.getString(R.string.display_2_pictures).equals("yes");

		_bDisplayTwoPictures = mPrefs.getBoolean("_bDisplayTwoPictures", _bDisplayTwoPictures);
	}
	
	public static void switchDisplayTwoPictures() {
		_bDisplayTwoPictures = !_bDisplayTwoPictures;
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		
		e.putBoolean("_bDisplayTwoPictures", _bDisplayTwoPictures);
		e.apply();
	}	
	// ****************        display_two_pictures

	public static void initZoomThumbnail() {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		// The default zoom step is 4 when nothing was saved.
		_CurrentZoomThumbnail=mPrefs.getInt("_CurrentZoomThumbnail", 4);
	}

	/**
	 * Loads the sublevel sort flag with default false and the all-users sort index with default 0.
	 */
	public static void initSortOrder() {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
	    _SublevelSortOrder =mPrefs.getBoolean("_SublevelSortOrder", false);
	    _AllUsersSortOrder=mPrefs.getInt("_AllUsersSortOrder", 0);
	}
	
	public static void switchSublevelSortOrder() {
		_SublevelSortOrder = !_SublevelSortOrder;

		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		
		e.putBoolean("_SublevelSortOrder", _SublevelSortOrder);
		e.apply();
	}

	/**
	 * Raises the zoom one step, capped at 7, and saves it; at 7, a further call leaves 7 and
	 * writes it again.
	 */
	public static void ZoomThumbnailPlus() {
		_CurrentZoomThumbnail+=1;
		if(_CurrentZoomThumbnail>7) _CurrentZoomThumbnail=7;
		
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putInt("_CurrentZoomThumbnail", _CurrentZoomThumbnail);e.apply();
	}

	/**
	 * Lowers the zoom one step, floored at 1, and saves it.
	 */
	public static void ZoomThumbnailMinus() {
		_CurrentZoomThumbnail-=1;
		if(_CurrentZoomThumbnail<1) _CurrentZoomThumbnail=1;

		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putInt("_CurrentZoomThumbnail", _CurrentZoomThumbnail);e.apply();
	}

	public static Context getAppContext() {
		return MbcApplication._context;
	}
	
	/**
	 * Maps 1 to 5 to catalogs, collection, to buy, to sold and to exchange; any other number gives
	 * NONE. This numbering differs from convertViewModeFromInt.
	 */
	public static ViewMode getViewMode(int nMode) {
		if (nMode==1) return ViewMode.CATALOGS;
		else if (nMode==2) return ViewMode.COLLECTION;
		else if (nMode==3) return ViewMode.TO_BUY;
		else if (nMode==4) return ViewMode.TO_SOLD;
		else if (nMode==5) return ViewMode.TO_EXCHANGE;
		else return ViewMode.NONE;	
	}
	
	/**
	 * Writes the stored current and last management modes back with their own values, so both keys
	 * exist afterwards. _CurrentManagementMode then holds the stored mode, or COLLECTION when none
	 * was saved.
	 */
	public static void initManagementMode() {
		setManagementMode(getManagementMode());
		setLastManagementMode(getLastManagementMode());
	}
	

	/**
	 * Storage code for the management mode. NONE and CATALOGS both become 0, so after a round trip
	 * through convertViewModeFromInt, NONE reads back as CATALOGS.
	 */
	public static int convertViewModeToInt(ViewMode vm) {
		if (vm == ViewMode.COLLECTION) return 1;
		if (vm == ViewMode.TO_BUY) return 2;
		if (vm == ViewMode.TO_SOLD) return 3;
		if (vm == ViewMode.TO_EXCHANGE) return 4;
		
		return 0;
	}

	/**
	 * Any unknown number, including 0, gives CATALOGS.
	 */
	public static ViewMode convertViewModeFromInt(int nMode) {
		if (nMode == 1) return ViewMode.COLLECTION;
		if (nMode == 2) return ViewMode.TO_BUY;
		if (nMode == 3) return ViewMode.TO_SOLD;
		if (nMode == 4) return ViewMode.TO_EXCHANGE;
		
		return ViewMode.CATALOGS;
		
	}
	public static ViewMode getCurrentViewMode() {
		return _CurrentViewMode;
	}

	public static void setCurrentViewMode(ViewMode vm) {
		_CurrentViewMode=vm;
	}
	
	/**
	 * Defaults to COLLECTION when the key is absent; the key spelling must match the one
	 * setManagementMode writes.
	 */
	public static ViewMode getManagementMode() {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		return convertViewModeFromInt(mPrefs.getInt("ManagemmentMode", convertViewModeToInt(ViewMode.COLLECTION)));
	}

	/**
	 * Persists the mode and mirrors it in _CurrentManagementMode; setLastManagementMode below
	 * persists without updating a field.
	 */
	public static void setManagementMode(ViewMode vm) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putInt("ManagemmentMode", convertViewModeToInt(vm));e.apply();
		_CurrentManagementMode = vm;
	}
	
	
	public static ViewMode getLastManagementMode() {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		return convertViewModeFromInt(mPrefs.getInt("LastManagemmentMode", convertViewModeToInt(ViewMode.COLLECTION)));
	}

	public static void setLastManagementMode(ViewMode vm) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putInt("LastManagemmentMode", convertViewModeToInt(vm));e.apply();
	}
	
	/**
	 * Sets the folder to the saved path, or to the app's external files directory when none was
	 * saved. When that directory is unavailable or missing, the saved path is ignored too and the
	 * folder stays null, yet true is returned. False comes only from a NullPointerException, such
	 * as when the context is not yet set.
	 */
	public static boolean initCurrentPictureFolder() {
		_sCurrentPictureFolder=null;
		boolean b=false;
		
		try		{
			SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
			
						
			File f= getAppContext().getExternalFilesDir("");
			
			if (f != null) 	if (f.exists()) _sCurrentPictureFolder=mPrefs.getString("CurrentPictureFolder", f.getAbsolutePath());
			
			b=true;
		} catch (NullPointerException ex) {
		}
		
		return b;
	}

	/**
	 * Path of the local avatar file inside the current picture folder; the file may not exist. The
	 * folder must be set, because a null parent path makes the File constructor throw.
	 */
	public static File getDefaultAvatarFilename() {
		File dir = new File(MbcApplication.getCurrentPictureFolder());
		return new File(dir,_context.getString(R.string.avatarLocalFileName));
	}

	/**
	 * Returns null when no local avatar file exists.
	 */
	public static File getAvatarFile(){
		File fAvatar = null;

		File fDefaultFile = getDefaultAvatarFilename();
		
		if (fDefaultFile.exists()) fAvatar = fDefaultFile;
		
		return fAvatar;
	}
	
	/**
	 * When a new avatar was picked, starts the upload task and clears the flag so the upload
	 * starts only once. Otherwise it downloads the avatar stored under the current user id from
	 * the public location, using the local avatar file name as the destination.
	 */
	public static void initAvatar() {
		if (_isNewAvatarSelected) {
			new UploadAvatarTask(_context).execute();
			_isNewAvatarSelected = false;
		}
		else {
			String sUrl= _context.getString(R.string.publicLocation)+"/"+_context.getString(R.string.folder_catalog)+"/avatar/"+MbcApplication.getIdUser()+".jpg";
			String sDestination =_context.getString(R.string.avatarLocalFileName);
			Utils.downloadFileFromWeb(sUrl, sDestination,null,0,0,0);
		}
	}
	
	public static String getCurrentPictureFolder() {
		return _sCurrentPictureFolder;
	}

	/**
	 * Saves the folder and updates the field, so getCurrentPictureFolder returns it at once and
	 * initCurrentPictureFolder picks it up on the next start.
	 */
	public static void setCurrentPictureFolder(String sFolder) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putString("CurrentPictureFolder", sFolder);
		e.apply();
		_sCurrentPictureFolder=sFolder;
	}
	
	
	
	/**
	 * Writes the stored id back as it is, so the key exists afterwards, holding an empty string
	 * when none was saved; initPseudoUser does the same for the pseudo.
	 */
	public static void initIdUser() {
		setIdUser(getIdUser());
	}
	
	public static void initPseudoUser() {
		setPseudoUser(getPseudoUser());
	}

	/**
	 * Returns an empty string when no id has been saved.
	 */
	public static String getIdUser() {
		String sIdUser;
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
	    sIdUser = mPrefs.getString("idUser","");
	    return sIdUser;
	}
	
	/**
	 * Uses the server pseudo when it is non-empty; otherwise the part of the email before the
	 * first @, or the whole email when it has none. A name longer than twelve characters keeps its
	 * first six and last four characters around two dots, so collector_account_01 becomes
	 * collec..t_01. Both arguments must be non-null, and two empty strings give an empty result.
	 */
	public static String getDefaultPseudo(String sPseudoServer,String sEmail) {
		String sPseudoUser="";
		
		if (!sPseudoServer.isEmpty()) sPseudoUser=sPseudoServer;
		else if (!sEmail.isEmpty()) {
			int nAtPos=sEmail.indexOf("@");
			
			if (sEmail.contains("@")) sPseudoUser=sEmail.substring(0,nAtPos);
			else sPseudoUser=sEmail;
			
			nAtPos=sPseudoUser.length();
			
			if (nAtPos>12) sPseudoUser=sPseudoUser.substring(0,6)+".."+sPseudoUser.substring(nAtPos-4,nAtPos);
		}
		
		return sPseudoUser;
	}
	
	public static String getPseudoUser() {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
	    return mPrefs.getString("pseudoUser","");
	}


	
	/**
	 * Reloads only the legal acceptance flag, with default false.
	 */
	public static void initLegals() {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		_isLegalsAcccepted=mPrefs.getBoolean("_isLegalsAcccepted", false);
	}

	public static void setIdUser(String id) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putString("idUser", id);e.apply();
	}
	
	public static void setPseudoUser(String pseudo) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putString("pseudoUser", pseudo);e.apply();
	}

	/**
	 * Stores the date as yyyy-MM-dd text.
	 */
	public static void setCodeDateValidity(Date dValue) {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		
		e.putString("dCodeDateValidity", DateFormat.format("yyyy-MM-dd", dValue).toString());
		e.apply();
	}
	
	/**
	 * When nothing was saved, the fallback is the current date in Date.toString form rather than
	 * the yyyy-MM-dd form that setCodeDateValidity writes, so Utils.ConvertToDate can receive
	 * either format.
	 */
	public static Date getCodeDateValidity() {
		Date dCodeDateValidity=new Date();
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);		
		return Utils.ConvertToDate(mPrefs.getString("dCodeDateValidity", dCodeDateValidity.toString()));
	}
	
	/**
	 * Premium state lives only in this preference, with default false; activatePremium and
	 * deactivatePremium write it.
	 */
	public static boolean isPremium() {
	    SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
	    boolean bPremium = mPrefs.getBoolean("premium", false);
	    return bPremium;
	}

	public static void activatePremium() {
	    SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
	    Editor e = mPrefs.edit();
	    e.putBoolean("premium", true);
	    e.apply();
	}

	public static void deactivatePremium() {
		SharedPreferences mPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(),0);
		Editor e = mPrefs.edit();
		e.putBoolean("premium", false);
		e.apply();
	}

	/**
	 * Reloads every downloaded catalog into _DownloadedCatalogBeans as a side effect, and returns
	 * true when one matches the reference, package filename and version exactly. The arguments
	 * come in the order reference, version, filename.
	 */
	public static boolean isPackageReferenceAlreadyDownloaded(String sReference,String sPackageVersion,String sPackageFilename) {
		boolean bExist=false;

		_DownloadedCatalogBeans = DownloadedCatalogBean.fetchAll();
		for (DownloadedCatalogBean dc : _DownloadedCatalogBeans) {
			if (dc.reference.equals(sReference) && dc.package_filename.equals(sPackageFilename) && dc.package_version.equals(sPackageVersion) ) {bExist=true;}
		}
		return bExist;
	}
	
	/**
	 * Takes reference, filename and version, an order that differs from
	 * isPackageReferenceAlreadyDownloaded, and forwards them in that method's order. Returns true
	 * only when the package is not already downloaded and the waiting list holds an entry matching
	 * all three values. A null waiting list is replaced by an empty one, and the result is then
	 * false.
	 */
	public static boolean isSelectedCatalogIsInListOfCatalofToDownload(String sReference,String sFilename,String sVersion) {
		// Runs even when the waiting list is null, so _DownloadedCatalogBeans is refreshed on
		// every call.
		boolean bAlreadyDownloaded = isPackageReferenceAlreadyDownloaded(sReference,sVersion,sFilename);
		boolean bExist=false;
		
		if (_ListCatalogsWaitingForDownload != null) {
			if (!bAlreadyDownloaded) {
				for (CatalogToDownloadBean ctd : _ListCatalogsWaitingForDownload) {
					if (ctd.reference.equals(sReference) && ctd.package_filename.equals(sFilename) && ctd.package_version.equals(sVersion) ) {bExist=true;}
				}
			}
		}
		else _ListCatalogsWaitingForDownload = new ArrayList<CatalogToDownloadBean>();
		
		return bExist;
	}
	
	
}
