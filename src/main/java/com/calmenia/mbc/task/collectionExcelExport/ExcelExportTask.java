/*
 * Builds an Excel workbook (the binary .xls format, through Apache POI's HSSFWorkbook) from the
 * collection database on a background thread, then writes it to a file. Calling execute runs
 * onPreExecute, which notifies the observer, then doInBackground, which marks the status CREATING
 * and calls exportCollectionToExcelFile. That method builds one sheet per mode through
 * addDataIntoSheet, which queries the database and calls addColumnHeadings, then a notes sheet
 * through addNoteIntoSheet, and writes the file. onPostExecute, or onCancelled if the task was
 * cancelled, sets FINISHED. Sheet layout and column choice come from static state in
 * MbcApplication: _CatalogBeans, _NoteBeans, arrays_prices_names and _db.
 */
package com.calmenia.mbc.task.collectionExcelExport;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * The Boolean result is true only when the workbook was fully built and written, and it is what
 * the observer receives.
 */
public class ExcelExportTask extends AsyncTask<Void, Integer, Boolean>
{
	/**
	 * Holding the application context rather than the caller's context keeps the running task from
	 * referencing a shorter-lived component such as an Activity; it is used only to read string
	 * resources.
	 */
	private Context mAppContext;
	/**
	 * Receives the start and done callbacks; it is cleared on cancel, so a cancelled task sends no
	 * done callback.
	 */
	private ExcelExport.ExcelExportObservable 	  excelExportObserver;
	/**
	 * Moves from PENDING to CREATING when the background work begins, then to FINISHED after a
	 * normal finish or a cancel.
	 */
	private ExcelExport.ExcelExportStatus   	  excelExportStatus = ExcelExport.ExcelExportStatus.PENDING;
	
	/**
	 * Destination handed to exportCollectionToExcelFile when the task runs.
	 */
	private File excelFile;
	
	public ExcelExportTask(Context context, File excelFilePar)
	{
		mAppContext = context.getApplicationContext();
		excelFile = excelFilePar;
	}
	
    @Override
    protected void onCancelled() {
          // On Android, a cancelled AsyncTask gets onCancelled instead of onPostExecute, so this
          // is where a cancelled export reaches FINISHED.
          super.onCancelled();
          this.excelExportStatus = ExcelExport.ExcelExportStatus.FINISHED;
          // Dropping the observer here means nothing is reported once the task is cancelled.
          this.excelExportObserver = null;
    }	

    /**
     * Runs on the thread that calls execute, before the background work starts, so the observer
     * must be registered before execute for this callback to fire.
     */
    @Override
    protected void onPreExecute() {
    	// notify the observer that export started
    	if (this.excelExportObserver != null)
    		this.excelExportObserver.onExcelExportStarted();
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
          // Runs on the UI thread after doInBackground returns normally, so the observer is called
          // back on that thread.
          super.onPostExecute(result);
          // notify the observer that the export is done
          this.excelExportStatus = ExcelExport.ExcelExportStatus.FINISHED;
          // The null check on result is a guard only; doInBackground always returns a Boolean
          // here.
          if (this.excelExportObserver != null && result != null)
        	  this.excelExportObserver.onExcelExportDone(result);
    }

    /**
     * Package-private, so only classes in this package can poll the export state.
     */
    ExcelExport.ExcelExportStatus getExcelExportStatus() {
          return this.excelExportStatus;
    }
    
	@Override
	protected Boolean doInBackground(Void... params) 
	{
		// Stays false if the export throws, so any failure reaches the observer as false.
		boolean retVal = false;
		
        // set the export as started
        this.excelExportStatus = ExcelExport.ExcelExportStatus.CREATING;

        // show first progress bar...
        Integer p = 1;
        // Progress value 1 is published once, before any sheet is built; no later progress is
        // published in this task.
        publishProgress(p);		
	
        // create excel file with data from db table
		try
		{
			// Any exception from building or writing the workbook is swallowed by the empty catch,
			// and the task then reports false.
			retVal = exportCollectionToExcelFile(excelFile);
		}
		catch(Exception e)
		{
		}
		
		return retVal;
	}
	
