/*
 * Renders each SummaryBean as one row of a summary list: a header with catalog icon, name and
 * reference count, then up to four sections (collection, to buy, to sold, to exchange) with the
 * same structure. newView creates the row and caches its child views in a ViewHolder stored as the
 * row's tag. bindView reads that tag back, so it depends on rows built by newView. Each section is
 * hidden when its mode string resource is empty. Inside a shown section, up to four price lines
 * appear, each only when the price name at that index in MbcApplication's static arrays is
 * non-empty and the matching count is positive.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.SummaryBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;

/**
 * The constructor gives the superclass the row layout. The superclass then calls newView to build
 * a row and bindView to fill it for a given item and position.
 */
public class SummaryAdapter extends ArrayObjectAdapter<SummaryBean> {
    public SummaryAdapter(Context context) {
        super(context, R.layout.summary_list_row);
    }

    @Override
    protected View newView(Context context, ViewGroup parent, int position) {
        // The row returned by the superclass is searched once here, so bindView never has to call
        // findViewById. Every id looked up below must exist in summary_list_row, or the holder
        // field stays null and bindView fails when it uses that field.
        View v=super.newView(context, parent, position);

        ViewHolder h = new ViewHolder();
        h.imgCatalog=(ImageView) v.findViewById(R.id.imgCatalog);

        h.tvCatalogName=(TextView) v.findViewById(R.id.tvCatalogName);

        h.tv_nbref_catalog=(TextView) v.findViewById(R.id.tv_nbref_catalog);
        h.tv_nbref_collection=(TextView) v.findViewById(R.id.tv_nbref_collection);
        h.tv_nbprice_type1_collection=(TextView) v.findViewById(R.id.tv_nbprice_type1_collection);
        h.tv_nbprice_type2_collection=(TextView) v.findViewById(R.id.tv_nbprice_type2_collection);
        h.tv_nbprice_type3_collection=(TextView) v.findViewById(R.id.tv_nbprice_type3_collection);
        h.tv_nbprice_type4_collection=(TextView) v.findViewById(R.id.tv_nbprice_type4_collection);
        h.tv_nbref_to_buy=(TextView) v.findViewById(R.id.tv_nbref_to_buy);
        h.tv_nbprice_type1_to_buy=(TextView) v.findViewById(R.id.tv_nbprice_type1_to_buy);
        h.tv_nbprice_type2_to_buy=(TextView) v.findViewById(R.id.tv_nbprice_type2_to_buy);
        h.tv_nbprice_type3_to_buy=(TextView) v.findViewById(R.id.tv_nbprice_type3_to_buy);
        h.tv_nbprice_type4_to_buy=(TextView) v.findViewById(R.id.tv_nbprice_type4_to_buy);
        h.tv_nbref_to_sold=(TextView) v.findViewById(R.id.tv_nbref_to_sold);
        h.tv_nbprice_type1_to_sold=(TextView) v.findViewById(R.id.tv_nbprice_type1_to_sold);
        h.tv_nbprice_type2_to_sold=(TextView) v.findViewById(R.id.tv_nbprice_type2_to_sold);
        h.tv_nbprice_type3_to_sold=(TextView) v.findViewById(R.id.tv_nbprice_type3_to_sold);
        h.tv_nbprice_type4_to_sold=(TextView) v.findViewById(R.id.tv_nbprice_type4_to_sold);
        h.tv_nbref_to_exchange=(TextView) v.findViewById(R.id.tv_nbref_to_exchange);
        h.tv_nbprice_type1_to_exchange=(TextView) v.findViewById(R.id.tv_nbprice_type1_to_exchange);
        h.tv_nbprice_type2_to_exchange=(TextView) v.findViewById(R.id.tv_nbprice_type2_to_exchange);
        h.tv_nbprice_type3_to_exchange=(TextView) v.findViewById(R.id.tv_nbprice_type3_to_exchange);
        h.tv_nbprice_type4_to_exchange=(TextView) v.findViewById(R.id.tv_nbprice_type4_to_exchange);

        h.linearlayout_catalog=(LinearLayout) v.findViewById(R.id.linearlayout_catalog);
        h.linearlayout_collection=(LinearLayout) v.findViewById(R.id.linearlayout_collection);
        h.linearlayout_to_buy=(LinearLayout) v.findViewById(R.id.linearlayout_to_buy);
        h.linearlayout_to_sold=(LinearLayout) v.findViewById(R.id.linearlayout_to_sold);
        h.linearlayout_to_exchange=(LinearLayout) v.findViewById(R.id.linearlayout_to_exchange);

        // The holder is stored as the tag because bindView casts getTag() straight to ViewHolder.
        // A row whose tag was never set here would give bindView a null holder.
        v.setTag(h);
        return v;
    }

