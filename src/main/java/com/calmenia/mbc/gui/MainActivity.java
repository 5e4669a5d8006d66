/*
 * Runs the app's main screen: a ViewPager of tabs, a left navigation drawer holding ToolsFragment,
 * an action-bar menu and a per-row popup menu for catalogs. Page changes, drawer events and menu
 * choices write shared state kept as static fields on MbcApplication (current view mode,
 * management mode, synoptic flag), then call notifyDataSetChanged so every tab fragment is rebuilt
 * and reads that state again. The popup flow needs a set order: manageNote stores the clicked row
 * in lastPopupView, and onMenuItemClick later reads that row's String[] tag. The activity also
 * observes several singleton background tasks, attaching itself in onResume and detaching in
 * onDestroy, and refreshes the pager when a task ends.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.mbc.R;
import com.calmenia.mbc.civ.AvatarImageView;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.gui.MbcApplication.ViewMode;
import com.calmenia.mbc.task.UploadAvatarTask;
import com.calmenia.mbc.task.catalogCloudUpload.CatalogCloudUpload;
import com.calmenia.mbc.task.catalogExportExcel.CatalogExportExcel;
import com.calmenia.mbc.task.catalogImportExcel.CatalogImportExcel;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.task.collectionImport.ImportCollection;
import com.calmenia.mbc.task.elementRemover.CatalogRemover;
import com.calmenia.mbc.task.pictureMover.FolderMover;
import com.calmenia.mbc.utils.CustomFragmentStatePagerAdapter;
import com.calmenia.mbc.utils.StorageOptions;
import com.calmenia.mbc.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Implements each task's observable interface so that the CatalogLoader, CatalogRemover,
 * FolderMover, ImportCollection, CatalogImportExcel, CatalogExportExcel and CatalogCloudUpload
 * singletons can call back into this activity while it is registered with them.
 */