    /**
     * Registers an observer on any events being fired from the main task for exporting the excel file.
     */
    public void setExcelExportObservable(final ExcelExport.ExcelExportObservable excelExportObserver)
    {
          // Call this before execute, or the onPreExecute start callback goes to nobody.
          this.excelExportObserver = excelExportObserver;
    }
    
    
	/**
	 * Builds one sheet per mode that has a tab name, plus a notes sheet, then writes the workbook
	 * to the file. Returns false when one of the cancellation checks between sheets stops the
	 * export, or when the file cannot be written.
	 */
	public boolean exportCollectionToExcelFile(File fileName) 
	{
	 // create a new workbook
	 Workbook wb = new HSSFWorkbook();
	
	 // Declared outside the try so the finally block can close it even when the write fails.
	 FileOutputStream fileOut = null;
	
	 // get prices type names from R
	 String StrPrice1Type = mAppContext.getString(R.string.prix_type1);
	 String StrPrice2Type = mAppContext.getString(R.string.prix_type2);
	 String StrPrice3Type = mAppContext.getString(R.string.prix_type3);
	 String StrPrice4Type = mAppContext.getString(R.string.prix_type4);
	 
	 // add Collection data in a sheet
	 String TabName = mAppContext.getString(R.string.change_mode_choice_collection);
	 
	 // The collection sheet is always created, unlike the to-buy, to-sold and to-exchange sheets
	 // below.
	 Sheet sheet = wb.createSheet(TabName);
	  
	 int numrow = 0;
	 
	 // With "yes", each catalog gets its own block in the same sheet, filtered by catalog
	 // reference; otherwise one unfiltered block covers every catalog.
	 if (mAppContext.getString(R.string.has_edit_param_names).equals("yes")) 
	 // Collections are identified by the catalog name
	 { 
		 for(CatalogBean tmpCatalog : MbcApplication._CatalogBeans)
		 {
			 // Doubling single quotes keeps a reference such as a'b inside one SQL string literal,
			 // giving object_catalog_reference='a''b'.
			 String Where = " AND (object_catalog_reference='"+String.valueOf(tmpCatalog.reference).replace("'", "''")+"')";
		 	 // Runs ahead of each block; addDataIntoSheet and addColumnHeadings read
		 	 // MbcApplication.arrays_prices_names to decide which price columns appear.
		 	 MbcApplication.initArraysByString(tmpCatalog.reference);
			 // addDataIntoSheet returns the index of its total row, and adding 3 starts the next
			 // block after two blank rows. For example, a total row at index 7 leaves rows 8 and 9
			 // empty, and the next title goes at row 10.
			 numrow = addDataIntoSheet(numrow, tmpCatalog.name, "collection_nb_t1", "collection_nb_t2", "collection_nb_t3", "collection_nb_t4", "collection_price", wb, sheet, StrPrice1Type, StrPrice2Type, StrPrice3Type, StrPrice4Type, Where) + 3;
		 }
	 }
	 else
		 numrow = addDataIntoSheet(0, "", "collection_nb_t1", "collection_nb_t2", "collection_nb_t3", "collection_nb_t4", "collection_price", wb, sheet, StrPrice1Type, StrPrice2Type, StrPrice3Type, StrPrice4Type, ""); 
	 
	 // add To buy data in a sheet
	 if(!mAppContext.getString(R.string.change_mode_choice_to_buy).isEmpty()) 
	 {
		 TabName = mAppContext.getString(R.string.change_mode_choice_to_buy);
		 sheet = wb.createSheet(TabName);
		 
		 numrow = 0;
	
		 if (mAppContext.getString(R.string.has_edit_param_names).equals("yes")) 
		 // Collections are identified by the catalog name
		 { 
			 for(CatalogBean tmpCatalog : MbcApplication._CatalogBeans)
			 {
				 String Where = " AND (object_catalog_reference='"+String.valueOf(tmpCatalog.reference).replace("'", "''")+"')";
			 	 MbcApplication.initArraysByString(tmpCatalog.reference);
				 numrow = addDataIntoSheet(numrow, tmpCatalog.name, "to_buy_nb_t1", "to_buy_nb_t2", "to_buy_nb_t3", "to_buy_nb_t4", "to_buy_price", wb, sheet, StrPrice1Type, StrPrice2Type, StrPrice3Type, StrPrice4Type, Where) + 3;
			 }
		 }
		 else
			 numrow = addDataIntoSheet(0, "", "to_buy_nb_t1", "to_buy_nb_t2", "to_buy_nb_t3", "to_buy_nb_t4", "to_buy_price", wb, sheet, StrPrice1Type, StrPrice2Type, StrPrice3Type, StrPrice4Type, ""); 
	 }
	 // Cancellation is checked after each optional mode, whether or not its sheet was built; a
	 // cancel stops the export before the file is written and yields false.
	 if(isCancelled())
		 return false;
	 
	 // add To sold data in a sheet
	 if(!mAppContext.getString(R.string.change_mode_choice_to_sold).isEmpty()) 
	 {
		 TabName = mAppContext.getString(R.string.change_mode_choice_to_sold);
		 sheet = wb.createSheet(TabName);
		 
		 numrow = 0;
	
		 if (mAppContext.getString(R.string.has_edit_param_names).equals("yes")) 
		 // Collections are identified by the catalog name
		 { 
			 for(CatalogBean tmpCatalog : MbcApplication._CatalogBeans)
			 {
				 String Where = " AND (object_catalog_reference='"+String.valueOf(tmpCatalog.reference).replace("'", "''")+"')";
			 	 MbcApplication.initArraysByString(tmpCatalog.reference);
				 numrow = addDataIntoSheet(numrow, tmpCatalog.name, "to_sold_nb_t1", "to_sold_nb_t2", "to_sold_nb_t3", "to_sold_nb_t4", "to_sold_price", wb, sheet, StrPrice1Type, StrPrice2Type, StrPrice3Type, StrPrice4Type, Where) + 3;
			 }
		 }
		 else
			 numrow = addDataIntoSheet(0, "", "to_sold_nb_t1", "to_sold_nb_t2", "to_sold_nb_t3", "to_sold_nb_t4", "to_sold_price", wb, sheet, StrPrice1Type, StrPrice2Type, StrPrice3Type, StrPrice4Type, ""); 
	 }
	 if(isCancelled())
		 return false;
	 
	 // add To exchange data in a sheet
	 if(!mAppContext.getString(R.string.change_mode_choice_to_exchange).isEmpty()) 
	 {
		 TabName = mAppContext.getString(R.string.change_mode_choice_to_exchange);
		 sheet = wb.createSheet(TabName);
		 
		 numrow = 0;
	
		 if (mAppContext.getString(R.string.has_edit_param_names).equals("yes")) 
		 // Collections are identified by the catalog name
		 { 
			 for(CatalogBean tmpCatalog : MbcApplication._CatalogBeans)
			 {
				 String Where = " AND (object_catalog_reference='"+String.valueOf(tmpCatalog.reference).replace("'", "''")+"')";
				 MbcApplication.initArraysByString(tmpCatalog.reference);
				 // An empty PriceType leaves the exchange blocks with no total-price column, both
				 // in the query and in the headings.
				 numrow = addDataIntoSheet(numrow, tmpCatalog.name, "to_exchange_nb_t1", "to_exchange_nb_t2", "to_exchange_nb_t3", "to_exchange_nb_t4", "", wb, sheet, StrPrice1Type, StrPrice2Type, StrPrice3Type, StrPrice4Type, Where) + 3;
			 }
		 }
		 else
			 numrow = addDataIntoSheet(0, "", "to_exchange_nb_t1", "to_exchange_nb_t2", "to_exchange_nb_t3", "to_exchange_nb_t4", "", wb, sheet, StrPrice1Type, StrPrice2Type, StrPrice3Type, StrPrice4Type, ""); 
	 }
	 if(isCancelled())
		 return false;	 
	 
	 // add note data in a sheet
	 sheet = wb.createSheet(mAppContext.getString(R.string.note_excel));
	 numrow = addNoteIntoSheet(wb, sheet);
	 // addNoteIntoSheet stops early on cancel, and this check then turns that into a false result
	 // without writing the file.
	 if(isCancelled())
		 return false;
	 
	 // write the output to a file
	 try
	 {
		// Whatever file exists at this path is overwritten by the new workbook.
		fileOut = new FileOutputStream(fileName);
		// Any failure while opening or writing the file returns false, but the finally block still
		// runs first.
		wb.write(fileOut);
	 }
	 catch(Exception e)
	 {
		 return false;
	 }
	 finally
	 {
		 // Close errors are ignored, so the result depends only on whether the write itself
		 // succeeded.
		 if(fileOut != null)
		 {
			try
			{
				fileOut.close();
			}
			catch(Exception e)
			{
			}
		 }
	 }
	 
 	 // Reached only when every sheet was built without a cancel and the workbook was written.
 	 return true;
	}

