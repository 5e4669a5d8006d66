/*
 * Shows the sublevels of every loaded catalog as swipeable pages, one list per catalog, and
 * launches the screens that view, edit, move, annotate or clear a sublevel. Shared state lives in
 * MbcApplication static fields: the pager reads _CatalogBeans for its page count and titles, page
 * changes write _CatalogBean, and a row tap writes _SublevelBeans and _SublevelBean before
 * AllObjectsActivity opens. manageNote builds a per-row popup menu from a String array held in the
 * row view's tag and remembers that view, and onMenuItemClick reads the same tag to act. When data
 * may have changed, notifyDataSetChanged recreates the pages, because getItemPosition always
 * reports POSITION_NONE.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication.ViewMode;
import com.calmenia.mbc.gui.adapters.AllSublevelsAdapter;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.task.elementRemover.CatalogRemover;

import java.util.Collections;

/**
 * Becomes the CatalogRemover observer while a removal runs, so the pages can refresh when it
 * finishes. Also listens to its own row popup menus.
 */
public class AllSublevelsActivity extends AppCompatActivity implements CatalogRemover.CatalogRemoverObservable, PopupMenu.OnMenuItemClickListener {
	/**
	 * Intent extra keys. The three NOTE_ keys carry catalog, sublevel and object references to
	 * NoteActivity, and the catalog note key also carries the catalog to AllSearchResultActivity
	 * for the favorites action.
	 */
	public final static String EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE = "com.calmenia.mbc.MESSAGE_NOTE_CATALOG_REFERENCE";	
	public final static String EXTRA_MESSAGE_NOTE_SUBLEVEL_REFERENCE = "com.calmenia.mbc.MESSAGE_NOTE_SUBLEVEL_REFERENCE";	
	public final static String EXTRA_MESSAGE_NOTE_OBJECT_REFERENCE = "com.calmenia.mbc.MESSAGE_NOTE_OBJECT_REFERENCE";	
	public final static String EXTRA_MESSAGE_CATALOG_NAME = "com.calmenia.mbc.MESSAGE_CATALOG_NAME";
	public final static String EXTRA_MESSAGE_CATALOG_FOLDER_NAME = "com.calmenia.mbc.MESSAGE_CATALOG_FOLDER_NAME";	
	public final static String EXTRA_MESSAGE_SUBLEVEL_NAME = "com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME";
	public final static String EXTRA_MESSAGE_SUBLEVEL_REFERENCE = "com.calmenia.mbc.MESSAGE_SUBLEVEL_REFERENCE";
	public final static String EXTRA_MESSAGE_CATALOG_REFERENCE = "com.calmenia.mbc.MESSAGE_CATALOG_REFERENCE";	 
	
	/**
	 * The {@link PagerAdapter} that provides one sublevel list fragment per catalog.
	 */
	private PagerAdapter mPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;
	
    /**
     * Options menu captured in onCreateOptionsMenu, so the synoptic/list toggle can change item
     * visibility later without inflating the menu again.
     */
    private Menu myMenu;	
    /**
     * Row view that anchored the latest popup. Its tag supplies the references used by
     * onMenuItemClick, and each branch there skips its work while this is null. Cleared in
     * onDestroy so the activity no longer holds the view.
     */
    private View lastPopupView = null;  
	
	// Returns a PageListFragment for each catalog.
	public class PagerAdapter extends FragmentStatePagerAdapter {
	    public PagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem(int i) {
	        // Each call builds a new fragment and puts the page index in its arguments, so the
	        // fragment can look up its catalog again after it is recreated.
	        Fragment fragment = new PageListFragment();
	        Bundle args = new Bundle();
	        args.putInt(PageListFragment.PAGE_TYPE, i); 
	        fragment.setArguments(args);
	        return fragment;
	    }

	    @Override
	    public int getCount() {
	        // The page count follows the shared catalog list, so a catalog added or removed
	        // elsewhere changes the pages on the next notifyDataSetChanged.
	        return MbcApplication._CatalogBeans.size();
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        return MbcApplication._CatalogBeans.get(position).name;
	    }
	    
	    @Override
	    public int getItemPosition(Object object) {
	        // Reporting every fragment as gone makes notifyDataSetChanged destroy and recreate all
	        // pages. Each new fragment then fetches its sublevels again in onCreate, which is how
	        // view-mode changes, the synoptic toggle and removals become visible.
	        return POSITION_NONE;
	    }    
	    
	}