public class MainActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener,ViewPager.OnPageChangeListener,
		CatalogLoader.CatalogLoaderObservable,CatalogRemover.CatalogRemoverObservable,
		FolderMover.FolderMoverObservable,ImportCollection.ImportCollectionObservable,
		CatalogImportExcel.CatalogImportExcelObservable,CatalogExportExcel.CatalogExportExcelObservable,
		CatalogCloudUpload.CatalogCloudUploadObservable
{
	/**
	 * Intent extra keys. Each one carries the full package prefix so it cannot collide with keys
	 * from other packages, and each is public so that any receiving activity can read an extra
	 * under the same name this activity writes.
	 */
	public static final String EXTRA_MESSAGE_CATALOG_FOLDER_NAME = "com.calmenia.mbc.MESSAGE_CATALOG_FOLDER_NAME";
	public static final String EXTRA_MESSAGE_CATALOG_NAME        = "com.calmenia.mbc.MESSAGE_CATALOG_NAME";
	public static final String EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE = "com.calmenia.mbc.MESSAGE_NOTE_CATALOG_REFERENCE";
	public static final String EXTRA_MESSAGE_NOTE_SUBLEVEL_REFERENCE  = "com.calmenia.mbc.MESSAGE_NOTE_SUBLEVEL_REFERENCE";
	public static final String EXTRA_MESSAGE_NOTE_OBJECT_REFERENCE  = "com.calmenia.mbc.MESSAGE_NOTE_OBJECT_REFERENCE";
    public static final String EXTRA_MESSAGE_PDF_EXPORT_FILE        = "com.calmenia.mbc.PDF_EXPORT_FILE";
	public static final String EXTRA_MESSAGE_CATALOG_REF            = "com.calmenia.mbc.MESSAGE_CATALOG_REF";
	public static final String EXTRA_MESSAGE_EXCEL_EXPORT_FILE      = "com.calmenia.mbc.EXCEL_EXPORT_FILE";
	public static final String EXTRA_MESSAGE_CATALOG_ICON_FILENAME  = "com.calmenia.mbc.MESSAGE_CATALOG_ICON_FILENAME";
	public static final String EXTRA_MESSAGE_CATALOG_NB_PICTURE     = "com.calmenia.mbc.MESSAGE_CATALOG_NB_PICTURE";
	public static final String EXTRA_MESSAGE_CATALOG_NB_OBJECT      = "com.calmenia.mbc.MESSAGE_CATALOG_NB_OBJECT";
	public static final String EXTRA_MESSAGE_PSEUDO_SENDER          = "com.calmenia.mbc.PSEUDO_SENDER";
	public static final String EXTRA_MESSAGE_PSEUDO_RECIPIENT       = "com.calmenia.mbc.PSEUDO_RECIPIENT";
	public static final String EXTRA_MESSAGE_EMAIL_SENDER           = "com.calmenia.mbc.EMAIL_SENDER";
	public static final String EXTRA_MESSAGE_EMAIL_RECIPIENT        = "com.calmenia.mbc.EMAIL_RECIPIENT";
	public static final String EXTRA_MESSAGE_OBJECT_REF             = "com.calmenia.mbc.MESSAGE_OBJECT_REF";
	public static final String EXTRA_MESSAGE_OBJECT_NAME            = "com.calmenia.mbc.MESSAGE_OBJECT_NAME";
	public static final String EXTRA_MESSAGE_SUBLEVEL_REF           = "com.calmenia.mbc.MESSAGE_SUBLEVEL_REF";
	public static final String EXTRA_MESSAGE_SUBLEVEL_NAME          = "com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME";
	public static final String EXTRA_MESSAGE_PRICE_TO_BUY           = "com.calmenia.mbc.PRICE_TO_BUY";
	public static final String EXTRA_MESSAGE_PRICE_TO_SOLD          = "com.calmenia.mbc.PRICE_TO_SOLD";
	public static final String EXTRA_MESSAGE_NB_TO_BUY_T1           = "com.calmenia.mbc.NB_TO_BUY_T1";
	public static final String EXTRA_MESSAGE_NB_TO_BUY_T2           = "com.calmenia.mbc.NB_TO_BUY_T2";
	public static final String EXTRA_MESSAGE_NB_TO_BUY_T3           = "com.calmenia.mbc.NB_TO_BUY_T3";
	public static final String EXTRA_MESSAGE_NB_TO_BUY_T4           = "com.calmenia.mbc.NB_TO_BUY_T4";
	public static final String EXTRA_MESSAGE_NB_TO_SOLD_T1          = "com.calmenia.mbc.NB_TO_SOLD_T1";
	public static final String EXTRA_MESSAGE_NB_TO_SOLD_T2          = "com.calmenia.mbc.NB_TO_SOLD_T2";
	public static final String EXTRA_MESSAGE_NB_TO_SOLD_T3          = "com.calmenia.mbc.NB_TO_SOLD_T3";
	public static final String EXTRA_MESSAGE_NB_TO_SOLD_T4          = "com.calmenia.mbc.NB_TO_SOLD_T4";
	public static final String EXTRA_MESSAGE_NB_TO_EXCHANGE_T1      = "com.calmenia.mbc.NB_TO_EXCHANGE_T1";
	public static final String EXTRA_MESSAGE_NB_TO_EXCHANGE_T2      = "com.calmenia.mbc.NB_TO_EXCHANGE_T2";
	public static final String EXTRA_MESSAGE_NB_TO_EXCHANGE_T3      = "com.calmenia.mbc.NB_TO_EXCHANGE_T3";
	public static final String EXTRA_MESSAGE_NB_TO_EXCHANGE_T4      = "com.calmenia.mbc.NB_TO_EXCHANGE_T4";
	public static final String EXTRA_MESSAGE_LIST_TO_UPDATE         = "com.calmenia.mbc.LIST_TO_UPDATE";
	public static final String EXTRA_MESSAGE_URL                    = "com.calmenia.mbc.URL";
	public static final String EXTRA_MESSAGE_EXPLORER_FILTER        = "com.calmenia.mbc.EXPLORER_FILTER";
	public static final String EXTRA_MESSAGE_TYPE_TO_USE            = "com.calmenia.mbc.TYPE_TO_USE";
	public static final String EXTRA_MESSAGE_MODIFY_OR_CREATE       = "com.calmenia.mbc.MESSAGE_MODIFY_OR_CREATE";

	/**
	 * Request codes that onActivityResult uses to tell results apart. A RESULT_OK with any other
	 * request code is handled as an image picked for the avatar.
	 */
	private static final int BUY_LICENSE_REQUEST_CODE        = 10001;
	private static final int ADD_MODIFY_ELEMENT_REQUEST_CODE = 991;
	
    /**
     * Created in onCreate after the drawer toggle is built. The toggle's callbacks use it only
     * when the drawer opens or closes, and by then it has been assigned.
     */
    private PagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why updateMenuVisibility checks for null
     * (for example when onResume runs first).
     */
    private Menu myMenu;
    /**
     * Written by manageNote and read by onMenuItemClick. Its tag is a String[]: 0 catalog name, 1
     * catalog reference, 2 "NO" when the catalog has no notes, 3 "YES"/"NO" for a note, 4 note id,
     * 5 type, 6 icon filename, 7 object count, 8 picture count. onDestroy sets it to null.
     */
    private View lastPopupView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    

    /**
     * Inner (non-static) class so that getString can resolve the tab titles and the mode strings
     * that control the tab count.
     */
    public class PagerAdapter extends CustomFragmentStatePagerAdapter {

        /**
         * Bundle key under which each fragment gets its tab position, so fragments of the same
         * class can tell which tab they fill.
         */
        public static final String VIEWPAGER_TYPE_MAIN = "viewpager_main";
        
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
			// Position 0 builds MainScreenFragment and every other position builds
			// MainCatalogListFragment. Each gets its position as an argument; for example i=3
			// yields a MainCatalogListFragment whose argument is 3.
			Fragment fragment;
            if (i == 0) {
                fragment = new MainScreenFragment();
            } else {
            	fragment = new MainCatalogListFragment();
            } 
            Bundle args = new Bundle();
            args.putInt(VIEWPAGER_TYPE_MAIN, i);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
        	// Cuts the tabs off at the first mode string that is empty, checked in order
        	// collection, to buy, to sold, to exchange. For example, if the collection string is
        	// non-empty and the to-buy string is empty, the count is 3 (main, catalog list,
        	// collection), and the to-sold and to-exchange strings are not checked at all.
        	if (getString(R.string.change_mode_choice_collection).length() == 0) {
        		return 2;
        	} else if (getString(R.string.change_mode_choice_to_buy).length() == 0) {
        		return 3;
        	} else if (getString(R.string.change_mode_choice_to_sold).length() == 0) {
        		return 4;
        	}  else if (getString(R.string.change_mode_choice_to_exchange).length() == 0) {
        		return 5;
    		} else {
        		return 6;
        	}
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getCount. Any position outside 0..5 gets null.
            if (position == 0) {
                return getString(R.string.tab_main_catalog);
            }
            if (position == 1) {
                return getString(R.string.tab_catalog_list);
            }
            if (position == 2) {
                return getString(R.string.change_mode_choice_collection);
            }
            if (position == 3) {
                return getString(R.string.change_mode_choice_to_buy);
            }
            if (position == 4) {
                return getString(R.string.change_mode_choice_to_sold);
            }
            if (position == 5) {
                return getString(R.string.change_mode_choice_to_exchange);
            }
            return null;
        }
        
        @Override
        public int getItemPosition(Object object){
    	    // Returning POSITION_NONE makes every notifyDataSetChanged call drop and re-create all
    	    // current fragments. The refresh calls throughout this activity depend on that to show
    	    // new state.
    	    return POSITION_NONE;
        	}

    }
    
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_main);
        setTitle(R.string.app_name);
        // Setting isDecor on the strip makes the ViewPager lay it out as a fixed title bar next to
        // the pages instead of treating it as a page.
        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_title_strip);
        ((ViewPager.LayoutParams) pagerTabStrip.getLayoutParams()).isDecor = true;
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Draws the shadow on the start-edge drawer, which is the one the back button and
        // reflection code below work with.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        
		// Kept as a local so the drawer callback below can read the view of this same instance.
		ToolsFragment toolsFragment = new ToolsFragment();
		
        // The commit runs asynchronously, so the fragment's view exists only later. onDrawerOpened
        // reads it only once the user has opened the drawer.
        getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, toolsFragment).commit();
        
    	// Sets up the home button so the ActionBarDrawerToggle can act on it. A
    	// NullPointerException from this block is swallowed and the action bar keeps its defaults.
    	try{
	    	ActionBar actionBar = getSupportActionBar();
	    	if (actionBar != null) {
	    		actionBar.setDisplayHomeAsUpEnabled(true);
	    		actionBar.setHomeButtonEnabled(true);
	    		actionBar.setElevation(2.0F);
	    	}
    	} catch (NullPointerException ex) {
    		
    	}
    	
        // Both drawer events reset the title, rebuild the options menu and rebuild the pager, so
        // changes made from the drawer's tools show up.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(R.string.app_name);
                supportInvalidateOptionsMenu();
                mPagerAdapter.notifyDataSetChanged();	
            }

            public void onDrawerOpened(View view) {
                getSupportActionBar().setTitle(R.string.app_name);
                supportInvalidateOptionsMenu();
                mPagerAdapter.notifyDataSetChanged();
                // Fills the account fields each time the drawer opens so they show the current
                // MbcApplication user id and pseudo.
                TextView textEmail = (TextView) toolsFragment.getView().findViewById(R.id.email_account);
                TextView textPseudo = (TextView) toolsFragment.getView().findViewById(R.id.pseudo_account);
                textEmail.setText(MbcApplication.getIdUser());
                textPseudo.setText(MbcApplication.getPseudoUser());
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
	    try {
	        // Reaches by reflection into the DrawerLayout's left ViewDragHelper and doubles the
	        // width of the edge strip where a swipe opens the drawer; an edge of 20 px becomes 40
	        // px. If either field is not found, the exception is printed and the default width
	        // stays.
	        Field mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");//mRightDragger for right obviously
	        mDragger.setAccessible(true);
	        ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);

	        Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
	        mEdgeSize.setAccessible(true);
	        int edge = mEdgeSize.getInt(draggerObj);

	        mEdgeSize.setInt(draggerObj, edge * 2);
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    }
	    
        // Pager adapter
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());

        // Find the pager widget and set the adapter
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Registers this activity as the page listener so that onPageSelected updates the view
        // mode and menu on every tab change.
        mViewPager.addOnPageChangeListener(this);
        // The check only runs when more than one storage path is found. If none of
        // StorageOptions.paths equals the current picture folder, a one-button warning is shown.
        // With one or no path, nothing is checked.
        StorageOptions.determineStorageOptions();
        if (StorageOptions.count > 1) {
        	boolean bStoragePermissionFound = false;
        	for (int i = 0;i < StorageOptions.count; i++) {
        		// Compares exact strings, so a path that differs only in a trailing separator
        		// counts as not found.
        		if (StorageOptions.paths[i].equals(MbcApplication.getCurrentPictureFolder())) {
        			bStoragePermissionFound = true;
        		}
        	}
        	if (!bStoragePermissionFound) {
    	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	        alertDialog.setIcon(R.drawable.ic_launcher);
    	        alertDialog.setTitle(getString(R.string.app_name));
    	        alertDialog.setMessage(getString(R.string.sdcard_not_in_write_access));
    	        alertDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()  {  
    	           public void onClick(DialogInterface dialog, int which) {  
    	            dialog.dismiss();	
    	          }  
    	        });  
    	        alertDialog.create().show();
        	}
        }
    }
    
    /**
     * Opens the account screen and does not wait for a result.
     */
    public void manageAccount() {
    	Intent intent = new Intent(this, MyAccountActivity.class);
    	startActivity(intent);
    }
  
    @Override
	public void onBackPressed() {
	    // Back steps out in layers: first it closes an open drawer, then it returns to tab 0 from
	    // any other tab, and only on tab 0 with the drawer closed does it leave the activity.
	    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
	    	mDrawerLayout.closeDrawers();
	    } else if (mViewPager.getCurrentItem() != 0) {
	    	mViewPager.setCurrentItem(0);
	    } else {
	    	super.onBackPressed();
	    }
	}
    

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so its home icon matches the new
        // configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
	@Override
	public void onDestroy() {
		// Detaches this activity from each task that is still running, so a task that outlives the
		// activity never calls back into it. Tasks that are idle are left alone, and onResume
		// attaches again to any that are still running.
		lastPopupView = null;
		if (CatalogLoader.getInstance().isDownloadInProgress()) {
			CatalogLoader.getInstance().clearObserver();
		}
		if (CatalogRemover.getInstance().isRemoveInProgress()) {
			CatalogRemover.getInstance().clearObserver();
		}
		if (FolderMover.getInstance().isMoveInProgress()) {
			FolderMover.getInstance().clearObserver();
		}
		if (ImportCollection.getInstance().isImportCollectionInProgress()) {
			ImportCollection.getInstance().clearObserver();
		}
		if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
			CatalogImportExcel.getInstance().clearObserver();
		}
		if (CatalogExportExcel.getInstance().isCatalogExportExcelInProgress()) {
			CatalogExportExcel.getInstance().clearObserver();
		}
		if (CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress()) {
			CatalogCloudUpload.getInstance().clearObserver();
		}
		super.onDestroy();
	}
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggle the drawer
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();
    	if (id == R.id.menu_allcatalogs_search_id) {
    		// Goes through the same guarded onSearchRequested path as the system search key.
    		onSearchRequested();
    	} else if (id == R.id.menu_favorite_id) {
    		searchFavorites();
    	} else if (id == R.id.menu_synoptic_id) {
    		// The synoptic flag lives in MbcApplication. Rebuilding the pager makes the fragments
    		// read it again, and updateMenuVisibility swaps which of the two toggle items is
    		// shown.
    		MbcApplication._isSynopticView = true;
	    	updateMenuVisibility(myMenu);
	    	mPagerAdapter.notifyDataSetChanged();
    	} else if (id == R.id.menu_list_id) {
    		MbcApplication._isSynopticView = false;
	    	updateMenuVisibility(myMenu);
	    	mPagerAdapter.notifyDataSetChanged();
    	} else if (id == R.id.menu_warn_id) {
 	        // Shows the current news text. Only the OK button saves the news id in the package
 	        // preferences, so updateMenuVisibility hides the news item from then on until
 	        // MbcApplication holds a different id.
 	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	        alertDialog.setIcon(R.drawable.ic_launcher);
	        alertDialog.setTitle(getString(R.string.warn_news_information));
	        alertDialog.setMessage(MbcApplication._sWarnNewsInformation);
	        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()  {  
	           public void onClick(DialogInterface dialog, int which) { 
	        	  SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
      			  SharedPreferences.Editor editor = sharedPref.edit();                   
              	  editor.putString("idWarnNewsInformation", MbcApplication._idWarnNewsInformation);
              	  editor.apply();  
              	  updateMenuVisibility(myMenu);
              	  dialog.dismiss();
	          }  
	        });  
	        alertDialog.create().show();
    	} else if (id == R.id.menu_add_new_catalog_id) {
    		// Opens the editor in create mode with every reference empty. Its result comes back
    		// under ADD_MODIFY_ELEMENT_REQUEST_CODE, and on success the catalog list tab is shown.
    		final Intent addModifyIntent = new Intent(this, AddModifyElementActivity.class);
    		addModifyIntent.putExtra(EXTRA_MESSAGE_MODIFY_OR_CREATE, "CREATE_CATALOG");
    		addModifyIntent.putExtra(EXTRA_MESSAGE_CATALOG_REF, "");
	    	addModifyIntent.putExtra(EXTRA_MESSAGE_CATALOG_NAME, "");
	    	addModifyIntent.putExtra(EXTRA_MESSAGE_CATALOG_ICON_FILENAME,"");
	    	addModifyIntent.putExtra(EXTRA_MESSAGE_SUBLEVEL_REF, "");
	    	addModifyIntent.putExtra(EXTRA_MESSAGE_SUBLEVEL_NAME, "");
	    	addModifyIntent.putExtra(EXTRA_MESSAGE_OBJECT_REF, "");
    		startActivityForResult(addModifyIntent, ADD_MODIFY_ELEMENT_REQUEST_CODE);
    	}
        // Handled items still go on to the superclass, so the method returns whatever the
        // superclass returns.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// License version
        if (requestCode == BUY_LICENSE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {  
	        	// A successful purchase turns on premium and rebuilds the pager so the tabs
	        	// reflect it. The activation code request is sent only when Utils.isOnline says
	        	// the device is online.
	        	MbcApplication.activatePremium();
	        	Toast.makeText(this, getString(R.string.premium_version_activated), Toast.LENGTH_LONG).show();
            	mPagerAdapter.notifyDataSetChanged();
	        	if (Utils.isOnline()) {	
				    // On appelle le service pour s'enregistrer
				    new MainScreenFragment.CreateAndSendCode(getString(R.string.urlCreateActivationCode),getString(R.string.urlSendActivationCodeByEmail),getString(R.string.folder_catalog)).execute();	
	        	}	
            }
        } else if (requestCode == ADD_MODIFY_ELEMENT_REQUEST_CODE) {	
            if (resultCode == RESULT_OK) {
            	// After a successful create, tab 1 is shown, where the new entry is listed.
            	mViewPager.setCurrentItem(1);
            }
        } else {
        	// Any other request code with RESULT_OK is treated as a picked avatar image. The image
        	// is decoded from the returned Uri, written as JPEG at quality 100 to the default
        	// avatar file, loaded back into the avatar view, and then uploaded by
        	// UploadAvatarTask.
        	if (resultCode == RESULT_OK) {
        		try {
        			final Uri imageUri = data.getData();
        			final InputStream imageStream = MbcApplication.getAppContext().getContentResolver().openInputStream(imageUri);
        			final Bitmap selectedImage;
        			try {
        				selectedImage = BitmapFactory.decodeStream(imageStream);
        			} finally {
        				// The input stream is closed even when decoding throws.
        				imageStream.close();
        			}
        			// BitmapFactory.decodeStream returns null for data it cannot decode. Throwing
        			// here sends that case to the same error toast as the other failures.
        			if (selectedImage == null) {
        				throw new IOException("picture not decodable");
        			}
        			FileOutputStream out = new FileOutputStream(MbcApplication.getDefaultAvatarFilename());
        			try {
        				selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out); 
        				Drawable drawable = Drawable.createFromPath(MbcApplication.getDefaultAvatarFilename().getPath());
        				AvatarImageView avatarImageView = (AvatarImageView) findViewById(R.id.civ_avatar);
        				avatarImageView.setImageDrawable(drawable);
        				// Loads the avatar view from the file just written rather than from the
        				// in-memory bitmap, so the view shows what will be uploaded.
        				avatarImageView.setState(2);
        				out.flush();
        			} finally {
        				out.close();
        			}
        			// Frees the decoded bitmap's pixels once the file has been written, since
        			// large images are what lead to OutOfMemoryError here.
        			selectedImage.recycle();
        			// Upload the picture
        			UploadAvatarTask uploadAvatarTask = new UploadAvatarTask(this);
        			uploadAvatarTask.execute();
        		} catch (IOException | NullPointerException | OutOfMemoryError ex) {
        			Toast.makeText(MbcApplication.getAppContext(), getString(R.string.error_while_add_picture), Toast.LENGTH_LONG).show();
        			return;
        		} 
        	}
        }
        // Reached for every path except the picture error path above.
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	
	
	
	
    @Override
    protected void onResume() {
		// Attaches this activity again to every task still running, which pairs with the detaching
		// done in onDestroy. Task events fired while no observer was attached are not replayed
		// here.
		if (CatalogLoader.getInstance().isDownloadInProgress()) {
			CatalogLoader.getInstance().setObserver(this);
		}
		if (CatalogRemover.getInstance().isRemoveInProgress()) {
			CatalogRemover.getInstance().setObserver(this);
		}
		if (FolderMover.getInstance().isMoveInProgress()) {
			FolderMover.getInstance().setObserver(this);
		}
		if (ImportCollection.getInstance().isImportCollectionInProgress()) {
			ImportCollection.getInstance().setObserver(this);
		}
		if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
			CatalogImportExcel.getInstance().setObserver(this);
		}
		if (CatalogExportExcel.getInstance().isCatalogExportExcelInProgress()) {
			CatalogExportExcel.getInstance().setObserver(this);
		}
		if (CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress()) {
			CatalogCloudUpload.getInstance().setObserver(this);
		}
			
    	// Runs before the menu exists on first start; updateMenuVisibility ignores a null menu in
    	// that case.
    	updateMenuVisibility(myMenu);
    	super.onResume();
    }
    

    
    // Method called when a search is requested
    @Override
    public boolean onSearchRequested() {
    	// Search is refused while a catalog is being removed or downloaded. Returning false tells
    	// the system that no search was started.
    	if (CatalogRemover.getInstance().isRemoveInProgress()) {
    		Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG).show();  		
    		return false;
    	} else if (CatalogLoader.getInstance().isDownloadInProgress()) {
    		Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG).show();
    		return false;
    	} else {
	    	// Empty catalog and sublevel references are passed in the app data, and the last
	    	// searched word is prefilled and selected.
	    	Bundle appData = new Bundle(); 
	    	appData.putString("CATALOG_REFERENCE", "");
	    	appData.putString("SUBLEVEL_REFERENCE", "");
	
			startSearch(MbcApplication._sLastResearchedWord,true,appData,false); // Lancement de la recherche
			return true;
    	}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.main_activity_actions, menu);
	    // Keeps the menu so that later page changes and dialogs can update which items are
	    // visible.
	    myMenu = menu;
	    updateMenuVisibility(myMenu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * Sets which action-bar items are visible for the current tab. The null check is on the
	 * parameter while the lookups use myMenu; every caller passes myMenu, so both refer to the
	 * same menu.
	 */
	private void updateMenuVisibility(Menu _myMenu) {
        SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// The id of the news the user last confirmed, or an empty string if none has been
		// confirmed yet.
		String sWarnNews = sharedPref.getString("idWarnNewsInformation","");

		if (_myMenu != null) {
			final MenuItem menuAddNewCatalog = myMenu.findItem(R.id.menu_add_new_catalog_id);
			MenuItem menuFavorite  = myMenu.findItem(R.id.menu_favorite_id);
			MenuItem menuAllCatalogsSearch  = myMenu.findItem(R.id.menu_allcatalogs_search_id);
			final MenuItem menuSynoptic   = myMenu.findItem(R.id.menu_synoptic_id);	 
			final MenuItem menuList       = myMenu.findItem(R.id.menu_list_id);
			final MenuItem menuNews       = myMenu.findItem(R.id.menu_warn_id);
			
			
			final int position = mViewPager.getCurrentItem();
			// When there is no news text, the news item's visibility is not changed. Otherwise it
			// is shown only on tab 0 and only while the confirmed id differs from the current one.
			if (MbcApplication._sWarnNewsInformation != null) {
				if (sWarnNews.equals(MbcApplication._idWarnNewsInformation) == false) {
					if (position == 0) {
						menuNews.setVisible(true);
					} else {
						menuNews.setVisible(false);
					}
				} else {
					menuNews.setVisible(false);
				}
			}
			
	    	// Removing menu according to has_edit_param_names value
	    	if (getString(R.string.has_edit_param_names).equals("yes") == true)	{
	    		// Both items are removed from this Menu instance for good. Setting the locals to
	    		// null makes the visibility blocks below skip them instead of acting on items that
	    		// are gone.
	    		_myMenu.removeItem(R.id.menu_allcatalogs_search_id);
	    		_myMenu.removeItem(R.id.menu_favorite_id);
	    		menuFavorite = null;
	    		menuAllCatalogsSearch = null;
	    	}
			
			// Only tab 2 offers the view toggle, and it shows the item for the mode not in use: in
			// list view the synoptic item, in synoptic view the list item. Every other tab hides
			// both.
			if ((menuSynoptic != null) && (menuList != null)) {
				if (position == 2) {
					if (MbcApplication._isSynopticView == false) {
						menuSynoptic.setVisible(true);
						menuList.setVisible(false);
					} else {
						menuSynoptic.setVisible(false);
						menuList.setVisible(true);
					}
				} else {
					menuSynoptic.setVisible(false);
					menuList.setVisible(false);
				}
			}	
			
			// Creating a catalog is offered only on the catalog list tab (position 1).
			if (menuAddNewCatalog != null) {
				if (position == 1) {
			        menuAddNewCatalog.setVisible(true);
				} else {
			        menuAddNewCatalog.setVisible(false);
				}
			}	
			
			// Favorites and search across catalogs are hidden on the main tab and shown on every
			// other tab.
			if (menuFavorite != null) {
				if (position == 0) {
					menuFavorite.setVisible(false);
				} else {
					menuFavorite.setVisible(true);
				}
			}	
			
			if (menuAllCatalogsSearch != null) {
				if (position == 0) {
					menuAllCatalogsSearch.setVisible(false);
				} else {
					menuAllCatalogsSearch.setVisible(true);
				}
			}
		}
	}
	
    // Method called when the "search all favorites" is pressed
    public void searchFavorites() {
    	// Uses the same guards as onSearchRequested: while a removal or download runs, it only
    	// shows a toast and does nothing else.
    	if (CatalogRemover.getInstance().isRemoveInProgress()) {
    		Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG).show();  		
    	} else if (CatalogLoader.getInstance().isDownloadInProgress()) {
    		Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG).show();
    	} else {
			final Intent searchFavoritesIntent = new Intent(this, AllSearchResultActivity.class);
			// Passes an empty catalog reference to the results screen.
			searchFavoritesIntent.putExtra(EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE, "");
			startActivity(searchFavoritesIntent); 
    	}
	}
	
    // Method for notes
    public void manageNote(View view) {
    	// Tapping does nothing while a catalog is being removed. Otherwise the view is stored in
    	// lastPopupView before the popup is shown, so the click handler can read the same row's
    	// tag.
    	if (CatalogRemover.getInstance().isRemoveInProgress()) {
    		// Impossible action during a removing catalog process
    	} else {
	        PopupMenu popup = new PopupMenu(this, view);
	        popup.setOnMenuItemClickListener(this);
	        lastPopupView = view;
	        MenuInflater inflater = popup.getMenuInflater();
	        inflater.inflate(R.menu.main_activity_popup, popup.getMenu());
	        // Modifying the menu according to the tag
	        String[] tag = (String[]) lastPopupView.getTag();
	        // Reads tag indices 2, 3 and 5 here. The tag must be a String[] with at least six
	        // entries, or the cast or indexing throws.
	        String sHasNotes                = tag[2];
	        String sHasNote                 = tag[3];
	        String sType                    = tag[5];
	        // A null type is treated as an empty string, so the equals checks below cannot throw
	        // and the row counts as not private.
	        if (sType == null) {sType = "";}
	        
	        // Cleaning notes not necessary
	        if (sHasNotes.equals("NO"))  {
	            // "Remove all notes" is dropped only when index 2 is exactly "NO"; any other value
	            // keeps it.
	            popup.getMenu().removeItem(R.id.menu_remove_all_notes_id);	
	        }
	        // Cleaning if not private catalog for modify
	        if (!(sType.equals("P") && (MbcApplication.getCurrentViewMode() == ViewMode.CATALOGS))) {
	        	// Editing a catalog is offered only for type "P" in CATALOGS view mode.
	        	popup.getMenu().removeItem(R.id.menu_modify_catalog_id);
	        }
	        // Cleaning remove note not necessary
	        if (sHasNote.equals("NO"))    {
	        	// "NO" drops the remove-note item. "YES" keeps it and retitles the add item as
	        	// modify. Any other value keeps both items unchanged.
	        	popup.getMenu().removeItem(R.id.menu_remove_note_id);
	        } else if (sHasNote.equals("YES")) {
	        	// Renaming the menu Modify note
	        	MenuItem menuAddNote = popup.getMenu().findItem(R.id.menu_add_note_id);
	        	menuAddNote.setTitle(R.string.menu_modify_note);
	        }		
	        
	 		// Cleaning remove catalog and choose menu title according to view if requested
	 		if ( (CatalogLoader.getInstance().isDownloadInProgress() == false) && (ImportCollection.getInstance().isImportCollectionInProgress() == false) && (FolderMover.getInstance().isMoveInProgress() == false) ) {
		        // Reached only when no download, collection import or folder move is running. The
		        // remove item is then given a title matching the current view mode, and in any
		        // other mode the menu's own title stays.
		        if (MbcApplication.getCurrentViewMode() == ViewMode.CATALOGS) {
	        		MenuItem menuRemoveCatalog = popup.getMenu().findItem(R.id.menu_remove_catalog_id);	
	        		menuRemoveCatalog.setTitle(R.string.menu_remove_catalog);
	        	} else if (MbcApplication.getCurrentViewMode() == ViewMode.COLLECTION) {
	        		MenuItem menuRemoveCatalog = popup.getMenu().findItem(R.id.menu_remove_catalog_id);	
	        		menuRemoveCatalog.setTitle(R.string.menu_remove_collection);
	        	} else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_SOLD) {
	        		MenuItem menuRemoveCatalog = popup.getMenu().findItem(R.id.menu_remove_catalog_id);	
	        		menuRemoveCatalog.setTitle(R.string.menu_remove_to_sold);
	        	} else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_BUY) {
	        		MenuItem menuRemoveCatalog = popup.getMenu().findItem(R.id.menu_remove_catalog_id);	
	        		menuRemoveCatalog.setTitle(R.string.menu_remove_to_buy);
	        	} else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_EXCHANGE) {
	        		MenuItem menuRemoveCatalog = popup.getMenu().findItem(R.id.menu_remove_catalog_id);	
	        		menuRemoveCatalog.setTitle(R.string.menu_remove_to_exchange);
	        	}
	 		} else {
	        	// While any of those three tasks runs, the remove item is taken out of the popup
	        	// altogether.
	        	popup.getMenu().removeItem(R.id.menu_remove_catalog_id);	
	 		}
	 		
			// Cleaning PDF export if requested 
			if (((MbcApplication.getCurrentViewMode() == ViewMode.CATALOGS) || (MbcApplication.getCurrentViewMode() == ViewMode.COLLECTION)) && getString(R.string.has_export_pdf).equals("yes")) {
				/* Nothing */
			} else {
				// The PDF export item is kept only in CATALOGS or COLLECTION mode and only when
				// the has_export_pdf resource is "yes".
				popup.getMenu().removeItem(R.id.menu_save_as_pdf_id); 
			}

	 		// Cleaning export XLS if private catalog is not selected 
			if (sType.equals("P") && getString(R.string.has_export_catalog_as_excel).equals("yes")) {
				/* Nothing */
			} else {
				// The Excel export item is kept only for type "P" rows and only when
				// has_export_catalog_as_excel is "yes".
				popup.getMenu().removeItem(R.id.menu_save_as_excel_id); 	
			}
			
	        popup.show();
    	}

	} 
    
	
    @Override
    public void onPageSelected(int position) {
        // Every tab sets the current view mode from its position. Only positions above 1 change
        // the management pair. If management is CATALOGS, it stays CATALOGS and the last mode
        // becomes the tab's mode. Otherwise the old management mode becomes the last mode and the
        // tab's mode becomes the management mode.
        MbcApplication.setCurrentViewMode(MbcApplication.getViewMode(position));
        if (position > 1) {
        	if (MbcApplication.getManagementMode() == ViewMode.CATALOGS) {
        		MbcApplication.setLastManagementMode(MbcApplication.getViewMode(position));
        		MbcApplication.setManagementMode(MbcApplication.getManagementMode());
        	} else {
        		MbcApplication.setLastManagementMode(MbcApplication.getManagementMode());
        		MbcApplication.setManagementMode(MbcApplication.getViewMode(position));
        	}
        }
    	// Runs last so the menu matches the new position and mode.
    	updateMenuVisibility(myMenu);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
    	
    	// Every branch gets its data from lastPopupView's tag, as set by manageNote. The method
    	// returns true whichever item was picked.
    	if (item.getItemId() == R.id.menu_add_note_id) {
    		if (lastPopupView != null) {
	    		String[] tag = (String[]) lastPopupView.getTag();
	    		
	            final Intent editNoteIntent = new Intent(this, NoteActivity.class);
	            // Opens the note editor at catalog level: only the catalog reference is set, and
	            // the sublevel and object references are empty.
	            editNoteIntent.putExtra(EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE, tag[1]);
	            editNoteIntent.putExtra(EXTRA_MESSAGE_NOTE_SUBLEVEL_REFERENCE,"");
	            editNoteIntent.putExtra(EXTRA_MESSAGE_NOTE_OBJECT_REFERENCE,"");
	            startActivity(editNoteIntent);    		}
    	} else if (item.getItemId() == R.id.menu_remove_note_id) {
    		if (lastPopupView != null) {
	    		String[] tag = (String[]) lastPopupView.getTag();
	            // Index 4 is parsed as a long, so a value that is not a number throws
	            // NumberFormatException. WaitingActivity is opened after the delete.
	            NoteBean.deleteNoteFromId(Long.valueOf(tag[4]),MbcApplication._CurrentViewMode);
	            final Intent WaitingIntent = new Intent(this, WaitingActivity.class);
	            startActivity(WaitingIntent);    		
    		}
    	} else if (item.getItemId() == R.id.menu_remove_all_notes_id) {
    		if (lastPopupView != null) {
	    		String[] tag = (String[]) lastPopupView.getTag();
	            // Deletes every note of the catalog in the current view mode, then opens
	            // WaitingActivity.
	            NoteBean.deleteAllNotesInCatalog(tag[1],MbcApplication._CurrentViewMode);
	            final Intent WaitingIntent = new Intent(this, WaitingActivity.class);
	            startActivity(WaitingIntent);    		
    		}
    	} else if (item.getItemId() == R.id.menu_modify_catalog_id) {
    		if (lastPopupView != null) {
	    		String[] tag = (String[]) lastPopupView.getTag();
	     		// Indices 0, 1 and 6 fill the editor in modify mode. It is started without a
	     		// request code, so the catalog list tab is not shown afterwards as it is after a
	     		// create.
	     		String sCatalogName           = tag[0];
	    		String sCatalogReference      = tag[1];	
    			String sCatalogIconFilename   = tag[6];
	    		// Catalog modification
	    		final Intent addModifyIntent = new Intent(this, AddModifyElementActivity.class);
	    		addModifyIntent.putExtra(EXTRA_MESSAGE_MODIFY_OR_CREATE, "MODIFY_CATALOG");
	    		addModifyIntent.putExtra(EXTRA_MESSAGE_CATALOG_REF,sCatalogReference);
		    	addModifyIntent.putExtra(EXTRA_MESSAGE_CATALOG_NAME,sCatalogName);	  	
		    	addModifyIntent.putExtra(EXTRA_MESSAGE_CATALOG_ICON_FILENAME,sCatalogIconFilename);
		    	addModifyIntent.putExtra(EXTRA_MESSAGE_SUBLEVEL_REF,"");
		    	addModifyIntent.putExtra(EXTRA_MESSAGE_SUBLEVEL_NAME,"");
		    	addModifyIntent.putExtra(EXTRA_MESSAGE_OBJECT_REF,"");
	    		startActivity(addModifyIntent);
    		}
    	} else if (item.getItemId() == R.id.menu_save_as_pdf_id) {
    		String[] tag = (String[]) lastPopupView.getTag();
    		String sCatalogName            = tag[0];
    		String sCatalogReference       = tag[1];
    		
			// Export PDF
			String filename = MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath() + "/" + Utils.replaceBadCharacters(sCatalogName) + ".pdf"; 	
			// The output path is the app's external files directory plus the catalog name passed
			// through Utils.replaceBadCharacters, with ".pdf" appended.
			final Intent pdfIntent = new Intent(this, PdfExportActivity.class);
			pdfIntent.putExtra(EXTRA_MESSAGE_PDF_EXPORT_FILE,filename);
			pdfIntent.putExtra(EXTRA_MESSAGE_CATALOG_REF,sCatalogReference);
			startActivity(pdfIntent); 
    	} else if (item.getItemId() == R.id.menu_save_as_excel_id) {
    		String[] tag = (String[]) lastPopupView.getTag();
    		String sCatalogName            = tag[0];
    		String sCatalogReference       = tag[1];    	
    		String sCatalogIconFilename    = tag[6];
    		String sNbObjects              = tag[7];
    		String sNbPictures             = tag[8];
			// Export XLS
			String sFileCatalogName = Utils.replaceBadCharacters(sCatalogName);
			String filename = MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath() + "/" + sFileCatalogName + ".xls"; 
			final Intent excelIntent = new Intent(this, CatalogExportExcelActivity.class);
			excelIntent.putExtra(EXTRA_MESSAGE_EXCEL_EXPORT_FILE,filename);
			excelIntent.putExtra(EXTRA_MESSAGE_CATALOG_REF,sCatalogReference);
			excelIntent.putExtra(EXTRA_MESSAGE_CATALOG_NAME,sCatalogName);
			excelIntent.putExtra(EXTRA_MESSAGE_CATALOG_ICON_FILENAME,sCatalogIconFilename);
			excelIntent.putExtra(EXTRA_MESSAGE_CATALOG_NB_OBJECT,sNbObjects);
			excelIntent.putExtra(EXTRA_MESSAGE_CATALOG_NB_PICTURE,sNbPictures);
			startActivity(excelIntent); 
    	} else if (item.getItemId() == R.id.menu_remove_catalog_id) {
    		if (lastPopupView != null) {
	    		String[] tag = (String[]) lastPopupView.getTag();
	     		String sCatalogName            = tag[0];
	    		String sCatalogReference       = tag[1];
	         	// In CATALOGS mode this text stays empty and goes unused, because that mode goes
	         	// through removeCatalog and its own dialog.
	         	String from = "";
	    		
        		// Suppression pour le catalogue
	         	if (MbcApplication.getCurrentViewMode() == ViewMode.COLLECTION) {
	         		from = getString(R.string.from_collection);
	         	} else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_BUY) {
     		  		from = getString(R.string.from_to_buy);
	         	} else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_SOLD) {
	          		from = getString(R.string.from_to_sold);
	         	} else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_EXCHANGE) {
	          		from = getString(R.string.from_to_exchange);
	         	}
        		// Catalogs go through removeCatalog and its remover activity. Every other mode
        		// only sets the catalog's counters for that mode to zero, after a confirmation.
        		if (MbcApplication.getCurrentViewMode() == ViewMode.CATALOGS) {
	    			removeCatalog(sCatalogName,sCatalogReference);
        		} else {
	    	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    	        alertDialog.setIcon(R.drawable.ic_launcher);
	    	        alertDialog.setTitle(getString(R.string.app_name));
	    	        alertDialog.setMessage(getString(R.string.confirm_remove_object,sCatalogName,from));
	    	        // Not cancelable, so the only way out of the dialog is Yes or No.
	    	        alertDialog.setCancelable(false);
	    	        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()  {  
	    	           public void onClick(DialogInterface dialog, int which) { 
	    	        	  dialog.dismiss();
	    	          	  // The view mode is read again when Yes is clicked, not when the dialog
	    	          	  // was built. If it has become CATALOGS by then, no counters are reset,
	    	          	  // but the notes are still deleted.
	    	          	  if (MbcApplication.getCurrentViewMode() == ViewMode.COLLECTION) {
	    	              	removeFromCollection(sCatalogReference);
	    		  		} else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_BUY) {
	    	              	removeFromToBuy(sCatalogReference);
	    		  		} else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_SOLD) {
	    	              	removeFromToSold(sCatalogReference);
	    		  		} else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_EXCHANGE) {
	    	              	removeFromToExchange(sCatalogReference);
	    		  		}
	    				// Notes are deleted for the same view mode that was just reset.
	    				NoteBean.deleteAllNotesInCatalog(sCatalogReference,MbcApplication.getCurrentViewMode()); // Delete all notes which are related to catalogue
      		  			final Intent WaitingIntent = new Intent(MbcApplication.getAppContext(), WaitingActivity.class);
      		  			startActivity(WaitingIntent);
	    	          }  
	    	        });  
	    	        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()  {  
	    	           public void onClick(DialogInterface dialog, int which) {  
	    	            dialog.dismiss();	
	    	          }  
	    	        });  
	    	        alertDialog.create().show();      
        		}
    		}	
    	}
    	return true;
    }
    	    
    /**
     * Sets all four collection counters of the catalog's rows to zero instead of deleting the
     * rows. The reference is bound as a parameter, so it cannot change the SQL.
     */
    private void removeFromCollection(String sCatalogReference) {
		String sSQL3 =  "UPDATE collection_table" +
				" SET collection_nb_t1=0" +
				", collection_nb_t2=0" +
				", collection_nb_t3=0" +
				", collection_nb_t4=0" +
				" WHERE collection_catalog_reference=?";
		MbcApplication._db.getWritableDatabase().execSQL(sSQL3, new Object[] { sCatalogReference });
    }
    /**
     * The same as removeFromCollection, but for the four to-buy counters.
     */
    private void removeFromToBuy(String sCatalogReference) {
				String sSQL3 =  "UPDATE collection_table" +
				" SET to_buy_nb_t1=0" +
				", to_buy_nb_t2=0" +
				", to_buy_nb_t3=0" +
				", to_buy_nb_t4=0" +
				" WHERE collection_catalog_reference=?";
		MbcApplication._db.getWritableDatabase().execSQL(sSQL3, new Object[] { sCatalogReference });
    }  
    /**
     * The same as removeFromCollection, but for the four to-sold counters.
     */
    private void removeFromToSold(String sCatalogReference) {
				String sSQL3 =  "UPDATE collection_table" +
				" SET to_sold_nb_t1=0" +
				", to_sold_nb_t2=0" +
				", to_sold_nb_t3=0" +
				", to_sold_nb_t4=0" +
				" WHERE collection_catalog_reference=?";
		MbcApplication._db.getWritableDatabase().execSQL(sSQL3, new Object[] { sCatalogReference });
    }    
    /**
     * The same as removeFromCollection, but for the four to-exchange counters.
     */
    private void removeFromToExchange(String sCatalogReference) {
				String sSQL3 =  "UPDATE collection_table" +
				" SET to_exchange_nb_t1=0" +
				", to_exchange_nb_t2=0" +
				", to_exchange_nb_t3=0" +
				", to_exchange_nb_t4=0" +
				" WHERE collection_catalog_reference=?";
		MbcApplication._db.getWritableDatabase().execSQL(sSQL3, new Object[] { sCatalogReference });
    }
    
    /**
     * Asks for confirmation before deleting a whole catalog. On Yes, WaitingActivity starts first
     * and CatalogRemoveActivity second, so the remover opens on top of the waiting screen. The
     * catalog reference is passed under the folder-name extra.
     */
    private void removeCatalog(final String sCatalogName, final String sCatalogReference) { 
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);  
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(getString(R.string.confirm_remove_catalog,sCatalogName));
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()  {  
           public void onClick(DialogInterface dialog, int which) { 
        	  dialog.dismiss();
      		  startActivity(new Intent(MainActivity.this, WaitingActivity.class));
      		  final Intent removeCatalogIntent = new Intent(getApplicationContext(), CatalogRemoveActivity.class);
      		  removeCatalogIntent.putExtra(EXTRA_MESSAGE_CATALOG_NAME, sCatalogName);
      		  removeCatalogIntent.putExtra(EXTRA_MESSAGE_CATALOG_FOLDER_NAME, sCatalogReference);
      		  startActivity(removeCatalogIntent);
          }  
        });  
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()  {  
           public void onClick(DialogInterface dialog, int which) {  
            dialog.dismiss();	
          }  
        });  
        alertDialog.create().show();      
    }

	@Override
	public void onCatalogDownloadStarted() {
	}

	@Override
	public void onProgress(CatalogLoader.CatalogStatus catalogDownloadStatus, int ratio) {
	}

	@Override
	public void onCatalogDownloaded(boolean unzip_done) {
		// A download that ends, whether it succeeded or failed, rebuilds every tab. The unzip_done
		// flag is not looked at.
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCatalogDownloadFailed() {
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFolderMoveStarted() {
	}

	@Override
	public void onProgress(FolderMover.FolderMoveStatus folderMoveStatus, int ratio) {
	}

	@Override
	public void onFolderMoveDone(boolean move_done) {
		// Every tab is rebuilt whether or not the move completed.
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFolderMoveFailed() {
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCatalogRemoveStarted() {
	}

	@Override
	public void onProgress(CatalogRemover.CatalogRemoveStatus catalogRemoveStatus) {
	}

	@Override
	public void onCatalogRemoveDone(boolean remove_done) {
		// Every tab is rebuilt when a removal finishes or fails.
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCatalogRemoveFailed() {
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onImportCollectionStarted() {
	}

	@Override
	public void onProgress(ImportCollection.ImportCollectionStatus importCollectionStatus, int ratio) {
	}

	@Override
	public void onImportCollectionDone(boolean import_collection_done) {
		// A finished import rebuilds the tabs. A failed import, below, leaves them as they are.
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onImportCollectionFailed() {
	}

	@Override
	public void onCatalogImportExcelStarted() {
	}

	@Override
	public void onProgress(CatalogImportExcel.CatalogImportExcelStatus catalogImportExcelStatus) {
	}

	@Override
	public void onCatalogImportExcelDone(boolean import_catalog_from_excel_done) {
		// Every tab is rebuilt when an Excel import finishes or fails.
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCatalogImportExcelFailed() {
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCatalogExportExcelStarted() {
	}

	@Override
	public void onProgress(CatalogExportExcel.CatalogExportExcelStatus catalogExportExcelStatus) {
	}

	@Override
	public void onCatalogExportExcelDone(boolean export_catalog_to_excel_done) {
		// Every tab is rebuilt when an Excel export finishes or fails.
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCatalogExportExcelFailed() {
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCatalogCloudUploadStarted() {
	}

	@Override
	public void onProgress(CatalogCloudUpload.CatalogCloudUploadStatus catalogCloudUploadStatus) {
	}

	@Override
	public void onCatalogCloudUploadDone(boolean export_catalog_to_cloud_done) {
		// Every tab is rebuilt when a cloud upload finishes or fails, the same as for the other
		// tasks.
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCatalogCloudUploadFailed() {
		mPagerAdapter.notifyDataSetChanged();
	}
}
