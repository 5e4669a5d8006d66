/*
 * Binds the rows of the list of catalogs that can be downloaded. Each row shows an icon, name,
 * description and size, plus one state: downloading with progress, waiting in the queue, already
 * installed, in the cloud, or downloadable (optionally marked free). newView builds a ViewHolder
 * and reloads the downloaded-catalog list into MbcApplication. bindView then reads
 * MbcApplication's current download, its waiting list and the CatalogLoader singleton's status and
 * percentage. In bindView, later steps overwrite the size text and the icons set by earlier steps,
 * so the order of checks decides what the row shows.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogToDownloadBean;
import com.calmenia.mbc.data.DownloadedCatalogBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.utils.Utils;

import java.io.File;

public class AllCatalogToDownloadAdapter extends ArrayObjectAdapter<CatalogToDownloadBean> {
    public AllCatalogToDownloadAdapter(Context context) {
        super(context, R.layout.catalogs_to_download_list_row);
    }

    /**
     * Caches the row's child views so bindView does not search the layout on every bind.
     */
    static class ViewHolder {
        /** Show the catalog picture */
        ImageView im_catalog_icon;

        /** Catalog name field (short name) */
        TextView tv_catalog_name;

        /** Catalog description field */
        TextView tv_catalog_description;

        /** Catalog size field Size of the catalog*/
        TextView tv_catalog_size;
        
        /** Download icon of the catalog */
        ImageView imageViewCatalogDownloaded;
        
        /** Icon to show a catalog in MBC Cloud  this icon is visible only if the catalog is in MBC cloud  */
        ImageView imageViewatalogMBCCloud;
        /** Free catalog label */
        TextView tv_free ;
      //progress bar line above catalog row when downloading
        ProgressBar progressBarCatalogDownload ;
        /**
         * The horizontal bar shows one combined progress value for the download, unzip and
         * database stages.
         */
        ProgressBar progressBarHorizCatalogDownload ;
        
    }

    @Override
    protected View newView(Context context, ViewGroup parent, int position) {
        View view = super.newView(context, parent, position);

        // The ViewHolder pattern allows to save memory the repeatedly call to "view.findViewById(R.id.xxxxx);"
        ViewHolder holder = new ViewHolder();
        holder.im_catalog_icon = (ImageView) view.findViewById(R.id.im_catalog_icon);
        holder.tv_catalog_name = (TextView) view.findViewById(R.id.tv_catalog_name);
        holder.tv_catalog_description = (TextView) view.findViewById(R.id.tv_catalog_description);
        holder.tv_catalog_size= (TextView) view.findViewById(R.id.tv_catalog_size);
        holder.imageViewCatalogDownloaded = (ImageView) view.findViewById(R.id.imageViewCatalogDownloaded);
        holder.imageViewatalogMBCCloud = (ImageView) view.findViewById(R.id.imageViewatalogMBCCloud);
        holder.imageViewatalogMBCCloud = (ImageView) view.findViewById(R.id.imageViewatalogMBCCloud);
        holder.progressBarCatalogDownload = (ProgressBar) view.findViewById(R.id.progressBarCatalogDownload);
        holder.progressBarHorizCatalogDownload = (ProgressBar) view.findViewById(R.id.progressBarHorizCatalogDownload);
        holder.tv_free = (TextView) view.findViewById(R.id.tv_free);
        // The holder is stored as the view's tag and read back in bindView.
        view.setTag(holder);

        // The downloaded catalogs are refetched each time a new row view is created, not on each
        // bind of a reused view.
        MbcApplication._DownloadedCatalogBeans = DownloadedCatalogBean.fetchAll();

        return view;
    }
    @Override
    protected void bindView(View view, Context context, CatalogToDownloadBean catalogBean, int position) {
        super.bindView(view, context, catalogBean, position);

        ViewHolder holder = (ViewHolder) view.getTag();

        // The icon is loaded from the catalog-icons subfolder of the current picture folder,
        // sampled to about 80x80. A missing file falls back to the default catalog drawable.
        File rep=new File(MbcApplication.getCurrentPictureFolder()+"/"+context.getString(R.string.folder_catalog_icons));
		File file=new File(rep, catalogBean.icon);
        if (file.exists()){
    	    holder.im_catalog_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(file.getPath(), 80, 80));
        }
        else{
        	holder.im_catalog_icon.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));	
        }
        holder.tv_catalog_name.setText(catalogBean.name);
        holder.tv_catalog_name.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        holder.tv_catalog_description.setText(catalogBean.description);
        holder.tv_catalog_description.setVisibility(View.VISIBLE);
        
        try {
        	// Kilobytes are divided by 1000 with integer division, so "2500" shows "2 Mo" and
        	// "800" shows "0 Mo". A value that is null or not numeric shows "0 Mo".
        	holder.tv_catalog_size.setText(context.getString(R.string.size) + " : " + String.valueOf(Integer.parseInt(catalogBean.package_file_size_kbytes) / 1000) + " Mo"); // remark: 1024=1000
        } catch(NumberFormatException e) {
        	holder.tv_catalog_size.setText("0 Mo"); // remark: 1024=1000
        }
        holder.tv_catalog_size.setVisibility(View.VISIBLE);
        // The free label is hidden by default and shown only further down.
        holder.tv_free.setVisibility(View.GONE);
       
        // check if a download is ongoing and if this catalog is currently being downloaded
        if  (catalogBean.package_filename.equals(MbcApplication._CatalogRefCurrentlyDownloaded)) {
        	holder.imageViewCatalogDownloaded.setVisibility(View.GONE);
        	holder.imageViewatalogMBCCloud.setVisibility(View.GONE);
        	holder.progressBarCatalogDownload.setVisibility(View.VISIBLE);
        	holder.progressBarHorizCatalogDownload.setVisibility(View.VISIBLE);
        	
        } else {// Show to user full catalog details
        	holder.progressBarCatalogDownload.setVisibility(View.GONE);
        	holder.progressBarHorizCatalogDownload.setVisibility(View.GONE);
        	
    		// Cloud catalogs show the cloud icon, tagged with a one-element array holding the
    		// catalog name.
    		if (catalogBean.reference.equals("mbc_cloud")){
            	holder.imageViewCatalogDownloaded.setVisibility(View.GONE);
            	holder.imageViewatalogMBCCloud.setVisibility(View.VISIBLE);
            	//place the catalog on the view
            	String[] sValue={catalogBean.name}; 
            	holder.imageViewatalogMBCCloud.setTag(sValue);
        	}else{
            	holder.imageViewCatalogDownloaded.setVisibility(View.VISIBLE);
            	holder.imageViewatalogMBCCloud.setVisibility(View.GONE);             		
        	}
        }
        // check if the catalog has already been downloaded and change the color of the text if yes
        if (MbcApplication.isPackageReferenceAlreadyDownloaded(catalogBean.reference, catalogBean.package_version, catalogBean.package_filename) == true) {
        	holder.imageViewCatalogDownloaded.setImageDrawable(null);
        	// change the color of the text
        	holder.tv_catalog_size.setText(context.getString(R.string.catalog_already_installed));	
        	holder.tv_catalog_size.setTextColor(ContextCompat.getColor(context, R.color.color_dark_blue));
        } else {
        	holder.tv_catalog_size.setTextColor(ContextCompat.getColor(context, R.color.color_dark_gray));
        	holder.imageViewCatalogDownloaded.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_download_black));
        	// The "free" price check ignores case. The label is not shown for cloud catalogs or
        	// for the catalog being downloaded.
        	if(catalogBean.price.toLowerCase().equals("free")){
        		//not for catalog in cloud MBC
        		if(!(catalogBean.reference.equals("mbc_cloud"))&&!(catalogBean.package_filename.equals(MbcApplication._CatalogRefCurrentlyDownloaded))){
        			holder.tv_free.setVisibility(View.VISIBLE);
        		}
        	}
        }
        // check if the download waiting for this catalog
        if (MbcApplication._ListCatalogsWaitingForDownload != null) {
        	boolean bFound = false;
        	for (CatalogToDownloadBean tmpCatalog : MbcApplication._ListCatalogsWaitingForDownload) {
        		// A queued catalog is matched by package filename, excluding the one being
        		// downloaded. It gets the waiting text in dark red and a cancel icon.
        		if ((catalogBean.package_filename.equals(tmpCatalog.package_filename)) && !(catalogBean.package_filename.equals(MbcApplication._CatalogRefCurrentlyDownloaded))) {
        			bFound = true;
        		}
        	}
        	if (bFound) {
        		holder.tv_catalog_size.setTextColor(ContextCompat.getColor(context, R.color.color_darkred));
            	holder.tv_catalog_size.setText(context.getString(R.string.catalog_downalod_waiting));	
            	holder.imageViewCatalogDownloaded.setImageDrawable(Utils.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel));
        	}
        	// Stage percentages are packed into one bar by integer math: download 0–50 (p/2),
        	// unzip 50–83 (50+p/3), database 83–99 (83+p/6). For example, 60% in the database
        	// stage gives 83+10=93. Any other status leaves the text set above.
        	if (catalogBean.package_filename.equals(MbcApplication._CatalogRefCurrentlyDownloaded)) {
	        	holder.tv_catalog_size.setTextColor(ContextCompat.getColor(context, R.color.color_dark_blue));
	        	if (CatalogLoader.getInstance().getCatalogDownloadStatus() == CatalogLoader.CatalogStatus.DOWNLOADING) {
		    		holder.tv_catalog_size.setText(R.string.downloading_short);
		    		holder.progressBarHorizCatalogDownload.setProgress(CatalogLoader.getInstance().getPercentage()/2);
	    		}else if (CatalogLoader.getInstance().getCatalogDownloadStatus() == CatalogLoader.CatalogStatus.UNZIPPING) {
		    		holder.tv_catalog_size.setText(R.string.unzipping_short);
		    		holder.progressBarHorizCatalogDownload.setProgress(50 + CatalogLoader.getInstance().getPercentage()/3);// integer calculation
	    		}else if (CatalogLoader.getInstance().getCatalogDownloadStatus() == CatalogLoader.CatalogStatus.UPDATING_DATABASE) {
		    		holder.tv_catalog_size.setText(R.string.updating_database_short);
		    		holder.progressBarHorizCatalogDownload.setProgress(83 + CatalogLoader.getInstance().getPercentage()/6);// integer calculation
	    		}
        	}
        }
    }
}