	// Fragment listing the sublevels of one catalog.
	public static class PageListFragment extends ListFragment implements AdapterView.OnItemClickListener {
	    /**
	     * Argument key for the zero-based catalog index this page shows.
	     */
	    public static final String PAGE_TYPE = "page_type";
	    private AllSublevelsAdapter adapter;
		
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        return inflater.inflate(R.layout.fragment_list_sublevel, container, false);
	    }
	    
	      @Override
	      public void onCreate(Bundle savedInstanceState) {
	          super.onCreate(savedInstanceState);
	              
	          // Defaults to page 0, the first catalog, when no arguments are set.
	          int page_type = 0;
	          if (getArguments() != null) {
	              page_type = getArguments().getInt(PAGE_TYPE);
	          }
	          
	          adapter = new AllSublevelsAdapter(getActivity());
		      setListAdapter(adapter);          
	    	  // Loads the sublevels once, when the fragment is created, filtered by the current
	    	  // view mode. A later refresh relies on the pager recreating the fragment, not on
	    	  // reloading here. The index must be within _CatalogBeans or get throws.
	    	  adapter.setItems(SublevelBean.fetchFromCatalogReference(MbcApplication._CatalogBeans.get(page_type).reference, MbcApplication.getCurrentViewMode()));		      
	      }	    

	      @Override
	      public void onResume() {
	          super.onResume();
		      // The listener is set in onResume because the list view exists only after
		      // onCreateView.
		      getListView().setOnItemClickListener(this);
		          
		      // The empty-list view is looked up in the activity's layout. Outside CATALOGS mode
		      // its text says the catalog has no sublevels for this mode; in CATALOGS mode the
		      // layout's own text stays.
		      if (MbcApplication.getCurrentViewMode() != ViewMode.CATALOGS) {
		    	  TextView v = (TextView) getActivity().findViewById(android.R.id.empty);
		    	  v.setText(getString(R.string.no_sublevel_in_catalog)); 	      
		      }		            
	      }
	      