	/**
	 * Fills the notes sheet with a heading row, then one row per entry of
	 * MbcApplication._NoteBeans. It returns the next free row index, so with three notes it
	 * returns 4.
	 */
	public int addNoteIntoSheet(Workbook wb, Sheet sheet) 
	{
		// Row 0 holds the headings, so the notes start at row 1.
		int numrow = 1;
		
		// create a row...
		Row row = sheet.createRow(0);
	
		// create a CellStyle for titles
		CellStyle titleHeaderCellStyle = wb.createCellStyle();
		// A yellow solid fill marks the heading cells; it is created once and shared by every
		// heading in this sheet.
		titleHeaderCellStyle.setFillForegroundColor(HSSFColor.YELLOW.index);
		titleHeaderCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
	
		// add titles into the row
		Cell cell0 = row.createCell(0);
		cell0.setCellValue(mAppContext.getString(R.string.export_note_excel_title_col0));
		cell0.setCellStyle(titleHeaderCellStyle);
		
		Cell cell1 = row.createCell(1);
		cell1.setCellValue(mAppContext.getString(R.string.export_note_excel_title_col1));
		cell1.setCellStyle(titleHeaderCellStyle);
		
		Cell cell2 = row.createCell(2);
		cell2.setCellValue(mAppContext.getString(R.string.export_note_excel_title_col2));
		cell2.setCellStyle(titleHeaderCellStyle);

		Cell cell3 = row.createCell(3);
		cell3.setCellValue(mAppContext.getString(R.string.export_note_excel_title_col3));
		cell3.setCellStyle(titleHeaderCellStyle);

		Cell cell4 = row.createCell(4);
		cell4.setCellValue(mAppContext.getString(R.string.export_note_excel_title_col4));
		cell4.setCellStyle(titleHeaderCellStyle);
		
		 // The optional mode columns follow the same order and the same non-empty tests as the
		 // data rows below, so each value lands under its heading.
		 int numcell = 5;
		 if(!mAppContext.getString(R.string.change_mode_choice_to_buy).isEmpty()) 
		 {
		 	 Cell cell_buy = row.createCell(numcell);
		 	 cell_buy.setCellValue(mAppContext.getString(R.string.export_note_excel_title_col5));
		 	 cell_buy.setCellStyle(titleHeaderCellStyle);	
		 	 numcell++;
		 }
		 if(!mAppContext.getString(R.string.change_mode_choice_to_sold).isEmpty()) 
		 {
			 Cell cell_sold = row.createCell(numcell);
			 cell_sold.setCellValue(mAppContext.getString(R.string.export_note_excel_title_col6));
			 cell_sold.setCellStyle(titleHeaderCellStyle);
			 numcell++;
		 }	 
		 if(!mAppContext.getString(R.string.change_mode_choice_to_exchange).isEmpty()) 
		 {
			Cell cell_exchange = row.createCell(numcell); 
			cell_exchange.setCellValue(mAppContext.getString(R.string.export_note_excel_title_col7));
			cell_exchange.setCellStyle(titleHeaderCellStyle);
			numcell++;
		 }
		// The date column always comes last, at index 5 to 8 depending on how many optional modes
		// are enabled.
		Cell cell_date = row.createCell(numcell);
		cell_date.setCellValue(mAppContext.getString(R.string.export_note_excel_title_col8));
		cell_date.setCellStyle(titleHeaderCellStyle);
		
		for(NoteBean tmp_note : MbcApplication._NoteBeans)
		{
			 String description = tmp_note.description; 
			 String description_collection = tmp_note.description_collection;
			 String description_to_buy = tmp_note.description_to_buy;
			 String description_to_sold = tmp_note.description_to_sold;
			 String description_to_exchange = tmp_note.description_to_exchange;
				 
			 // Missing descriptions become empty strings, so each text column still gets a cell.
			 if (description == null)
				description = "";
			 if (description_collection == null)
				 description_collection = "";
			 if (description_to_buy == null)
				description_to_buy = "";
			 if (description_to_sold == null)
				 description_to_sold = "";
			 if (description_to_exchange == null)
			     description_to_exchange = "";
			 
			 String catalog_name = "";
			 String sublevel_name= "";
			 String object_name = "";
			 
			 // Linear scan over every catalog; if several share the reference, the last one wins,
			 // and the name stays empty if none matches.
			 for(CatalogBean tmp_catalog : MbcApplication._CatalogBeans)
				 if (tmp_catalog.reference.equals(tmp_note.catalog_reference))
					 catalog_name = tmp_catalog.name;
			 
			 // Only the first match is used for the sublevel and object names; an empty result
			 // leaves the name blank.
			 ArrayList<SublevelBean> a_SublevelBean = SublevelBean.fetchFromSublevelReference(tmp_note.sublevel_reference);
			 if (!a_SublevelBean.isEmpty())
				 sublevel_name = a_SublevelBean.get(0).name;

			 ArrayList<ObjectBean> a_ObjectBean = ObjectBean.fetchFromObjectReference(tmp_note.object_reference);
			 if (!a_ObjectBean.isEmpty())
				 object_name = a_ObjectBean.get(0).name;
			 
			 // numrow is both the row written and the count of rows used so far, including the
			 // heading.
			 row = sheet.createRow(numrow); 
			 row.createCell(0).setCellValue(catalog_name);
			 row.createCell(1).setCellValue(sublevel_name);
			 row.createCell(2).setCellValue(object_name);
			 row.createCell(3).setCellValue(description);
			 row.createCell(4).setCellValue(description_collection);
		 
			 // Restarts at column 5, matching the heading layout built above.
			 numcell = 5;
			 if(!mAppContext.getString(R.string.change_mode_choice_to_buy).isEmpty()) 
			 {
				 row.createCell(numcell).setCellValue(description_to_buy);
				 numcell++;
			 }
			 if(!mAppContext.getString(R.string.change_mode_choice_to_sold).isEmpty()) 
			 {
				 row.createCell(numcell).setCellValue(description_to_sold);
				 numcell++;
			 }
		 
			 if(!mAppContext.getString(R.string.change_mode_choice_to_exchange).isEmpty()) 
			 {
				 row.createCell(numcell).setCellValue(description_to_exchange);
				 numcell++;
			 }
			  
			 row.createCell(numcell).setCellValue(tmp_note.date);
			 numrow++;
			 
			 // A cancel ends the sheet after the current note; the caller checks isCancelled again
			 // and abandons the export.
			 if(this.isCancelled())
				 return numrow;
		}
		return numrow;
	}