    @Override
    protected void bindView(View view, Context context, SummaryBean item, int position) {
        // The superclass binding runs first. Every field set below therefore overrides whatever it
        // may have applied.
        super.bindView(view, context, item, position);

        // A recycled row keeps the holder created for it in newView, so the same TextViews are
        // reused across items. That is why each branch below sets visibility explicitly instead of
        // assuming a default.
        ViewHolder h=(ViewHolder) view.getTag();

        // When the has_edit_param_names resource is exactly "yes", the shared price name and unit
        // arrays are rebuilt from this item's catalog reference. This must run before any section
        // reads those arrays. If it ran later, the row would use the names left over from the
        // previously bound item.
        if (MbcApplication.getAppContext().getString(R.string.has_edit_param_names).equals("yes")) {
        	MbcApplication.initArraysByString(item.sCatalogReference);
        }

        // The name is set on every bind, so a recycled row never shows the previous item's catalog
        // name.
        h.tvCatalogName.setText(item.sCatalogName);
        
        // The length check calls a method on icon_filename, so a null icon_filename throws here
        // rather than falling back. An empty string takes the default-icon branch.
        if (item.icon_filename.length()>0) {
            String filename=item.icon_filename;            
            // The icon directory is the current picture folder, a slash, and the
            // folder_catalog_icons string. The file name is then resolved inside it: with picture
            // folder P and folder string F, the file checked is P/F/icon_filename.
            File imgFile=new File(MbcApplication.getCurrentPictureFolder() + "/" + context.getString(R.string.folder_catalog_icons));
            File imgFile2=new File(imgFile, filename);
            if (imgFile2.exists()) {
                // The helper is asked for an 80 by 80 sampled bitmap, which keeps memory per row
                // small compared with decoding the full image.
                h.imgCatalog.setImageBitmap(Utils.decodeSampledBitmapFromFile(imgFile2.getPath(), 80, 80));           
            } else {
                // Both the missing-file case and the no-filename case load the same default
                // drawable. This way a recycled row never keeps the previous item's bitmap.
                h.imgCatalog.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));
            }
        } else {
            h.imgCatalog.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));
        }        
        
        // df2 shows two decimals with grouping, for example 12.5 becomes "12.50". df3 shows
        // grouped whole numbers, for example 1234.56 becomes "1,235". Both use the default
        // locale's separators, so the comma and dot may be swapped on other locales.
        DecimalFormat df2 = new DecimalFormat("###,###,##0.00");
        DecimalFormat df3 = new DecimalFormat("###,###");
        String tmp;

        // MessageFormat fills the resource pattern with the catalog reference count. A numeric
        // argument is formatted with locale grouping, so 1234 appears as "1,234" if the pattern
        // uses a plain placeholder.
        tmp=MessageFormat.format(context.getString(R.string.synthesis_title_nb_ref), item.nbRefObjCatalog);
        
        // The catalog section has no mode switch and is made visible on every bind, unlike the
        // four sections below.
        h.linearlayout_catalog.setVisibility(View.VISIBLE);
        h.tv_nbref_catalog.setText(tmp);
        
        // An empty change_mode_choice_collection string turns the whole collection section off.
        // The reference count and price lines inside it are then left untouched.
        if (context.getResources().getString(R.string.change_mode_choice_collection).length() == 0) {
            h.linearlayout_collection.setVisibility(View.GONE);
        } else {
        	
	        // The same title pattern as the catalog header is reused, here with the collection's
	        // reference count.
	        tmp=MessageFormat.format(context.getString(R.string.synthesis_title_nb_ref), item.collection.nbRefObject);
	        h.tv_nbref_collection.setText(tmp);
	        
	        // Index 0 of the price name and unit arrays belongs to type 1, and indexes 1 to 3 to
	        // types 2 to 4. The arrays must hold at least four entries or the later checks throw
	        // ArrayIndexOutOfBoundsException.
	        if (MbcApplication.arrays_prices_names[0].length()>0) {
		  		if (item.collection.nbObjType1 > 0) {
			  		// Values below 100 keep two decimals and values of 100 or more drop them. For
			  		// example, 3 objects at 12.5 give "3 <name> <at> 12.50 <unit>", while 2
			  		// objects at 1500 give "2 <name> <at> 1,500 <unit>". A value of 99.999 is
			  		// below 100, so it still prints as "100.00".
			  		if (item.collection.fValeurType1 < 100) {
			  			tmp= item.collection.nbObjType1 + " " + MbcApplication.arrays_prices_names[0] + " " + context.getString(R.string.at) + " " + df2.format(item.collection.fValeurType1) + " " + MbcApplication.arrays_prices_units[0];
			  		} else {
			  			tmp= item.collection.nbObjType1 + " " + MbcApplication.arrays_prices_names[0] + " " + context.getString(R.string.at) + " " + df3.format(item.collection.fValeurType1) + " " + MbcApplication.arrays_prices_units[0];
			  		}	        
			    	// The text is set before the line is made visible, so the line never appears
			    	// with stale text from a recycled row.
			    	h.tv_nbprice_type1_collection.setText(tmp);
			    	h.tv_nbprice_type1_collection.setVisibility(View.VISIBLE);
		    	} else {
		    		// A zero or negative count hides the line, so types with no objects take no
		    		// space in the row.
		    		h.tv_nbprice_type1_collection.setVisibility(View.GONE);
		    	}
	        } else {
	        	// A price type with no configured name is hidden regardless of its count, even
	        	// when objects of that type exist.
	        	h.tv_nbprice_type1_collection.setVisibility(View.GONE);
	        }
	        // Type 2 repeats the type 1 rules with index 1 of the arrays and the collection's type
	        // 2 count and value.
	        if (MbcApplication.arrays_prices_names[1].length()>0) {
		  		if (item.collection.nbObjType2 > 0) {
			  		if (item.collection.fValeurType2 < 100) {
			  			tmp= item.collection.nbObjType2 + " " + MbcApplication.arrays_prices_names[1] + " " + context.getString(R.string.at) + " " + df2.format(item.collection.fValeurType2) + " " + MbcApplication.arrays_prices_units[1];
			  		} else {
			  			tmp= item.collection.nbObjType2 + " " + MbcApplication.arrays_prices_names[1] + " " + context.getString(R.string.at) + " " + df3.format(item.collection.fValeurType2) + " " + MbcApplication.arrays_prices_units[1];
			  		}	     	        
			    	h.tv_nbprice_type2_collection.setText(tmp);
			    	h.tv_nbprice_type2_collection.setVisibility(View.VISIBLE);
		  		} else {
		  			h.tv_nbprice_type2_collection.setVisibility(View.GONE);
		  		}
		    } else {
		    	h.tv_nbprice_type2_collection.setVisibility(View.GONE);
		    }
	        // Type 3 uses index 2 of the arrays and the same under-100 switch between df2 and df3.
	        if (MbcApplication.arrays_prices_names[2].length()>0) {
		  		if (item.collection.nbObjType3 > 0) {
		  			if (item.collection.fValeurType3 < 100) {
		  				tmp= item.collection.nbObjType3 + " " + MbcApplication.arrays_prices_names[2] + " " + context.getString(R.string.at) + " " + df2.format(item.collection.fValeurType3) + " " + MbcApplication.arrays_prices_units[2];
		  			} else {
		  				tmp= item.collection.nbObjType3 + " " + MbcApplication.arrays_prices_names[2] + " " + context.getString(R.string.at) + " " + df3.format(item.collection.fValeurType3) + " " + MbcApplication.arrays_prices_units[2];
		  			}
			    	h.tv_nbprice_type3_collection.setText(tmp);
			    	h.tv_nbprice_type3_collection.setVisibility(View.VISIBLE);
		  		} else {
		  			h.tv_nbprice_type3_collection.setVisibility(View.GONE);
		  		}
		    } else {
		    	h.tv_nbprice_type3_collection.setVisibility(View.GONE);
		    }
		    // Type 4 uses index 3, the last index read, which is why the arrays need at least four
		    // entries.
		    if (MbcApplication.arrays_prices_names[3].length()>0) {
		  		if (item.collection.nbObjType4 > 0) {
		  			if (item.collection.fValeurType4 < 100) {
		  				tmp= item.collection.nbObjType4 + " " + MbcApplication.arrays_prices_names[3] + " " + context.getString(R.string.at) + " " + df2.format(item.collection.fValeurType4) + " " + MbcApplication.arrays_prices_units[3];
		  			} else {
		  				tmp= item.collection.nbObjType4 + " " + MbcApplication.arrays_prices_names[3] + " " + context.getString(R.string.at) + " " + df3.format(item.collection.fValeurType4) + " " + MbcApplication.arrays_prices_units[3];
		  			}
			    	h.tv_nbprice_type4_collection.setText(tmp);
			    	h.tv_nbprice_type4_collection.setVisibility(View.VISIBLE);
		  		} else {
		  			h.tv_nbprice_type4_collection.setVisibility(View.GONE);
		  		}
		    } else {
		    	h.tv_nbprice_type4_collection.setVisibility(View.GONE);
		    }
        }
        
        // The to-buy section mirrors the collection section field for field, reading item.to_buy
        // instead of item.collection. It is switched off by an empty change_mode_choice_to_buy
        // string.
        if (context.getResources().getString(R.string.change_mode_choice_to_buy).length() == 0) {
            h.linearlayout_to_buy.setVisibility(View.GONE);
        } else {
	        
	        // Only the reference count comes from item.to_buy here. The title pattern is shared
	        // with the other sections.
	        tmp=MessageFormat.format(context.getString(R.string.synthesis_title_nb_ref), item.to_buy.nbRefObject);
	        h.tv_nbref_to_buy.setText(tmp);
	        
	        // The price name check reads the same shared arrays as the collection section, so one
	        // missing name hides that type in every section at once.
	        if (MbcApplication.arrays_prices_names[0].length()>0) {
		  		if (item.to_buy.nbObjType1 > 0) {
			  		// The 100 threshold is applied to to_buy's own value, so the same type can
			  		// print with decimals here and without them in another section.
			  		if (item.to_buy.fValeurType1 < 100) {
			  			tmp= item.to_buy.nbObjType1 + " " + MbcApplication.arrays_prices_names[0] + " " + context.getString(R.string.at) + " " + df2.format(item.to_buy.fValeurType1) + " " + MbcApplication.arrays_prices_units[0];
			  		} else {
			  			tmp= item.to_buy.nbObjType1 + " " + MbcApplication.arrays_prices_names[0] + " " + context.getString(R.string.at) + " " + df3.format(item.to_buy.fValeurType1) + " " + MbcApplication.arrays_prices_units[0];
			  		}	        
			    	h.tv_nbprice_type1_to_buy.setText(tmp);
			    	h.tv_nbprice_type1_to_buy.setVisibility(View.VISIBLE);
		    	} else {
		    		h.tv_nbprice_type1_to_buy.setVisibility(View.GONE);
		    	}
	        } else {
	        	h.tv_nbprice_type1_to_buy.setVisibility(View.GONE);
	        }
	        // Types 2 to 4 of the to-buy section follow the same three-level check: name present,
	        // count positive, then the df2 or df3 choice.
	        if (MbcApplication.arrays_prices_names[1].length()>0) {
		  		if (item.to_buy.nbObjType2 > 0) {
			  		if (item.to_buy.fValeurType2 < 100) {
			  			tmp= item.to_buy.nbObjType2 + " " + MbcApplication.arrays_prices_names[1] + " " + context.getString(R.string.at) + " " + df2.format(item.to_buy.fValeurType2) + " " + MbcApplication.arrays_prices_units[1];
			  		} else {
			  			tmp= item.to_buy.nbObjType2 + " " + MbcApplication.arrays_prices_names[1] + " " + context.getString(R.string.at) + " " + df3.format(item.to_buy.fValeurType2) + " " + MbcApplication.arrays_prices_units[1];
			  		}	     	        
			    	h.tv_nbprice_type2_to_buy.setText(tmp);
			    	h.tv_nbprice_type2_to_buy.setVisibility(View.VISIBLE);
		  		} else {
		  			h.tv_nbprice_type2_to_buy.setVisibility(View.GONE);
		  		}
		    } else {
		    	h.tv_nbprice_type2_to_buy.setVisibility(View.GONE);
		    }
	        if (MbcApplication.arrays_prices_names[2].length()>0) {
		  		if (item.to_buy.nbObjType3 > 0) {
		  			if (item.to_buy.fValeurType3 < 100) {
		  				tmp= item.to_buy.nbObjType3 + " " + MbcApplication.arrays_prices_names[2] + " " + context.getString(R.string.at) + " " + df2.format(item.to_buy.fValeurType3) + " " + MbcApplication.arrays_prices_units[2];
		  			} else {
		  				tmp= item.to_buy.nbObjType3 + " " + MbcApplication.arrays_prices_names[2] + " " + context.getString(R.string.at) + " " + df3.format(item.to_buy.fValeurType3) + " " + MbcApplication.arrays_prices_units[2];
		  			}
			    	h.tv_nbprice_type3_to_buy.setText(tmp);
			    	h.tv_nbprice_type3_to_buy.setVisibility(View.VISIBLE);
		  		} else {
		  			h.tv_nbprice_type3_to_buy.setVisibility(View.GONE);
		  		}
		    } else {
		    	h.tv_nbprice_type3_to_buy.setVisibility(View.GONE);
		    }
		    if (MbcApplication.arrays_prices_names[3].length()>0) {
		  		if (item.to_buy.nbObjType4 > 0) {
		  			if (item.to_buy.fValeurType4 < 100) {
		  				tmp= item.to_buy.nbObjType4 + " " + MbcApplication.arrays_prices_names[3] + " " + context.getString(R.string.at) + " " + df2.format(item.to_buy.fValeurType4) + " " + MbcApplication.arrays_prices_units[3];
		  			} else {
		  				tmp= item.to_buy.nbObjType4 + " " + MbcApplication.arrays_prices_names[3] + " " + context.getString(R.string.at) + " " + df3.format(item.to_buy.fValeurType4) + " " + MbcApplication.arrays_prices_units[3];
		  			}
			    	h.tv_nbprice_type4_to_buy.setText(tmp);
			    	h.tv_nbprice_type4_to_buy.setVisibility(View.VISIBLE);
		  		} else {
		  			h.tv_nbprice_type4_to_buy.setVisibility(View.GONE);
		  		}
		    } else {
		    	h.tv_nbprice_type4_to_buy.setVisibility(View.GONE);
		    }
        }
        
        // The to-sold section follows the same layout and is hidden when
        // change_mode_choice_to_sold is empty.
        if (context.getResources().getString(R.string.change_mode_choice_to_sold).length()==0) {
            h.linearlayout_to_sold.setVisibility(View.GONE);
        } else {
	        // The count shown comes from item.to_sold. Its price lines below read to_sold's counts
	        // and values but the shared names and units.
	        tmp=MessageFormat.format(context.getString(R.string.synthesis_title_nb_ref), item.to_sold.nbRefObject);
	        h.tv_nbref_to_sold.setText(tmp);
	        
	        if (MbcApplication.arrays_prices_names[0].length()>0) {
		  		// The counts are compared with zero, so each type's line appears only when at
		  		// least one object of that type is in to_sold.
		  		if (item.to_sold.nbObjType1 > 0) {
			  		if (item.to_sold.fValeurType1 < 100) {
			  			tmp= item.to_sold.nbObjType1 + " " + MbcApplication.arrays_prices_names[0] + " " + context.getString(R.string.at) + " " + df2.format(item.to_sold.fValeurType1) + " " + MbcApplication.arrays_prices_units[0];
			  		} else {
			  			tmp= item.to_sold.nbObjType1 + " " + MbcApplication.arrays_prices_names[0] + " " + context.getString(R.string.at) + " " + df3.format(item.to_sold.fValeurType1) + " " + MbcApplication.arrays_prices_units[0];
			  		}	        
			    	h.tv_nbprice_type1_to_sold.setText(tmp);
			    	h.tv_nbprice_type1_to_sold.setVisibility(View.VISIBLE);
		    	} else {
		    		h.tv_nbprice_type1_to_sold.setVisibility(View.GONE);
		    	}
	        } else {
	        	h.tv_nbprice_type1_to_sold.setVisibility(View.GONE);
	        }
	        // The hide branches for types 2 to 4 matter for recycling: a row reused from an item
	        // with more price types would otherwise keep those lines visible.
	        if (MbcApplication.arrays_prices_names[1].length()>0) {
		  		if (item.to_sold.nbObjType2 > 0) {
			  		if (item.to_sold.fValeurType2 < 100) {
			  			tmp= item.to_sold.nbObjType2 + " " + MbcApplication.arrays_prices_names[1] + " " + context.getString(R.string.at) + " " + df2.format(item.to_sold.fValeurType2) + " " + MbcApplication.arrays_prices_units[1];
			  		} else {
			  			tmp= item.to_sold.nbObjType2 + " " + MbcApplication.arrays_prices_names[1] + " " + context.getString(R.string.at) + " " + df3.format(item.to_sold.fValeurType2) + " " + MbcApplication.arrays_prices_units[1];
			  		}	     	        
			    	h.tv_nbprice_type2_to_sold.setText(tmp);
			    	h.tv_nbprice_type2_to_sold.setVisibility(View.VISIBLE);
		  		} else {
		  			h.tv_nbprice_type2_to_sold.setVisibility(View.GONE);
		  		}
		    } else {
		    	h.tv_nbprice_type2_to_sold.setVisibility(View.GONE);
		    }
	        if (MbcApplication.arrays_prices_names[2].length()>0) {
		  		if (item.to_sold.nbObjType3 > 0) {
		  			if (item.to_sold.fValeurType3 < 100) {
		  				tmp= item.to_sold.nbObjType3 + " " + MbcApplication.arrays_prices_names[2] + " " + context.getString(R.string.at) + " " + df2.format(item.to_sold.fValeurType3) + " " + MbcApplication.arrays_prices_units[2];
		  			} else {
		  				tmp= item.to_sold.nbObjType3 + " " + MbcApplication.arrays_prices_names[2] + " " + context.getString(R.string.at) + " " + df3.format(item.to_sold.fValeurType3) + " " + MbcApplication.arrays_prices_units[2];
		  			}
			    	h.tv_nbprice_type3_to_sold.setText(tmp);
			    	h.tv_nbprice_type3_to_sold.setVisibility(View.VISIBLE);
		  		} else {
		  			h.tv_nbprice_type3_to_sold.setVisibility(View.GONE);
		  		}
		    } else {
		    	h.tv_nbprice_type3_to_sold.setVisibility(View.GONE);
		    }
		    if (MbcApplication.arrays_prices_names[3].length()>0) {
		  		if (item.to_sold.nbObjType4 > 0) {
		  			if (item.to_sold.fValeurType4 < 100) {
		  				tmp= item.to_sold.nbObjType4 + " " + MbcApplication.arrays_prices_names[3] + " " + context.getString(R.string.at) + " " + df2.format(item.to_sold.fValeurType4) + " " + MbcApplication.arrays_prices_units[3];
		  			} else {
		  				tmp= item.to_sold.nbObjType4 + " " + MbcApplication.arrays_prices_names[3] + " " + context.getString(R.string.at) + " " + df3.format(item.to_sold.fValeurType4) + " " + MbcApplication.arrays_prices_units[3];
		  			}
			    	h.tv_nbprice_type4_to_sold.setText(tmp);
			    	h.tv_nbprice_type4_to_sold.setVisibility(View.VISIBLE);
		  		} else {
		  			h.tv_nbprice_type4_to_sold.setVisibility(View.GONE);
		  		}
		    } else {
		    	h.tv_nbprice_type4_to_sold.setVisibility(View.GONE);
		    }
        }

        // The to-exchange section is the last of the four and is hidden when
        // change_mode_choice_to_exchange is empty.
        if (context.getResources().getString(R.string.change_mode_choice_to_exchange).length()==0) {
            h.linearlayout_to_exchange.setVisibility(View.GONE);
        } else {
	        // The reference count uses item.to_exchange with the same shared title pattern.
	        tmp=MessageFormat.format(context.getString(R.string.synthesis_title_nb_ref), item.to_exchange.nbRefObject);
	        h.tv_nbref_to_exchange.setText(tmp);
	        
	        if (MbcApplication.arrays_prices_names[0].length()>0) {
		  		if (item.to_exchange.nbObjType1 > 0) {
			  		// The format choice depends only on the value. A value of exactly 100 takes
			  		// the df3 branch and prints without decimals.
			  		if (item.to_exchange.fValeurType1 < 100) {
			  			tmp= item.to_exchange.nbObjType1 + " " + MbcApplication.arrays_prices_names[0] + " " + context.getString(R.string.at) + " " + df2.format(item.to_exchange.fValeurType1) + " " + MbcApplication.arrays_prices_units[0];
			  		} else {
			  			tmp= item.to_exchange.nbObjType1 + " " + MbcApplication.arrays_prices_names[0] + " " + context.getString(R.string.at) + " " + df3.format(item.to_exchange.fValeurType1) + " " + MbcApplication.arrays_prices_units[0];
			  		}	        
			    	h.tv_nbprice_type1_to_exchange.setText(tmp);
			    	h.tv_nbprice_type1_to_exchange.setVisibility(View.VISIBLE);
		    	} else {
		    		h.tv_nbprice_type1_to_exchange.setVisibility(View.GONE);
		    	}
	        } else {
	        	h.tv_nbprice_type1_to_exchange.setVisibility(View.GONE);
	        }
	        if (MbcApplication.arrays_prices_names[1].length()>0) {
		  		if (item.to_exchange.nbObjType2 > 0) {
			  		if (item.to_exchange.fValeurType2 < 100) {
			  			tmp= item.to_exchange.nbObjType2 + " " + MbcApplication.arrays_prices_names[1] + " " + context.getString(R.string.at) + " " + df2.format(item.to_exchange.fValeurType2) + " " + MbcApplication.arrays_prices_units[1];
			  		} else {
			  			tmp= item.to_exchange.nbObjType2 + " " + MbcApplication.arrays_prices_names[1] + " " + context.getString(R.string.at) + " " + df3.format(item.to_exchange.fValeurType2) + " " + MbcApplication.arrays_prices_units[1];
			  		}	     	        
			    	h.tv_nbprice_type2_to_exchange.setText(tmp);
			    	h.tv_nbprice_type2_to_exchange.setVisibility(View.VISIBLE);
		  		} else {
		  			h.tv_nbprice_type2_to_exchange.setVisibility(View.GONE);
		  		}
		    } else {
		    	h.tv_nbprice_type2_to_exchange.setVisibility(View.GONE);
		    }
	        if (MbcApplication.arrays_prices_names[2].length()>0) {
		  		if (item.to_exchange.nbObjType3 > 0) {
		  			if (item.to_exchange.fValeurType3 < 100) {
		  				tmp= item.to_exchange.nbObjType3 + " " + MbcApplication.arrays_prices_names[2] + " " + context.getString(R.string.at) + " " + df2.format(item.to_exchange.fValeurType3) + " " + MbcApplication.arrays_prices_units[2];
		  			} else {
		  				tmp= item.to_exchange.nbObjType3 + " " + MbcApplication.arrays_prices_names[2] + " " + context.getString(R.string.at) + " " + df3.format(item.to_exchange.fValeurType3) + " " + MbcApplication.arrays_prices_units[2];
		  			}
			    	h.tv_nbprice_type3_to_exchange.setText(tmp);
			    	h.tv_nbprice_type3_to_exchange.setVisibility(View.VISIBLE);
		  		} else {
		  			h.tv_nbprice_type3_to_exchange.setVisibility(View.GONE);
		  		}
		    } else {
		    	h.tv_nbprice_type3_to_exchange.setVisibility(View.GONE);
		    }
		    // The type 4 line of the exchange section is the last price line bound for the row.
		    // Each visibility set in this method happens before bindView returns.
		    if (MbcApplication.arrays_prices_names[3].length()>0) {
		  		if (item.to_exchange.nbObjType4 > 0) {
		  			if (item.to_exchange.fValeurType4 < 100) {
		  				tmp= item.to_exchange.nbObjType4 + " " + MbcApplication.arrays_prices_names[3] + " " + context.getString(R.string.at) + " " + df2.format(item.to_exchange.fValeurType4) + " " + MbcApplication.arrays_prices_units[3];
		  			} else {
		  				tmp= item.to_exchange.nbObjType4 + " " + MbcApplication.arrays_prices_names[3] + " " + context.getString(R.string.at) + " " + df3.format(item.to_exchange.fValeurType4) + " " + MbcApplication.arrays_prices_units[3];
		  			}
			    	h.tv_nbprice_type4_to_exchange.setText(tmp);
			    	h.tv_nbprice_type4_to_exchange.setVisibility(View.VISIBLE);
		  		} else {
		  			h.tv_nbprice_type4_to_exchange.setVisibility(View.GONE);
		  		}
		    } else {
		    	h.tv_nbprice_type4_to_exchange.setVisibility(View.GONE);
		    }
        }  // end of exchange block
    } // end of bindView

    /**
     * One field per child view that bindView writes. Its fields match the ids looked up in newView
     * one for one, so adding a view to the row layout means adding a field here, a lookup in
     * newView and a write in bindView.
     */
    static class ViewHolder {
        ImageView imgCatalog;
        TextView tvCatalogName;
        TextView tv_nbref_catalog;
        TextView tv_nbref_collection;
        TextView tv_nbprice_type1_collection;
        TextView tv_nbprice_type2_collection;
        TextView tv_nbprice_type3_collection;
        TextView tv_nbprice_type4_collection;
        TextView tv_nbref_to_buy;
        TextView tv_nbprice_type1_to_buy;
        TextView tv_nbprice_type2_to_buy;
        TextView tv_nbprice_type3_to_buy;
        TextView tv_nbprice_type4_to_buy;
        TextView tv_nbref_to_sold;
        TextView tv_nbprice_type1_to_sold;
        TextView tv_nbprice_type2_to_sold;
        TextView tv_nbprice_type3_to_sold;
        TextView tv_nbprice_type4_to_sold;
        TextView tv_nbref_to_exchange;
        TextView tv_nbprice_type1_to_exchange;
        TextView tv_nbprice_type2_to_exchange;
        TextView tv_nbprice_type3_to_exchange;
        TextView tv_nbprice_type4_to_exchange;
        LinearLayout linearlayout_catalog;
        LinearLayout linearlayout_collection;
        LinearLayout linearlayout_to_buy;
        LinearLayout linearlayout_to_sold;
        LinearLayout linearlayout_to_exchange;
    }
}