	    @Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
	        try {
	          	 
		    	// Taps are refused only while the catalog of the current page is being removed.
		    	// Removal of a different catalog does not block navigation.
		    	if (CatalogRemover.getInstance().isRemoveInProgress() && CatalogRemover.getInstance().getCatalogName().equals(MbcApplication._CatalogBean.name)) {    	   
		    		Toast.makeText(MbcApplication.getAppContext(), R.string.please_wait_while_removing, Toast.LENGTH_LONG).show();
		    	} else {	    
			    	// Publishes this page's list as the shared sublevel list used by
			    	// AllObjectsActivity.
			    	MbcApplication._SublevelBeans = adapter.getItems();
			    	
					// When the resource flag is "yes", the shared list is reversed in place and
					// the index mirrored, so the selected bean is still the tapped row. Example
					// with rows [A, B, C] and position 0: the list becomes [C, B, A], and get(3 -
					// 0 - 1) returns A.
					if (MbcApplication.getAppContext().getString(R.string.reverse_sublevel_sort_order_in_list).equals("yes")) {			    	
						Collections.reverse(MbcApplication._SublevelBeans);
				    	MbcApplication._SublevelBean = MbcApplication._SublevelBeans.get(MbcApplication._SublevelBeans.size() - position - 1);				    	
					} else {
				    	MbcApplication._SublevelBean = MbcApplication._SublevelBeans.get(position);
					}			    	
			    	
			    	// The selection is already stored in MbcApplication, so the intent carries no
			    	// extras.
			    	Intent intent = new Intent(getActivity(), AllObjectsActivity.class);
			    	getActivity().startActivity(intent);  	    
	    		} 	      
	        } catch (Exception e) {
	        }
		}
	}	
     
     /**
      * Keeps MbcApplication._CatalogBean on the visible page's catalog. The add, favorites, search
      * and popup actions all read it. The scroll callbacks are left empty.
      */
     ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                    MbcApplication._CatalogBean = MbcApplication._CatalogBeans.get(position);
            }
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }
            public void onPageScrollStateChanged(int arg0)
            { 
            }
    };
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_sublevels);

		// Marking the tab strip as a decor view makes the ViewPager lay it out as a fixed strip
		// instead of treating it as a page.
		final PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_title_strip);
		((ViewPager.LayoutParams) pagerTabStrip.getLayoutParams()).isDecor = true;
		
		// The title names the current view mode. A mode not listed here keeps the default title.
		switch (MbcApplication.getCurrentViewMode()) {
		  case CATALOGS:		
			setTitle(R.string.change_mode_choice_catalogs);
	    	break;
		  case COLLECTION:		
			setTitle(R.string.change_mode_choice_collection);
	    	break;
	      case TO_BUY:		
			setTitle(R.string.change_mode_choice_to_buy);
	    	break;
	      case TO_SOLD:		
			setTitle(R.string.change_mode_choice_to_sold);
	    	break;
	      case TO_EXCHANGE:		
			setTitle(R.string.change_mode_choice_to_exchange);
	    	break;		  	    	    	
		}
		
		// Create the adapter that will return a fragment for each catalog.
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Replaces the display options with custom view, title and the Up arrow. Up is handled
			// in onSupportNavigateUp.
			actionBar.setDisplayOptions(
					ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
			
			actionBar.setElevation(2);			
		}
		
        // This activity becomes the observer only while a removal is active, so
        // onCatalogRemoveDone can refresh the pages when it completes.
        if (CatalogRemover.getInstance().isRemoveInProgress()) {
            // set the activity as observer
            CatalogRemover.getInstance().setObserver(this);
        }			
		
		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter must be set before the listener is added and before onResume calls
		// setCurrentItem.
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.addOnPageChangeListener(pageChangeListener);
	}
		
	@Override
	protected void onResume() {
		super.onResume(); 
			
        // Registers again on return, since another screen may have become the observer while this
        // one was hidden.
        if (CatalogRemover.getInstance().isRemoveInProgress()) {
            // set the activity as observer
            CatalogRemover.getInstance().setObserver(this);
        }
        	
		// Returns to the page of the catalog selected elsewhere. If that bean is no longer in the
		// list, indexOf gives -1 and the pager stays where it is.
		if (MbcApplication._CatalogBeans.indexOf(MbcApplication._CatalogBean) != -1) {
			mViewPager.setCurrentItem(MbcApplication._CatalogBeans.indexOf(MbcApplication._CatalogBean), true);
		}
		
		// Recreates every page so that changes made in other screens, such as edited sublevels or
		// notes, are fetched again.
		mPagerAdapter.notifyDataSetChanged(); 
	}
	
	@Override
	public void onDestroy() { 
		lastPopupView = null;
		super.onDestroy();    
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.all_sublevels_actions, menu);
        
        // Kept for updateMenuVisibility, which reads its items from this field.
        myMenu = menu;
        
        updateMenuVisibility(menu);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Visibility rules: in COLLECTION mode exactly one of synoptic and list is shown, the one that
     * switches away from the current view. In other modes both are hidden, and adding a sublevel
     * is offered only in CATALOGS mode. Items missing from the inflated menu are skipped by the
     * null checks.
     */
    private void updateMenuVisibility(Menu menu) {
        if (menu != null) {
        	MenuItem menu_add_new_sublevel_id = myMenu.findItem(R.id.menu_add_new_sublevel_id);
        	MenuItem menu_list_id = myMenu.findItem(R.id.menu_list_id);
        	MenuItem menu_synoptic_id = myMenu.findItem(R.id.menu_synoptic_id);     	
        	
        	// menu_list_id
        	if (MbcApplication.getCurrentViewMode() == ViewMode.COLLECTION && menu_synoptic_id != null && menu_list_id != null) {
        		if (!MbcApplication._isSynopticView) {
       				menu_synoptic_id.setVisible(true); 
           			menu_list_id.setVisible(false);         		    		
        		} else {
           	 		menu_synoptic_id.setVisible(false);
           			menu_list_id.setVisible(true);
        		}
        	}
        	
        	if (MbcApplication.getCurrentViewMode() != ViewMode.COLLECTION && menu_synoptic_id != null && menu_list_id != null) {
        		menu_synoptic_id.setVisible(false);
        		menu_list_id.setVisible(false);
        	}

        	if (MbcApplication.getCurrentViewMode() != ViewMode.CATALOGS && menu_add_new_sublevel_id != null) {
        		menu_add_new_sublevel_id.setVisible(false);        		
        	}          	
        }
    }    
            
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Each branch falls through to the super call, so the framework still sees the selection.
        if (itemId == R.id.menu_allsublevels_search_id) {
        	  onSearchRequested();        	  
        } else if (itemId == R.id.menu_synoptic_id) {
        	  // Sets the global flag that pages read when they are rebuilt. The menu then swaps
        	  // its toggle, and notifyDataSetChanged recreates the pages in the new view.
        	  MbcApplication._isSynopticView = true;
        	  updateMenuVisibility(myMenu);
        	  mPagerAdapter.notifyDataSetChanged();
        } else if (itemId == R.id.menu_list_id) {
        	  MbcApplication._isSynopticView = false;
        	  updateMenuVisibility(myMenu);
        	  mPagerAdapter.notifyDataSetChanged();
        } else if (itemId == R.id.menu_add_new_sublevel_id) {
    		  // Requests creation of a new sublevel in the visible page's catalog. The empty
    		  // sublevel and object references mark that nothing exists yet.
    		  Intent intent = new Intent(AllSublevelsActivity.this, AddModifyElementActivity.class);
    		  intent.putExtra("com.calmenia.mbc.MESSAGE_MODIFY_OR_CREATE", "CREATE_SUBLEVEL");
    		  intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF", MbcApplication._CatalogBean.reference);
    		  intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_NAME", MbcApplication._CatalogBean.name);
    		  intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_ICON_FILENAME", MbcApplication._CatalogBean.icon_filename);
    		  intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF", "");    
    		  intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME", "");
    		  intent.putExtra("com.calmenia.mbc.MESSAGE_OBJECT_REF", "");

    		  startActivity(intent);
        } else if (itemId == R.id.menu_favorite_id) {
        	  // Opens search results with only the current catalog reference, passed under the
        	  // note catalog key.
        	  Intent intent2 = new Intent(AllSublevelsActivity.this, AllSearchResultActivity.class);

        	  intent2.putExtra(EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE, MbcApplication._CatalogBean.reference);
    		  
    		  startActivity(intent2);
        }
            
        return (super.onOptionsItemSelected(item));
    }    

	@Override
	public boolean onSupportNavigateUp() {
		// Respond to the action bar's Up/Home button
		finish();
		// Returning true reports Up as handled after this screen closes.
		return true;
	}       

    @Override
    public boolean onSearchRequested() {       
		// Search is refused while any catalog removal or catalog download runs. Returning false
		// tells the framework that no search was started.
		if (CatalogRemover.getInstance().isRemoveInProgress()) {
		    // suppression en cours, on affiche un toast
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG).show();  
            return false;
		} else {
			if (CatalogLoader.getInstance().isDownloadInProgress()) {
				// le catalogue est en cours de téléchargement, on affiche un toast
				Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG).show();
				return false;
			} else {
			
				// The app search data scopes the query to the current catalog. The empty sublevel
				// reference widens it to all sublevels of that catalog.
				Bundle bundle = new Bundle();
				bundle.putString("CATALOG_REFERENCE", MbcApplication._CatalogBean.reference);
				bundle.putString("SUBLEVEL_REFERENCE", "");
				
			    String initialQuery = MbcApplication._sLastResearchedWord;
				
				// Prefills the last searched word with its text selected, and asks for an in-app
				// search rather than a global one.
				startSearch(initialQuery, true, bundle, false);
			}
		}
		
		return true;
    }

	/**
	 * Shows a row's action menu, anchored on v and trimmed to what applies to that row and view
	 * mode. The tag of v must be a String array of at least eight entries, at indexes 0 to 7:
	 * catalog reference, sublevel reference, sublevel-notes flag, object-note flag, note id,
	 * catalog name, sublevel name and sublevel type. The same removal guard applies as for a row
	 * tap.
	 */
	public void manageNote(View v) {		
		if (CatalogRemover.getInstance().isRemoveInProgress() && CatalogRemover.getInstance().getCatalogName().equals(MbcApplication._CatalogBean.name)) {    	   
			Toast.makeText(getApplicationContext(), R.string.please_wait_while_removing, Toast.LENGTH_LONG).show();
		} else {
			PopupMenu popupMenu = new PopupMenu(this, v);
			// This activity implements OnMenuItemClickListener
			popupMenu.setOnMenuItemClickListener(this);
			// Stored before show because onMenuItemClick receives only the item and must read this
			// row's tag through the view.
			lastPopupView = v;
			popupMenu.getMenuInflater().inflate(R.menu.all_sublevels_popup, popupMenu.getMenu());
			
			String fields[] = ((String[])v.getTag());
			String hasSublevelNotes = fields[2];
			String hasObjectNote = fields[3];  
			String sublevel_type = fields[7];
			// A null type is treated as empty, which then drops modify, move and remove below.
			if (sublevel_type == null) {
				sublevel_type = "";
			}
			
			if (hasSublevelNotes.equals("NO")) {
				popupMenu.getMenu().removeItem(R.id.menu_remove_all_notes_id);
			}
			
			// Only sublevels of type "P" can be modified, moved or removed.
			if (!sublevel_type.equals("P")) {
				popupMenu.getMenu().removeItem(R.id.menu_modify_sublevel_id);
				popupMenu.getMenu().removeItem(R.id.menu_move_sublevel_id);
				popupMenu.getMenu().removeItem(R.id.menu_remove_sublevel_id);				
			}
			
			// Moving needs a second catalog to move into.
			if (MbcApplication._CatalogBeans.size() == 1) {
				popupMenu.getMenu().removeItem(R.id.menu_move_sublevel_id);	
			}

			// "NO" drops the remove-note item. "YES" keeps it and retitles add as modify. Any
			// other value leaves both items as inflated.
			if (hasObjectNote.equals("NO")) {
				popupMenu.getMenu().removeItem(R.id.menu_remove_note_id);  
			} else {
				if (hasObjectNote.equals("YES")) {
					popupMenu.getMenu().findItem(R.id.menu_add_note_id).setTitle(R.string.menu_modify_note);
				}
			}

			// Structural edits stay limited to CATALOGS mode, whatever the sublevel type.
			if (MbcApplication.getCurrentViewMode() != ViewMode.CATALOGS) {
				popupMenu.getMenu().removeItem(R.id.menu_modify_sublevel_id);
				popupMenu.getMenu().removeItem(R.id.menu_move_sublevel_id);
				popupMenu.getMenu().removeItem(R.id.menu_remove_sublevel_id);				
			}	
			
			// The remove-from-list item is dropped only in CATALOGS mode. In every other mode
			// findItem below therefore finds it, and the setTitle calls never meet null.
			if (MbcApplication.getCurrentViewMode() == ViewMode.CATALOGS) {
				popupMenu.getMenu().removeItem(R.id.menu_remove_catalog_id);
			}
			if (MbcApplication.getCurrentViewMode() == ViewMode.COLLECTION) {
				popupMenu.getMenu().findItem(R.id.menu_remove_catalog_id).setTitle(R.string.menu_remove_collection);
			}          
			if (MbcApplication.getCurrentViewMode() == ViewMode.TO_SOLD) {
				popupMenu.getMenu().findItem(R.id.menu_remove_catalog_id).setTitle(R.string.menu_remove_to_sold);
			}
			if (MbcApplication.getCurrentViewMode() == ViewMode.TO_BUY) {
				popupMenu.getMenu().findItem(R.id.menu_remove_catalog_id).setTitle(R.string.menu_remove_to_buy);
			}
			if (MbcApplication.getCurrentViewMode() == ViewMode.TO_EXCHANGE) {
				popupMenu.getMenu().findItem(R.id.menu_remove_catalog_id).setTitle(R.string.menu_remove_to_exchange);
			}	
			
			// A generation item is kept only when it targets a list other than the current one:
			// TO_EXCHANGE loses both, TO_SOLD loses to-buy, and TO_BUY loses to-sold.
			if (MbcApplication.getCurrentViewMode() == ViewMode.TO_EXCHANGE) {
				popupMenu.getMenu().removeItem(R.id.menu_generate_to_sold_id);
				popupMenu.getMenu().removeItem(R.id.menu_generate_to_buy_id); 
			}					
			
			if (MbcApplication.getCurrentViewMode() == ViewMode.TO_SOLD) {
				popupMenu.getMenu().removeItem(R.id.menu_generate_to_buy_id); 
			}

			if (MbcApplication.getCurrentViewMode() == ViewMode.TO_BUY) {
				popupMenu.getMenu().removeItem(R.id.menu_generate_to_sold_id);  
			}
			
			// In CATALOGS mode both generation items are also removed when the collection mode
			// label resource is empty.
			if (MbcApplication.getCurrentViewMode() == ViewMode.CATALOGS && (getString(R.string.change_mode_choice_collection)).length() == 0) {
				popupMenu.getMenu().removeItem(R.id.menu_generate_to_sold_id);
				popupMenu.getMenu().removeItem(R.id.menu_generate_to_buy_id);  
			}
			
			popupMenu.show();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.menu_generate_to_sold_id) { 
			if (lastPopupView != null) {			
				String fields[] = ((String[])lastPopupView.getTag());
				String catalog_reference = fields[0];
				String sCatalogName = fields[5];
				String sublevel_reference = fields[1];
				String sSublevelName = fields[6];
								
				// Final copies so the dialog's anonymous listener can capture them.
				final String sCatalogReference = catalog_reference;
				final String sSublevelReference = sublevel_reference;
				
				AlertDialog.Builder builder =  new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(getString(R.string.app_name));
				builder.setMessage(getString(R.string.alertdialog_confirm_automatic_update_one_sublevel_to_sold, sSublevelName, sCatalogName));				  
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
								// The update is handed to AutomaticUpdateActivity only on
								// confirmation. TYPE_TO_USE is "0" here, while the to-buy branch
								// computes it.
								Intent intent = new Intent(MbcApplication.getAppContext(), AutomaticUpdateActivity.class);								
								intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF", sCatalogReference);
								intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF", sSublevelReference);
								intent.putExtra("com.calmenia.mbc.LIST_TO_UPDATE", ViewMode.TO_SOLD.toString());
								intent.putExtra("com.calmenia.mbc.TYPE_TO_USE", String.valueOf(0));	  

								startActivity(intent);
								dialog.dismiss();
							}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();	
				alert.show();    						
				}	  
		} else {	
			if (item.getItemId() == R.id.menu_generate_to_buy_id) { 
				if (lastPopupView != null) {	
					String fields[] = ((String[])lastPopupView.getTag());
					String catalog_reference = fields[0];
					String sCatalogName = fields[5];
					String sublevel_reference = fields[1];
					String sSublevelName = fields[6];
				 
					// TYPE_TO_USE starts at "8". When the resource flag is "YES", it becomes 8
					// plus the highest index among the first four price names that is non-empty.
					// Example: names at 0 and 1 set and 2 and 3 empty gives "9"; all four empty
					// keeps "8".
					String sNColumn = String.valueOf(8); 
					if (MbcApplication.getAppContext().getString(R.string.reverse_sort_order_for_update_tobuy_tosell).equals("YES")) {	
						if (MbcApplication.arrays_prices_names[3].length() > 0) { sNColumn = String.valueOf(11); }
						else if (MbcApplication.arrays_prices_names[2].length() > 0) { sNColumn = String.valueOf(10); }
						else if (MbcApplication.arrays_prices_names[1].length() > 0) { sNColumn = String.valueOf(9); }				  
						else if (MbcApplication.arrays_prices_names[0].length() > 0) { sNColumn = String.valueOf(8); }
					}

					final String sCatalogReference = catalog_reference;
					final String sSublevelReference = sublevel_reference;
					// Final copy so the confirm listener can pass the computed column.
					final String nColumn = sNColumn;
					
					AlertDialog.Builder builder =  new AlertDialog.Builder(this);
					builder.setIcon(R.drawable.ic_launcher);
					builder.setTitle(getString(R.string.app_name));
					builder.setMessage(getString(R.string.alertdialog_confirm_automatic_update_one_sublevel_to_buy, sSublevelName, sCatalogName));				  
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(MbcApplication.getAppContext(), AutomaticUpdateActivity.class);
									intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF", sCatalogReference);
									intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF", sSublevelReference);
									intent.putExtra("com.calmenia.mbc.LIST_TO_UPDATE", ViewMode.TO_BUY.toString());
									intent.putExtra("com.calmenia.mbc.TYPE_TO_USE", nColumn);	  
									
									startActivity(intent);
									dialog.dismiss();
								}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
							}
					});
					AlertDialog alert = builder.create();	
					alert.show();
				}
			} else {		
				if (item.getItemId() == R.id.menu_add_note_id) {
					if (lastPopupView != null) {	
						String fields[] = ((String[])lastPopupView.getTag());
						String catalog_reference = fields[0];
						String sublevel_reference = fields[1];

						Intent intent = new Intent(AllSublevelsActivity.this, NoteActivity.class);
						intent.putExtra(EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE, catalog_reference);
						intent.putExtra(EXTRA_MESSAGE_NOTE_SUBLEVEL_REFERENCE, sublevel_reference);
						intent.putExtra(EXTRA_MESSAGE_NOTE_OBJECT_REFERENCE, "");

						startActivity(intent); 
					}
				} else {
					if (item.getItemId() == R.id.menu_remove_note_id) {
						if (lastPopupView != null) {	
							String fields[] = ((String[])lastPopupView.getTag());
							// Long.valueOf throws NumberFormatException if the tag's note id is
							// not a decimal number. The note is deleted synchronously before
							// WaitingActivity opens.
							Long id = Long.valueOf(fields[4]);    	
							NoteBean.deleteNoteFromId(id, MbcApplication._CurrentViewMode);
							startActivity(new Intent(this, WaitingActivity.class)); 
						}
					} else {
						if (item.getItemId() == R.id.menu_remove_all_notes_id) {
							if (lastPopupView != null) {	
								String fields[] = ((String[])lastPopupView.getTag());
								String sublevel_reference = fields[1];    	

								// Deletes all notes of this sublevel for the current view mode,
								// then opens WaitingActivity.
								NoteBean.deleteAllNotesInSublevel(sublevel_reference, MbcApplication._CurrentViewMode);
								startActivity(new Intent(this, WaitingActivity.class)); 
							}
						} else {
							if (item.getItemId() == R.id.menu_modify_sublevel_id) {
								if (lastPopupView != null) {	
									String catalog_reference = "";
									String catalog_name = "";
									String sublevel_reference = "";
									String sublevel_name = "";

									String fields[] = ((String[])lastPopupView.getTag());
									catalog_reference = fields[0];
									sublevel_reference = fields[1];
									sublevel_name = fields[6];
									catalog_name = fields[5];         

									// Uses the same extras as the add-sublevel action, but with
									// MODIFY_SUBLEVEL and this row's references and names. The
									// icon comes from the visible page's catalog, not from the
									// tag.
									Intent intent = new Intent(AllSublevelsActivity.this, AddModifyElementActivity.class);
									intent.putExtra("com.calmenia.mbc.MESSAGE_MODIFY_OR_CREATE", "MODIFY_SUBLEVEL");
									intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF", catalog_reference);
									intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_NAME", catalog_name);
									intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_ICON_FILENAME", MbcApplication._CatalogBean.icon_filename);
									intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF", sublevel_reference);    
									intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME", sublevel_name);
									intent.putExtra("com.calmenia.mbc.MESSAGE_OBJECT_REF", "");

									startActivity(intent); 
								}
							} else {
								if (item.getItemId() == R.id.menu_move_sublevel_id) {
									if (lastPopupView != null) {	
										String catalog_reference = "";
										String sublevel_reference = ""; 
										String sublevel_name = ""; 

										String fields[] = ((String[])lastPopupView.getTag());
										catalog_reference = fields[0];	
										sublevel_reference = fields[1];
										sublevel_name = fields[6];
										
										// CatalogSelectorActivity receives the sublevel to move
										// and the catalog it is in now.
										Intent intent = new Intent(AllSublevelsActivity.this, CatalogSelectorActivity.class);	                        
										intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF", catalog_reference);
										intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF", sublevel_reference);
										intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME", sublevel_name);

										startActivity(intent);
									}
								} else {
									if (item.getItemId() == R.id.menu_remove_sublevel_id) {
										if (lastPopupView != null) {	
											String sublevel_reference = "";
											String catalog_reference = "";
											String sublevel_name = "";

											String fields[] = ((String[])lastPopupView.getTag());
											catalog_reference = fields[0];
											sublevel_reference = fields[1]; 
											sublevel_name = fields[6]; 
											// removeSublevel only shows the confirmation dialog.
											// WaitingActivity and SublevelRemoveActivity start
											// only on Yes.
											removeSublevel(catalog_reference, sublevel_name, sublevel_reference);
										}
									} else {
										// Removes this row's sublevel from the current list, not
										// from the catalog. After confirmation, the four counters
										// of the current mode are zeroed and the sublevel's notes
										// deleted. object_reference is read from index 1, the
										// sublevel reference.
										if (item.getItemId() == R.id.menu_remove_catalog_id) {
											if (lastPopupView != null) {		
												String catalog_name = "";            
												String object_reference = "";
												String sub_level_name = "";
												String sMessage = "";

												String fields[] = ((String[])lastPopupView.getTag());
												object_reference = fields[1];
												catalog_name = fields[5];
												sub_level_name = fields[6];           
												String fromString = "";

												// Picks the wording for the current list. In
												// CATALOGS mode it stays empty, though this item is
												// not offered there.
												if (MbcApplication.getCurrentViewMode() == ViewMode.COLLECTION) {fromString = getString(R.string.from_collection);} else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_BUY) {fromString = getString(R.string.from_to_buy);} else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_SOLD) {fromString = getString(R.string.from_to_sold);} else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_EXCHANGE) {fromString = getString(R.string.from_to_exchange);}              

												sMessage = getString(R.string.confirm_remove_object,  catalog_name + " / " + sub_level_name, fromString);

												final String sObjectReference = object_reference;

												AlertDialog.Builder builder =  new AlertDialog.Builder(this);
												builder.setIcon(R.drawable.ic_launcher);
												builder.setTitle(getString(R.string.app_name));
												builder.setMessage(sMessage);
												// Not cancelable, so the dialog closes only through
												// Yes or No.
												builder.setCancelable(false);
												builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
																    dialog.dismiss();

																    // The zeroing and the note deletion run on the UI
																    // thread before WaitingActivity starts. At most one
																    // mode matches, and none matches in CATALOGS mode.
																    if (MbcApplication.getCurrentViewMode() == ViewMode.COLLECTION) {
																    	removeFromCollection(sObjectReference);
																    } else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_BUY) {
																    	removeFromToBuy(sObjectReference);
																    } else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_SOLD) { 
																    	removeFromToSold(sObjectReference);
																    } else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_EXCHANGE) { 
																    	removeFromToExchange(sObjectReference);    
																    }  

																    NoteBean.deleteAllNotesInSublevel(sObjectReference, MbcApplication.getCurrentViewMode()); 

																    Intent intent = new Intent(MbcApplication.getAppContext(), WaitingActivity.class);   
																    startActivity(intent); 
														}
												});
												builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
																	dialog.dismiss();
														}
												});
												AlertDialog alert2 = builder.create();	
												alert2.show();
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
		return true;
	}  	

    /**
     * Asks for confirmation. On Yes it starts WaitingActivity and then SublevelRemoveActivity,
     * which places SublevelRemoveActivity on top of the waiting screen. On No nothing is started.
     */
    private void removeSublevel(final String sCatalogReference, final String sSublevelName, final String sSublevelReference) {
		AlertDialog.Builder builder =  new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.confirm_remove_sublevel, sSublevelName));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
					              dialog.dismiss();
		
					              // The explicit outer this is needed here because a plain this
					              // would refer to the click listener.
					              startActivity(new Intent(AllSublevelsActivity.this, WaitingActivity.class));
					              Intent intent = new Intent(getApplicationContext(), SublevelRemoveActivity.class);
								  intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME", sSublevelName);    
					    		  intent.putExtra("com.calmenia.mbc.MESSAGE_CATALOG_REFERENCE", sCatalogReference);
					    		  intent.putExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REFERENCE", sSublevelReference); 
						    	  
								  startActivity(intent);  						
						}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
					                dialog.dismiss();
						}
		});
		AlertDialog alert = builder.create();	
		alert.show();		   	
    }

    /**
     * Zeroes the four collection counters of every row with this sublevel reference; the rows stay
     * in the table. The reference is bound as a parameter instead of being joined into the SQL
     * text.
     */
    private void removeFromCollection(String sublevelReference) {
		String updateSQL = "UPDATE collection_table SET collection_nb_t1=0, collection_nb_t2=0, collection_nb_t3=0, collection_nb_t4=0 WHERE collection_sublevel_reference=?";       
	    SQLiteDatabase dbCollection = MbcApplication._db.getWritableDatabase();
	    dbCollection.execSQL(updateSQL, new Object[] { sublevelReference });
    } 

    /**
     * Same as removeFromCollection, for the four to-buy counters.
     */
    private void removeFromToBuy(String sublevelReference) { 
		String updateSQL = "UPDATE collection_table SET to_buy_nb_t1=0, to_buy_nb_t2=0, to_buy_nb_t3=0, to_buy_nb_t4=0 WHERE collection_sublevel_reference=?";		    
	    SQLiteDatabase dbCollection = MbcApplication._db.getWritableDatabase();
	    dbCollection.execSQL(updateSQL, new Object[] { sublevelReference });
    }
    
    /**
     * Same as removeFromCollection, for the four to-sold counters.
     */
    private void removeFromToSold(String sublevelReference) {
		String updateSQL = "UPDATE collection_table SET to_sold_nb_t1=0, to_sold_nb_t2=0, to_sold_nb_t3=0, to_sold_nb_t4=0 WHERE collection_sublevel_reference=?";		    
	    SQLiteDatabase dbCollection = MbcApplication._db.getWritableDatabase();
	    dbCollection.execSQL(updateSQL, new Object[] { sublevelReference });
    }        

    /**
     * Same as removeFromCollection, for the four to-exchange counters.
     */
    private void removeFromToExchange(String sublevelReference) {
		String updateSQL = "UPDATE collection_table SET to_exchange_nb_t1=0, to_exchange_nb_t2=0, to_exchange_nb_t3=0, to_exchange_nb_t4=0 WHERE collection_sublevel_reference=?";		    
	    SQLiteDatabase dbCollection = MbcApplication._db.getWritableDatabase();
	    dbCollection.execSQL(updateSQL, new Object[] { sublevelReference });
    }            
  
	/**
	 * Progress and start events need no display here. Only completion refreshes the pages.
	 */
	@Override
	public void onProgress(CatalogRemover.CatalogRemoveStatus status) {		
	}
	/**
	 * Called when the remove process has started.
	 */
	@Override
	public void onCatalogRemoveStarted() {
	}	
	/**
	 * Called when the remove process is done.
	 */
	@Override
	public void onCatalogRemoveDone(boolean addCollection) {
		// Recreates all pages so they show the data left after the removal, with the page count
		// following _CatalogBeans. The addCollection flag is not used here.
		mPagerAdapter.notifyDataSetChanged();
	}	

	@Override
	public void onCatalogRemoveFailed() {
	}	

}