	/**
	 * Writes one block (title, column headings, data rows and a total row) into the sheet
	 * and returns the index of the row following the data rows.
	 */
	private int addDataIntoSheet(int numrow, String TitleSheet, String nb_t1, String nb_t2, String nb_t3, String nb_t4, String PriceType, Workbook wb, Sheet sheet, String PriceType1, String PriceType2, String PriceType3, String PriceType4, String where_param_name) 
	{
		// create a row...
		Row row_title_header = sheet.createRow(numrow);
		// The title row holds the block name (the catalog name, or empty), and the next row holds
		// the column headings.
		numrow++;
		
		// create a row...
		Row row_header = sheet.createRow(numrow);
		// After these two rows, numrow is the 0-based first data row. NumRowHeader converts it to
		// the 1-based row used in formulas: a block at row 0 gets its data from row 2, and
		// NumRowHeader is "3".
		numrow++;
		
		// Add header and title in the current sheet
		addColumnHeadings(wb, row_header, row_title_header, TitleSheet, PriceType);
    	
		// first data row, 1-based as used in the formulas
		String NumRowHeader = String.valueOf(numrow+1); 
		
		// base query
		String sqlRequete = "SELECT object_catalog_name, object_sublevel_name, object_name, object_description";
		
		// total price column, selected last
		String str_price = "";
		// REPLACE turns a decimal comma into a point, e.g. '2,5' into '2.5', so the stored value
		// is read as a number. The total-price column is selected after all the slot columns, so
		// it sits at the index left over once they are read.
		if (PriceType.length() > 0)
			str_price = ", REPLACE(" + PriceType + ", ',', '.')";
			
		// get data from database
		SQLiteDatabase db = MbcApplication._db.getWritableDatabase(); 
			
		// Declared outside the try so the finally block can close it even when the query fails.
		Cursor	cursor = null;
			
		try
		{
			// Collects the extra select columns and the stock-sum expression, each with one part
			// per price slot whose name is non-empty.
			String str_where = "";
			String str_where_stock = "";
			
			// select stock and estimated value per price type
			if(MbcApplication.arrays_prices_names[0].length() > 0)
			{
				// Each enabled slot adds a pair: the stock count, then stock multiplied by the
				// price, which is the estimated value. Slot 0 alone gives ", nb_t1, REPLACE(P1,
				// ',', '.')*nb_t1".
				str_where += ", " + nb_t1 + ", REPLACE(" + PriceType1 + ", ',', '.')*" + nb_t1;
				// Builds a sum such as "a+b+"; the query keeps only rows where this sum is above
				// zero.
				str_where_stock += nb_t1+"+";
			}
			
			if(MbcApplication.arrays_prices_names[1].length() > 0)
			{
				str_where += ", " + nb_t2 + ", REPLACE(" + PriceType2 + ", ',', '.')*" + nb_t2;
				str_where_stock += nb_t2+"+";
			}
			
			if(MbcApplication.arrays_prices_names[2].length() > 0)
			{
				str_where += ", " + nb_t3 + ", REPLACE(" + PriceType3 + ", ',', '.')*" + nb_t3;
				str_where_stock += nb_t3+"+";
			}
			
			if(MbcApplication.arrays_prices_names[3].length() > 0)
			{
				str_where += ", " + nb_t4 + ", REPLACE(" + PriceType4 + ", ',', '.')*" + nb_t4;
				str_where_stock += nb_t4+"+";
			}
			
			// Drops the trailing plus sign, so "a+b+" becomes "a+b".
			if(str_where_stock.length() > 0)
				str_where_stock = str_where_stock.substring(0, str_where_stock.length() - 1); 
						
			// Create a cursor				
			cursor = db.rawQuery(sqlRequete + str_where + str_price + " FROM object_table, collection_table WHERE object_reference=collection_object_reference AND ("+str_where_stock+" > 0)"+where_param_name, null);
			// The query joins each object to its collection row and appends where_param_name,
			// which is empty or a catalog-reference filter. moveToFirst positions the cursor for
			// the do-while loop below.
			cursor.moveToFirst();
				
			int nbrow = cursor.getCount();
				
			// The do-while reads the current row before it moves, so it runs only when the query
			// returned rows.
			if(nbrow > 0)
			{
				do
				{
					String catalog_name = cursor.getString(0); 
					String Object_sublevel_name = cursor.getString(1); 
					String Object_name  = cursor.getString(2);
					String Object_description = cursor.getString(3);
					
					int stock1 = 0;
					double price1 = 0.0;
					int stock2 = 0;
					double price2 = 0.0;
					int stock3 = 0;
					double price3 = 0.0;
					int stock4 = 0;
					double price4 = 0.0;

					// Index 4 follows the four text columns. The slot order here must match the
					// order used to build the select list, or stocks and prices would be read from
					// the wrong columns.
					int i=4;
					
					if(MbcApplication.arrays_prices_names[0].length() > 0)
					{
						stock1 = cursor.getInt(i);
						i++;
						
						price1 = cursor.getDouble(i);
						i++;
					}
					if(MbcApplication.arrays_prices_names[1].length() > 0)
					{
						stock2 = cursor.getInt(i);
						i++;
						
						price2 = cursor.getDouble(i);
						i++;
					}
					if(MbcApplication.arrays_prices_names[2].length() > 0)
					{
						stock3 = cursor.getInt(i);
						i++;
						
						price3 = cursor.getDouble(i);
						i++;
					}
					if(MbcApplication.arrays_prices_names[3].length() > 0)
					{
						stock4 = cursor.getInt(i);
						i++;
						
						price4 = cursor.getDouble(i);
						i++;
					}
					
					// The query already filters on a stock sum above zero; this repeats the test
					// on the values read before a row is written.
					int sum = stock1 + stock2 + stock3 + stock4;
					
					if (sum > 0)
					{
						double sum_price = 0.0;
						// i now points just past the last slot pair read, which is where the
						// total-price column was selected.
						if (PriceType.length() > 0)
							sum_price = cursor.getDouble(i);
					
						// create a row...
						Row row_item = sheet.createRow(numrow);
						numrow++;					

						row_item.createCell(0).setCellValue(catalog_name);
						row_item.createCell(1).setCellValue(Object_sublevel_name);
						row_item.createCell(2).setCellValue(Object_name);
						row_item.createCell(3).setCellValue(Object_description);
							
						// Cell columns reuse the cursor layout, so column 4 onward mirrors the
						// select list and the headings from addColumnHeadings.
						i=4;
						if(MbcApplication.arrays_prices_names[0].length() > 0)
						{
							row_item.createCell(i).setCellValue(stock1);
							i++;
								
							row_item.createCell(i).setCellValue(price1);
							i++;
						}
						if(MbcApplication.arrays_prices_names[1].length() > 0)
						{
							row_item.createCell(i).setCellValue(stock2);
							i++;
							
							row_item.createCell(i).setCellValue(price2);
							i++;
						}
						if(MbcApplication.arrays_prices_names[2].length() > 0)
						{
							row_item.createCell(i).setCellValue(stock3);
							i++;
							
							row_item.createCell(i).setCellValue(price3);
							i++;
						}
						if(MbcApplication.arrays_prices_names[3].length() > 0)
						{
							row_item.createCell(i).setCellValue(stock4);
							i++;
							
							row_item.createCell(i).setCellValue(price4);
							i++;
						}
							
						if (PriceType.length() > 0)
							row_item.createCell(i).setCellValue(sum_price);

						// Returning early skips the total row; the caller then sees the cancel at
						// its next isCancelled check.
						if(this.isCancelled())
							return numrow;
					}
				} while (cursor.moveToNext());
				
				// Append a line that sums up the total
				if(numrow > 2)
				{
					// The total row is written at numrow without advancing it. For a block
					// starting at row 0, the two heading rows leave numrow at 2, so this row
					// appears only once at least one data row was written.
					Row row_item = sheet.createRow(numrow);
					row_item.createCell(3).setCellValue(mAppContext.getString(R.string.export_collection_excel_total));
					
					int i=4;
					if(MbcApplication.arrays_prices_names[0].length() > 0)
					{
						Cell cell = row_item.createCell(i);
						cell.setCellType(Cell.CELL_TYPE_FORMULA);
						// (char)('A'+i) turns the column index into a single letter. With data
						// rows 2 to 4 (0-based), NumRowHeader is "3" and numrow is 5, so column 4
						// gets SUM(E3:E5).
						cell.setCellFormula("SUM("+(char)('A'+i)+NumRowHeader+":"+(char)('A'+i)+numrow+")");
						
						i++;
								
						Cell cell1 = row_item.createCell(i);
						cell1.setCellType(Cell.CELL_TYPE_FORMULA);
						cell1.setCellFormula("SUM("+(char)('A'+i)+NumRowHeader+":"+(char)('A'+i)+numrow+")");
						
						i++;
								
						if (PriceType.length() > 0)
						{
							Cell cellSum = row_item.createCell(i);
							cellSum.setCellType(Cell.CELL_TYPE_FORMULA);
							cellSum.setCellFormula("SUM("+(char)('A'+i)+NumRowHeader+":"+(char)('A'+i)+numrow+")");
						}
					}
						
					if(MbcApplication.arrays_prices_names[1].length() > 0)
					{
						Cell cell = row_item.createCell(i);
						cell.setCellType(Cell.CELL_TYPE_FORMULA);
						cell.setCellFormula("SUM("+(char)('A'+i)+NumRowHeader+":"+(char)('A'+i)+numrow+")");
						
						i++;
								
						Cell cell1 = row_item.createCell(i);
						cell1.setCellType(Cell.CELL_TYPE_FORMULA);
						cell1.setCellFormula("SUM("+(char)('A'+i)+NumRowHeader+":"+(char)('A'+i)+numrow+")");
						
						i++;
								
						if (PriceType.length() > 0)
						{
							Cell cellSum = row_item.createCell(i);
							cellSum.setCellType(Cell.CELL_TYPE_FORMULA);
							cellSum.setCellFormula("SUM("+(char)('A'+i)+NumRowHeader+":"+(char)('A'+i)+numrow+")");
						}
					}
					if(MbcApplication.arrays_prices_names[2].length() > 0)
					{
						Cell cell = row_item.createCell(i);
						cell.setCellType(Cell.CELL_TYPE_FORMULA);
						cell.setCellFormula("SUM("+(char)('A'+i)+NumRowHeader+":"+(char)('A'+i)+numrow+")");
						
						i++;
								
						Cell cell1 = row_item.createCell(i);
						cell1.setCellType(Cell.CELL_TYPE_FORMULA);
						cell1.setCellFormula("SUM("+(char)('A'+i)+NumRowHeader+":"+(char)('A'+i)+numrow+")");
						
						i++;
								
						if (PriceType.length() > 0)
						{
							Cell cellSum = row_item.createCell(i);
							cellSum.setCellType(Cell.CELL_TYPE_FORMULA);
							cellSum.setCellFormula("SUM("+(char)('A'+i)+NumRowHeader+":"+(char)('A'+i)+numrow+")");
						}
					}
					if(MbcApplication.arrays_prices_names[3].length() > 0)
					{
						Cell cell = row_item.createCell(i);
						cell.setCellType(Cell.CELL_TYPE_FORMULA);
						cell.setCellFormula("SUM("+(char)('A'+i)+NumRowHeader+":"+(char)('A'+i)+numrow+")");
						
						i++;
								
						Cell cell1 = row_item.createCell(i);
						cell1.setCellType(Cell.CELL_TYPE_FORMULA);
						cell1.setCellFormula("SUM("+(char)('A'+i)+NumRowHeader+":"+(char)('A'+i)+numrow+")");
						i++;
								
						if (PriceType.length() > 0)
						{
							Cell cellSum = row_item.createCell(i);
							cellSum.setCellType(Cell.CELL_TYPE_FORMULA);
							cellSum.setCellFormula("SUM("+(char)('A'+i)+NumRowHeader+":"+(char)('A'+i)+numrow+")");
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// A query or cell error is printed and the block keeps the rows already written; no
			// total row is added after an error.
			e.printStackTrace();
		}
		finally
		{
			// The cursor is closed on every path, including the early return on cancel.
			if (cursor != null)
				cursor.close();
		}
		// This is the index of the total row, or of the next unused row when none was written; the
		// caller adds 3 to place the next block.
		return numrow;
	}

	/**
	 * Writes the block title into the first row, with no fill, and yellow headings into the second
	 * row. There are four fixed text columns, then a stock and an estimate heading for each price
	 * slot with a non-empty name, in slot order, then a total-price heading when PriceType is
	 * non-empty. This mirrors the columns that addDataIntoSheet selects and writes.
	 */
	private void addColumnHeadings(Workbook wb, Row row_header, Row row_title_header, String TitleSheet, String PriceType) 
	{
	    // create a CellStyle for titles
	    CellStyle titleHeaderCellStyle = wb.createCellStyle();
	    // A new style is created on each call, so every block has its own heading style object in
	    // the workbook.
	    titleHeaderCellStyle.setFillForegroundColor(HSSFColor.YELLOW.index);
	    titleHeaderCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
	    
		// add block title
		Cell cell_title = row_title_header.createCell(0);
		cell_title.setCellValue(TitleSheet);
		
		// add titles into the row
		Cell cell0 = row_header.createCell(0);
		cell0.setCellValue(mAppContext.getString(R.string.export_note_excel_title_col0));
		cell0.setCellStyle(titleHeaderCellStyle);
		
		Cell cell1 = row_header.createCell(1);
		cell1.setCellValue(mAppContext.getString(R.string.export_note_excel_title_col1));
		cell1.setCellStyle(titleHeaderCellStyle);
		
		Cell cell2 = row_header.createCell(2);
		cell2.setCellValue(mAppContext.getString(R.string.export_note_excel_title_col2));
		cell2.setCellStyle(titleHeaderCellStyle);

		Cell cell3 = row_header.createCell(3);
		cell3.setCellValue(mAppContext.getString(R.string.description));
		cell3.setCellStyle(titleHeaderCellStyle);

		// Column 4 is the first price column, matching the cursor index that addDataIntoSheet
		// starts from.
		int i=4;
		
		if(MbcApplication.arrays_prices_names[0].length() > 0)
		{
			Cell cell4 = row_header.createCell(i);
			// The slot's price name fills the format argument of the heading string, so both
			// headings of a pair name the same price type.
			cell4.setCellValue(mAppContext.getString(R.string.export_collection_excel_title_type, MbcApplication.arrays_prices_names[0]));
			cell4.setCellStyle(titleHeaderCellStyle);
			i++;
			
			Cell cell5 = row_header.createCell(i);
			cell5.setCellValue(mAppContext.getString(R.string.export_collection_excel_title_estim_type, MbcApplication.arrays_prices_names[0]));
			cell5.setCellStyle(titleHeaderCellStyle);
			i++;
		}
		
		if(MbcApplication.arrays_prices_names[1].length() > 0)
		{
			Cell cell4 = row_header.createCell(i);
			cell4.setCellValue(mAppContext.getString(R.string.export_collection_excel_title_type, MbcApplication.arrays_prices_names[1]));
			cell4.setCellStyle(titleHeaderCellStyle);
			i++;
			
			Cell cell5 = row_header.createCell(i);
			cell5.setCellValue(mAppContext.getString(R.string.export_collection_excel_title_estim_type, MbcApplication.arrays_prices_names[1]));
			cell5.setCellStyle(titleHeaderCellStyle);
			i++;
		}
		
		if(MbcApplication.arrays_prices_names[2].length() > 0)
		{
			Cell cell4 = row_header.createCell(i);
			cell4.setCellValue(mAppContext.getString(R.string.export_collection_excel_title_type, MbcApplication.arrays_prices_names[2]));
			cell4.setCellStyle(titleHeaderCellStyle);
			i++;
			
			Cell cell5 = row_header.createCell(i);
			cell5.setCellValue(mAppContext.getString(R.string.export_collection_excel_title_estim_type, MbcApplication.arrays_prices_names[2]));
			cell5.setCellStyle(titleHeaderCellStyle);
			i++;
		}
		
		if(MbcApplication.arrays_prices_names[3].length() > 0)
		{
			Cell cell4 = row_header.createCell(i);
			cell4.setCellValue(mAppContext.getString(R.string.export_collection_excel_title_type, MbcApplication.arrays_prices_names[3]));
			cell4.setCellStyle(titleHeaderCellStyle);
			i++;
			
			Cell cell5 = row_header.createCell(i);
			cell5.setCellValue(mAppContext.getString(R.string.export_collection_excel_title_estim_type, MbcApplication.arrays_prices_names[3]));
			cell5.setCellStyle(titleHeaderCellStyle);
			i++;
		}
		
		// With every slot enabled, this heading lands in column 12, after the eight slot columns
		// that follow column 4.
		if (PriceType.length() > 0)
		{
			Cell cell4 = row_header.createCell(i);
			cell4.setCellValue(mAppContext.getString(R.string.export_collection_excel_title_price_collection));
			cell4.setCellStyle(titleHeaderCellStyle);
		}
	 
	}
}
