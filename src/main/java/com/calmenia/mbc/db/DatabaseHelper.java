/*
 * Defines the schema of the local SQLite database named "mbc": table and column names, the cursor
 * index of each column, the statements that build every table from scratch, and the steps that
 * bring an older file up to version 9. The constructor hands the name and version to the
 * superclass. onCreate builds the whole version 9 layout in one pass through CreateDB. onUpgrade
 * picks a chain of UpdateDB_from_vN_to_vN+1 steps from the stored version, and each step issues
 * fixed CREATE TABLE or ALTER TABLE statements. Other code uses the public constants to build
 * queries and to read cursor columns by position.
 */
package com.calmenia.mbc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds no database handle of its own; every method here receives the SQLiteDatabase it works on.
 * The public constants are the shared names that queries elsewhere must use, so renaming a COL_
 * value renames the column in new databases only: existing files keep the old name, and no step
 * here renames a column.
 */
public class DatabaseHelper extends SQLAbstractOpenHelper {
	
	//
	// Static fields
	//
	
	// Table names
	public static final String CATALOG_TABLE_NAME = "catalog_table";
	/**
	 * The three *_ALL_USERS tables reuse the column names of their plain counterparts and add
	 * columns. The catalog and sublevel copies add three int counters. The object copy adds
	 * xml_users, three counters and three type columns, and it keeps only ten param columns
	 * instead of twenty.
	 */
	public static final String CATALOG_ALL_USERS_TABLE_NAME = "catalog_all_users_table";
	/**
	 * picture_table is the only table with no POS_ constants, so its columns are read by name and
	 * not by index.
	 */
	public static final String PICTURE_TABLE_NAME = "picture_table";
	public static final String SUBLEVEL_TABLE_NAME = "sublevel_table";
	public static final String SUBLEVEL_ALL_USERS_TABLE_NAME = "sublevel_all_users_table";
	public static final String OBJECT_TABLE_NAME = "object_table";
	public static final String OBJECT_ALL_USERS_TABLE_NAME = "object_all_users_table";
	/**
	 * user_table appears both in CreateDB and in the v8 to v9 step, with the same three text
	 * columns defaulting to the empty string.
	 */
	public static final String USER_TABLE_NAME = "user_table";
	public static final String NOTE_TABLE_NAME = "note_table";
	/**
	 * collection_table is the first table added by a migration step (v1 to v2). Its price columns
	 * arrive later, in v6 to v7.
	 */
	public static final String COLLECTION_TABLE_NAME = "collection_table";
	/**
	 * No UpdateDB step touches downloaded_catalog_table, so its layout is the same in new and
	 * upgraded files.
	 */
	public static final String DOWNLOADED_CATALOG_TABLE_NAME = "downloaded_catalog_table";
	
	
	
	// Columns of Catalog table
	public static final int POS_CATALOG_REFERENCE = 1;
	/**
	 * Each POS_ value is the index of that column in a SELECT * cursor over the table as CreateDB
	 * lays it out, with _id at index 0. For example, POS_CATALOG_NAME = 2 reads catalog_name
	 * through cursor.getString(2). Changing the column order in CreateDB moves these indexes.
	 */
	public static final String COL_CATALOG_REFERENCE = "catalog_reference";
	public static final int POS_CATALOG_NAME = 2;
	public static final String COL_CATALOG_NAME = "catalog_name";
	public static final int POS_CATALOG_ICON_FILENAME = 3;
	public static final String COL_CATALOG_ICON_FILENAME = "catalog_icon_filename";
	
	/**
	 * nb_object and nb_picture are declared text, which gives them TEXT affinity in SQLite. A
	 * number written to them is stored as its text form, so reading code gets a string back, and
	 * sorting on these columns compares characters, not numbers.
	 */
	public static final int POS_CATALOG_NB_OBJECT = 4;
	public static final String COL_CATALOG_NB_OBJECT = "catalog_nb_object";
	public static final int POS_CATALOG_NB_PICTURE = 5;
	public static final String COL_CATALOG_NB_PICTURE = "catalog_nb_picture";
	/**
	 * Added by the v3 to v4 step as text with no default, so catalog rows that existed before that
	 * step hold NULL here.
	 */
	public static final int POS_CATALOG_NB_PICTURE_PERSO = 6;
	public static final String COL_CATALOG_NB_PICTURE_PERSO = "catalog_nb_picture_perso";
	/**
	 * Declared DEFAULT '' both in CreateDB and in the v4 to v5 step. Rows that predate the column
	 * therefore read as an empty string, not NULL.
	 */
	public static final int POS_CATALOG_IS_CATALOG_PERSO = 7;
	public static final String COL_CATALOG_IS_CATALOG_PERSO = "catalog_is_catalog_perso";
	
	// Name of the params
	public static final int POS_CATALOG_PARAM_01_NAME = 8;
	/**
	 * The ten parameter slots each own four columns (NAME, UNIT, TYPE, SHOW), grouped as four
	 * blocks of ten. The position is 8 + 10 × block + (slot − 1). For slot 03 in the UNIT block
	 * (block 1), that gives 8 + 10 + 2 = 20, which matches POS_CATALOG_PARAM_03_UNIT.
	 */
	public static final String COL_CATALOG_PARAM_01_NAME = "catalog_param_01_name";
	public static final int POS_CATALOG_PARAM_02_NAME = 9;
	public static final String COL_CATALOG_PARAM_02_NAME = "catalog_param_02_name";
	public static final int POS_CATALOG_PARAM_03_NAME = 10;
	public static final String COL_CATALOG_PARAM_03_NAME = "catalog_param_03_name";
	public static final int POS_CATALOG_PARAM_04_NAME = 11;
	public static final String COL_CATALOG_PARAM_04_NAME = "catalog_param_04_name";
	public static final int POS_CATALOG_PARAM_05_NAME = 12;
	public static final String COL_CATALOG_PARAM_05_NAME = "catalog_param_05_name";
	public static final int POS_CATALOG_PARAM_06_NAME = 13;
	public static final String COL_CATALOG_PARAM_06_NAME = "catalog_param_06_name";
	public static final int POS_CATALOG_PARAM_07_NAME = 14;
	public static final String COL_CATALOG_PARAM_07_NAME = "catalog_param_07_name";
	public static final int POS_CATALOG_PARAM_08_NAME = 15;
	public static final String COL_CATALOG_PARAM_08_NAME = "catalog_param_08_name";
	public static final int POS_CATALOG_PARAM_09_NAME = 16;
	public static final String COL_CATALOG_PARAM_09_NAME = "catalog_param_09_name";
	public static final int POS_CATALOG_PARAM_10_NAME = 17;
	public static final String COL_CATALOG_PARAM_10_NAME = "catalog_param_10_name";
	
	// Unit of the params
	public static final int POS_CATALOG_PARAM_01_UNIT = 18;
	/**
	 * UNIT block, positions 18 to 27. Like the other parameter blocks, it is text DEFAULT NULL, so
	 * an unused slot reads as NULL.
	 */
	public static final String COL_CATALOG_PARAM_01_UNIT = "catalog_param_01_unit";
	public static final int POS_CATALOG_PARAM_02_UNIT = 19;
	public static final String COL_CATALOG_PARAM_02_UNIT = "catalog_param_02_unit";
	public static final int POS_CATALOG_PARAM_03_UNIT = 20;
	public static final String COL_CATALOG_PARAM_03_UNIT = "catalog_param_03_unit";
	public static final int POS_CATALOG_PARAM_04_UNIT = 21;
	public static final String COL_CATALOG_PARAM_04_UNIT = "catalog_param_04_unit";
	public static final int POS_CATALOG_PARAM_05_UNIT = 22;
	public static final String COL_CATALOG_PARAM_05_UNIT = "catalog_param_05_unit";
	public static final int POS_CATALOG_PARAM_06_UNIT = 23;
	public static final String COL_CATALOG_PARAM_06_UNIT = "catalog_param_06_unit";
	public static final int POS_CATALOG_PARAM_07_UNIT = 24;
	public static final String COL_CATALOG_PARAM_07_UNIT = "catalog_param_07_unit";
	public static final int POS_CATALOG_PARAM_08_UNIT = 25;
	public static final String COL_CATALOG_PARAM_08_UNIT = "catalog_param_08_unit";
	public static final int POS_CATALOG_PARAM_09_UNIT = 26;
	public static final String COL_CATALOG_PARAM_09_UNIT = "catalog_param_09_unit";
	public static final int POS_CATALOG_PARAM_10_UNIT = 27;
	public static final String COL_CATALOG_PARAM_10_UNIT = "catalog_param_10_unit";
	
	// Type of the params
	public static final int POS_CATALOG_PARAM_01_TYPE = 28;
	/**
	 * TYPE block, positions 28 to 37. The values are free text as far as the schema goes; no CHECK
	 * constraint limits them.
	 */
	public static final String COL_CATALOG_PARAM_01_TYPE = "catalog_param_01_type";
	public static final int POS_CATALOG_PARAM_02_TYPE = 29;
	public static final String COL_CATALOG_PARAM_02_TYPE = "catalog_param_02_type";
	public static final int POS_CATALOG_PARAM_03_TYPE = 30;
	public static final String COL_CATALOG_PARAM_03_TYPE = "catalog_param_03_type";
	public static final int POS_CATALOG_PARAM_04_TYPE = 31;
	public static final String COL_CATALOG_PARAM_04_TYPE = "catalog_param_04_type";
	public static final int POS_CATALOG_PARAM_05_TYPE = 32;
	public static final String COL_CATALOG_PARAM_05_TYPE = "catalog_param_05_type";
	public static final int POS_CATALOG_PARAM_06_TYPE = 33;
	public static final String COL_CATALOG_PARAM_06_TYPE = "catalog_param_06_type";
	public static final int POS_CATALOG_PARAM_07_TYPE = 34;
	public static final String COL_CATALOG_PARAM_07_TYPE = "catalog_param_07_type";
	public static final int POS_CATALOG_PARAM_08_TYPE = 35;
	public static final String COL_CATALOG_PARAM_08_TYPE = "catalog_param_08_type";
	public static final int POS_CATALOG_PARAM_09_TYPE = 36;
	public static final String COL_CATALOG_PARAM_09_TYPE = "catalog_param_09_type";
	public static final int POS_CATALOG_PARAM_10_TYPE = 37;
	public static final String COL_CATALOG_PARAM_10_TYPE = "catalog_param_10_type";
	
	// Show of the params
	public static final int POS_CATALOG_PARAM_01_SHOW = 38;
	/**
	 * SHOW block, positions 38 to 47. This is the last group in catalog_table, so a cursor over
	 * that table has 48 columns (indexes 0 to 47).
	 */
	public static final String COL_CATALOG_PARAM_01_SHOW = "catalog_param_01_show";
	public static final int POS_CATALOG_PARAM_02_SHOW = 39;
	public static final String COL_CATALOG_PARAM_02_SHOW = "catalog_param_02_show";
	public static final int POS_CATALOG_PARAM_03_SHOW = 40;
	public static final String COL_CATALOG_PARAM_03_SHOW = "catalog_param_03_show";
	public static final int POS_CATALOG_PARAM_04_SHOW = 41;
	public static final String COL_CATALOG_PARAM_04_SHOW = "catalog_param_04_show";
	public static final int POS_CATALOG_PARAM_05_SHOW = 42;
	public static final String COL_CATALOG_PARAM_05_SHOW = "catalog_param_05_show";
	public static final int POS_CATALOG_PARAM_06_SHOW = 43;
	public static final String COL_CATALOG_PARAM_06_SHOW = "catalog_param_06_show";
	public static final int POS_CATALOG_PARAM_07_SHOW = 44;
	public static final String COL_CATALOG_PARAM_07_SHOW = "catalog_param_07_show";
	public static final int POS_CATALOG_PARAM_08_SHOW = 45;
	public static final String COL_CATALOG_PARAM_08_SHOW = "catalog_param_08_show";
	public static final int POS_CATALOG_PARAM_09_SHOW = 46;
	public static final String COL_CATALOG_PARAM_09_SHOW = "catalog_param_09_show";
	public static final int POS_CATALOG_PARAM_10_SHOW = 47;
	public static final String COL_CATALOG_PARAM_10_SHOW = "catalog_param_10_show";
	
	/**
	 * Positions 48 to 50 exist only in catalog_all_users_table. The catalog_table that CreateDB
	 * builds stops at 47, and no step adds these columns to it. The name strings carry no catalog_
	 * prefix and equal the sublevel and object counter names.
	 */
	public static final int POS_CATALOG_NB_OBJECT_TO_BUY = 48;
	public static final String COL_CATALOG_NB_OBJECT_TO_BUY = "nb_object_to_buy";
	public static final int POS_CATALOG_NB_OBJECT_TO_SOLD = 49;
	public static final String COL_CATALOG_NB_OBJECT_TO_SOLD = "nb_object_to_sold";
	public static final int POS_CATALOG_NB_OBJECT_TO_EXCHANGE = 50;
	public static final String COL_CATALOG_NB_OBJECT_TO_EXCHANGE = "nb_object_to_exchange";
	
		
	// Columns of Sublevel table
	public static final int POS_SUBLEVEL_REFERENCE = 1;
	/**
	 * Sublevel positions follow CreateDB: _id 0, reference 1, the parent catalog's reference and
	 * name at 2 and 3, own name and icon at 4 and 5, counters 6 to 8, perso flag 9.
	 */
	public static final String COL_SUBLEVEL_REFERENCE = "sublevel_reference";
	public static final int POS_SUBLEVEL_CATALOG_REFERENCE = 2;
	/**
	 * The parent link is a plain text column with no FOREIGN KEY clause, so SQLite does not check
	 * that the catalog exists or cascade deletes to sublevels.
	 */
	public static final String COL_SUBLEVEL_CATALOG_REFERENCE = "sublevel_catalog_reference";
	public static final int POS_SUBLEVEL_CATALOG_NAME = 3;
	public static final String COL_SUBLEVEL_CATALOG_NAME = "sublevel_catalog_name";
	public static final int POS_SUBLEVEL_NAME = 4;
	public static final String COL_SUBLEVEL_NAME = "sublevel_name";
	public static final int POS_SUBLEVEL_ICON_FILENAME = 5;
	public static final String COL_SUBLEVEL_ICON_FILENAME = "sublevel_icon_filename";
	
	public static final int POS_SUBLEVEL_NB_OBJECT = 6;
	/**
	 * The string equals COL_CATALOG_NB_OBJECT (and the two picture counts below mirror theirs
	 * too). That is harmless inside one table, but a join of catalog and sublevel tables would
	 * need table-qualified names to tell them apart.
	 */
	public static final String COL_SUBLEVEL_NB_OBJECT = "catalog_nb_object";
	public static final int POS_SUBLEVEL_NB_PICTURE = 7;
	public static final String COL_SUBLEVEL_NB_PICTURE = "catalog_nb_picture";
	public static final int POS_SUBLEVEL_NB_PICTURE_PERSO = 8;
	/**
	 * Added to sublevel_table by the v3 to v4 step without a default, so older sublevel rows hold
	 * NULL.
	 */
	public static final String COL_SUBLEVEL_NB_PICTURE_PERSO = "catalog_nb_picture_perso";
	public static final int POS_SUBLEVEL_IS_SUBLEVEL_PERSO = 9;
	/**
	 * DEFAULT '' here and in the v4 to v5 step, so pre-existing rows read as an empty string.
	 */
	public static final String COL_SUBLEVEL_IS_SUBLEVEL_PERSO = "sublevel_is_sublevel_perso";
	
	/**
	 * Positions 10 to 12 belong only to sublevel_all_users_table. sublevel_table ends at index 9.
	 */
	public static final int POS_SUBLEVEL_NB_OBJECT_TO_BUY = 10;
	public static final String COL_SUBLEVEL_NB_OBJECT_TO_BUY = "nb_object_to_buy";
	public static final int POS_SUBLEVEL_NB_OBJECT_TO_SOLD = 11;
	public static final String COL_SUBLEVEL_NB_OBJECT_TO_SOLD = "nb_object_to_sold";
	public static final int POS_SUBLEVEL_NB_OBJECT_TO_EXCHANGE = 12;
	public static final String COL_SUBLEVEL_NB_OBJECT_TO_EXCHANGE = "nb_object_to_exchange";
	
	// Columns of Object table
	public static final int POS_OBJECT_REFERENCE = 1;
	/**
	 * Object positions: _id 0, reference 1, parent sublevel reference and name 2 and 3, catalog
	 * reference and name 4 and 5, name 6, main picture 7, description 8. The parent names sit
	 * beside the references as copies held in each row.
	 */
	public static final String COL_OBJECT_REFERENCE = "object_reference";
	public static final int POS_OBJECT_SUBLEVEL_REFERENCE = 2;
	public static final String COL_OBJECT_SUBLEVEL_REFERENCE = "object_sublevel_reference";
	public static final int POS_OBJECT_SUBLEVEL_NAME = 3;
	public static final String COL_OBJECT_SUBLEVEL_NAME = "object_sublevel_name";
	public static final int POS_OBJECT_CATALOG_REFERENCE = 4;
	public static final String COL_OBJECT_CATALOG_REFERENCE = "object_catalog_reference";
	public static final int POS_OBJECT_CATALOG_NAME = 5;
	public static final String COL_OBJECT_CATALOG_NAME = "object_catalog_name";
	public static final int POS_OBJECT_NAME = 6;
	public static final String COL_OBJECT_NAME = "object_name";
	public static final int POS_OBJECT_PICTURE_FILENAME = 7;
	public static final String COL_OBJECT_PICTURE_FILENAME = "object_picture_filename";
	
	public static final int POS_OBJECT_DESCRIPTION = 8;
	public static final String COL_OBJECT_DESCRIPTION = "object_description";
	/**
	 * Params 01 to 20 sit at 8 + n, so param 15 is at 23. These twenty columns belong to
	 * object_table; the all-users copy keeps only 01 to 10.
	 */
	public static final int POS_OBJECT_PARAM_01 = 9;
	public static final String COL_OBJECT_PARAM_01 = "object_param_01";
	public static final int POS_OBJECT_PARAM_02 = 10;
	public static final String COL_OBJECT_PARAM_02 = "object_param_02";
	public static final int POS_OBJECT_PARAM_03 = 11;
	public static final String COL_OBJECT_PARAM_03 = "object_param_03";
	public static final int POS_OBJECT_PARAM_04 = 12;
	public static final String COL_OBJECT_PARAM_04 = "object_param_04";
	public static final int POS_OBJECT_PARAM_05 = 13;
	public static final String COL_OBJECT_PARAM_05 = "object_param_05";
	public static final int POS_OBJECT_PARAM_06 = 14;
	public static final String COL_OBJECT_PARAM_06 = "object_param_06";
	public static final int POS_OBJECT_PARAM_07 = 15;
	public static final String COL_OBJECT_PARAM_07 = "object_param_07";
	public static final int POS_OBJECT_PARAM_08 = 16;
	public static final String COL_OBJECT_PARAM_08 = "object_param_08";
	public static final int POS_OBJECT_PARAM_09 = 17;
	public static final String COL_OBJECT_PARAM_09 = "object_param_09";
	public static final int POS_OBJECT_PARAM_10 = 18;
	public static final String COL_OBJECT_PARAM_10 = "object_param_10";
	/**
	 * Params 11 to 20 appear in CreateDB's object_table but in no UpdateDB step.
	 */
	public static final int POS_OBJECT_PARAM_11 = 19;
	public static final String COL_OBJECT_PARAM_11 = "object_param_11";
	public static final int POS_OBJECT_PARAM_12 = 20;
	public static final String COL_OBJECT_PARAM_12 = "object_param_12";
	public static final int POS_OBJECT_PARAM_13 = 21;
	public static final String COL_OBJECT_PARAM_13 = "object_param_13";
	public static final int POS_OBJECT_PARAM_14 = 22;
	public static final String COL_OBJECT_PARAM_14 = "object_param_14";
	public static final int POS_OBJECT_PARAM_15 = 23;
	public static final String COL_OBJECT_PARAM_15 = "object_param_15";
	public static final int POS_OBJECT_PARAM_16 = 24;
	public static final String COL_OBJECT_PARAM_16 = "object_param_16";
	public static final int POS_OBJECT_PARAM_17 = 25;
	public static final String COL_OBJECT_PARAM_17 = "object_param_17";
	public static final int POS_OBJECT_PARAM_18 = 26;
	public static final String COL_OBJECT_PARAM_18 = "object_param_18";
	public static final int POS_OBJECT_PARAM_19 = 27;
	public static final String COL_OBJECT_PARAM_19 = "object_param_19";
	public static final int POS_OBJECT_PARAM_20 = 28;
	public static final String COL_OBJECT_PARAM_20 = "object_param_20";
	
	/**
	 * The extra picture filenames come right after param 20, at positions 29 to 32. The v2 to v3
	 * step adds them as text with no default, so older rows hold NULL.
	 */
	public static final int POS_OBJECT_PICTURE_FILENAME_2 = 29;
	public static final String COL_OBJECT_PICTURE_FILENAME_2 = "object_picture_filename_2";
	public static final int POS_OBJECT_PICTURE_FILENAME_3 = 30;
	public static final String COL_OBJECT_PICTURE_FILENAME_3 = "object_picture_filename_3";
	public static final int POS_OBJECT_PICTURE_FILENAME_4 = 31;
	public static final String COL_OBJECT_PICTURE_FILENAME_4 = "object_picture_filename_4";
	public static final int POS_OBJECT_PICTURE_FILENAME_5 = 32;
	public static final String COL_OBJECT_PICTURE_FILENAME_5 = "object_picture_filename_5";
	
	/**
	 * The perso flag at 33 defaults to '' both in CreateDB and in the v4 to v5 step.
	 */
	public static final int POS_OBJECT_IS_OBJECT_PERSO = 33;
	public static final String COL_OBJECT_IS_OBJECT_PERSO = "object_is_object_perso";
	/**
	 * CreateDB declares this column DEFAULT '', while the v7 to v8 step adds it as text with no
	 * default. Rows in an upgraded file that exist at that step, or that are inserted without this
	 * column, hold NULL rather than ''.
	 */
	public static final int POS_OBJECT_IS_OBJECT_FAVORITE = 34;
	public static final String COL_OBJECT_IS_OBJECT_FAVORITE = "object_is_object_favorite";
	
	// Columns of Picture table
	public static final String COL_PICTURE_CATALOG_REFERENCE = "picture_catalog_reference";
	/**
	 * A picture row points at a catalog, a sublevel and an object through three text references.
	 * The table has no POS_ constants and no foreign keys.
	 */
	public static final String COL_PICTURE_SUBLEVEL_REFERENCE = "picture_sublevel_reference";
	public static final String COL_PICTURE_OBJECT_REFERENCE = "picture_object_reference";
	public static final String COL_PICTURE_FILENAME = "picture_filename";	
	
	// Columns of User table
	public static final int POS_USER_PSEUDO = 1;
	/**
	 * User positions 1 to 3. All three columns are text DEFAULT '', so a row inserted empty reads
	 * as empty strings.
	 */
	public static final String COL_USER_PSEUDO = "user_pseudo";
	public static final int POS_USER_EMAIL = 2;
	public static final String COL_USER_EMAIL = "user_email";
	public static final int POS_USER_AVATAR = 3;
	public static final String COL_USER_AVATAR = "user_avatar";
	
	// Columns of Users table - Object
	public static final int POS_OBJECT_ALL_USERS_REFERENCE = 1;
	/**
	 * These indexes read object_all_users_table and reuse the COL_OBJECT_* names for its columns.
	 * Indexes 1 to 8 match object_table.
	 */
	public static final int POS_OBJECT_ALL_USERS_SUBLEVEL_REFERENCE = 2;
	public static final int POS_OBJECT_ALL_USERS_SUBLEVEL_NAME = 3;
	public static final int POS_OBJECT_ALL_USERS_CATALOG_REFERENCE = 4;
	public static final int POS_OBJECT_ALL_USERS_CATALOG_NAME = 5;
	public static final int POS_OBJECT_ALL_USERS_NAME = 6;
	public static final int POS_OBJECT_ALL_USERS_PICTURE_FILENAME = 7;
	
	public static final int POS_OBJECT_ALL_USERS_DESCRIPTION = 8;
	/**
	 * Params stop at 10 here, so later positions shift: the second picture filename is at 19 in
	 * this table but at 29 in object_table. The POS_OBJECT_ALL_USERS_* and POS_OBJECT_* sets
	 * cannot be swapped between the two tables.
	 */
	public static final int POS_OBJECT_ALL_USERS_PARAM_01 = 9;
	public static final int POS_OBJECT_ALL_USERS_PARAM_02 = 10;
	public static final int POS_OBJECT_ALL_USERS_PARAM_03 = 11;
	public static final int POS_OBJECT_ALL_USERS_PARAM_04 = 12;
	public static final int POS_OBJECT_ALL_USERS_PARAM_05 = 13;
	public static final int POS_OBJECT_ALL_USERS_PARAM_06 = 14;
	public static final int POS_OBJECT_ALL_USERS_PARAM_07 = 15;
	public static final int POS_OBJECT_ALL_USERS_PARAM_08 = 16;
	public static final int POS_OBJECT_ALL_USERS_PARAM_09 = 17;
	public static final int POS_OBJECT_ALL_USERS_PARAM_10 = 18;
	public static final int POS_OBJECT_ALL_USERS_PICTURE_FILENAME_2 = 19;
	public static final int POS_OBJECT_ALL_USERS_PICTURE_FILENAME_3 = 20;
	public static final int POS_OBJECT_ALL_USERS_PICTURE_FILENAME_4 = 21;
	public static final int POS_OBJECT_ALL_USERS_PICTURE_FILENAME_5 = 22;
	
	public static final int POS_OBJECT_ALL_USERS_XML_USERS = 23;
	/**
	 * xml_users is a text column that exists only in object_all_users_table. The schema sets no
	 * default, so it is NULL until written.
	 */
	public static final String COL_OBJECT_XML_USERS = "xml_users";
	
	public static final int POS_OBJECT_ALL_USERS_NB_OBJECT_TO_BUY = 24;
	/**
	 * The name string equals COL_CATALOG_NB_OBJECT_TO_BUY and COL_SUBLEVEL_NB_OBJECT_TO_BUY. It is
	 * declared int DEFAULT 0, giving INTEGER affinity, so a new row reads 0.
	 */
	public static final String COL_OBJECT_NB_OBJECT_TO_BUY = "nb_object_to_buy";
	public static final int POS_OBJECT_ALL_USERS_NB_OBJECT_TO_SOLD = 25;
	public static final String COL_OBJECT_NB_OBJECT_TO_SOLD = "nb_object_to_sold";
	public static final int POS_OBJECT_ALL_USERS_NB_OBJECT_TO_EXCHANGE = 26;
	public static final String COL_OBJECT_NB_OBJECT_TO_EXCHANGE = "nb_object_to_exchange";
	public static final int POS_OBJECT_ALL_USERS_TYPE_BUY = 27;
	/**
	 * The three type columns are text with no default, so they read NULL until set.
	 */
	public static final String COL_OBJECT_TYPE_BUY = "type_buy";
	public static final int POS_OBJECT_ALL_USERS_TYPE_SOLD = 28;
	public static final String COL_OBJECT_TYPE_SOLD = "type_sold";
	public static final int POS_OBJECT_ALL_USERS_TYPE_EXCHANGE = 29;
	public static final String COL_OBJECT_TYPE_EXCHANGE = "type_exchange";
	
	/**
	 * Index 30 is the last column of object_all_users_table. It is read through
	 * COL_OBJECT_IS_OBJECT_PERSO, and this table has no favorite column.
	 */
	public static final int POS_OBJECT_ALL_USERS_IS_OBJECT_PERSO = 30;
	
	// Columns of Note table
	public static final int POS_NOTE_TITLE = 1;
	/**
	 * Note positions 1 to 10. Only description and the four later description columns carry
	 * DEFAULT ''; title and date read NULL if not given.
	 */
	public static final String COL_NOTE_TITLE = "note_title";
	public static final int POS_NOTE_DESCRIPTION = 2;
	public static final String COL_NOTE_DESCRIPTION = "note_description";
	public static final int POS_NOTE_DATE = 3;
	/**
	 * The date is stored as text, so SQL ordering on it compares strings character by character.
	 */
	public static final String COL_NOTE_DATE = "note_date";
	public static final int POS_NOTE_CATALOG_REFERENCE = 4;
	/**
	 * A note holds catalog, sublevel and object references side by side as unchecked text.
	 */
	public static final String COL_NOTE_CATALOG_REFERENCE = "note_catalog_reference";
	public static final int POS_NOTE_SUBLEVEL_REFERENCE = 5;
	public static final String COL_NOTE_SUBLEVEL_REFERENCE = "note_sublevel_reference";
	public static final int POS_NOTE_OBJECT_REFERENCE = 6;
	public static final String COL_NOTE_OBJECT_REFERENCE = "note_object_reference";
	
	public static final int POS_NOTE_DESCRIPTION_COLLECTION = 7;
	/**
	 * Positions 7 to 10 are added by the v6 to v7 step with DEFAULT '', which matches CreateDB, so
	 * new and upgraded files read the same.
	 */
	public static final String COL_NOTE_DESCRIPTION_COLLECTION = "note_description_collection";
	public static final int POS_NOTE_DESCRIPTION_TO_BUY = 8;
	public static final String COL_NOTE_DESCRIPTION_TO_BUY = "note_description_to_buy";
	public static final int POS_NOTE_DESCRIPTION_TO_SOLD = 9;
	public static final String COL_NOTE_DESCRIPTION_TO_SOLD = "note_description_to_sold";
	public static final int POS_NOTE_DESCRIPTION_TO_EXCHANGE = 10;
	public static final String COL_NOTE_DESCRIPTION_TO_EXCHANGE = "note_description_to_exchange";
	
	// Columns of Collection table
	public static final int POS_COLLECTION_OBJECT_REFERENCE = 1;
	/**
	 * Collection positions start with the object, sublevel and catalog references at 1 to 3.
	 */
	public static final String COL_COLLECTION_OBJECT_REFERENCE = "collection_object_reference";
	public static final int POS_COLLECTION_SUBLEVEL_REFERENCE = 2;
	public static final String COL_COLLECTION_SUBLEVEL_REFERENCE = "collection_sublevel_reference";
	public static final int POS_COLLECTION_CATALOG_REFERENCE = 3;
	public static final String COL_COLLECTION_CATALOG_REFERENCE = "collection_catalog_reference";
	public static final int POS_COLLECTION_NB_T1 = 4;
	/**
	 * Four lists (collection, to buy, to sold, to exchange) each hold four int counters T1 to T4,
	 * laid out at 4 + 4 × list + (t − 1). For to_sold T3 (list 2, t 3) that is 4 + 8 + 2 = 14,
	 * which matches POS_TO_SOLD_NB_T3. All sixteen default to 0.
	 */
	public static final String COL_COLLECTION_NB_T1 = "collection_nb_t1";
	public static final int POS_COLLECTION_NB_T2 = 5;
	public static final String COL_COLLECTION_NB_T2 = "collection_nb_t2";
	public static final int POS_COLLECTION_NB_T3 = 6;
	public static final String COL_COLLECTION_NB_T3 = "collection_nb_t3";
	public static final int POS_COLLECTION_NB_T4 = 7;
	public static final String COL_COLLECTION_NB_T4 = "collection_nb_t4";
	public static final int POS_TO_BUY_NB_T1 = 8;
	public static final String COL_TO_BUY_NB_T1 = "to_buy_nb_t1";
	public static final int POS_TO_BUY_NB_T2 = 9;
	public static final String COL_TO_BUY_NB_T2 = "to_buy_nb_t2";
	public static final int POS_TO_BUY_NB_T3 = 10;
	public static final String COL_TO_BUY_NB_T3 = "to_buy_nb_t3";
	public static final int POS_TO_BUY_NB_T4 = 11;
	public static final String COL_TO_BUY_NB_T4 = "to_buy_nb_t4";
	public static final int POS_TO_SOLD_NB_T1 = 12;
	public static final String COL_TO_SOLD_NB_T1 = "to_sold_nb_t1";
	public static final int POS_TO_SOLD_NB_T2 = 13;
	public static final String COL_TO_SOLD_NB_T2 = "to_sold_nb_t2";
	public static final int POS_TO_SOLD_NB_T3 = 14;
	public static final String COL_TO_SOLD_NB_T3 = "to_sold_nb_t3";
	public static final int POS_TO_SOLD_NB_T4 = 15;
	public static final String COL_TO_SOLD_NB_T4 = "to_sold_nb_t4";
	public static final int POS_TO_EXCHANGE_NB_T1 = 16;
	public static final String COL_TO_EXCHANGE_NB_T1 = "to_exchange_nb_t1";
	public static final int POS_TO_EXCHANGE_NB_T2 = 17;
	public static final String COL_TO_EXCHANGE_NB_T2 = "to_exchange_nb_t2";
	public static final int POS_TO_EXCHANGE_NB_T3 = 18;
	public static final String COL_TO_EXCHANGE_NB_T3 = "to_exchange_nb_t3";
	public static final int POS_TO_EXCHANGE_NB_T4 = 19;
	public static final String COL_TO_EXCHANGE_NB_T4 = "to_exchange_nb_t4";
	public static final int POS_COLLECTION_PRICE = 20;
	/**
	 * Three price columns follow the counters at 20 to 22, with no exchange price. They are double
	 * DEFAULT 0 (REAL affinity).
	 */
	public static final String COL_COLLECTION_PRICE = "collection_price";
	public static final int POS_TO_BUY_PRICE = 21;
	public static final String COL_TO_BUY_PRICE = "to_buy_price";
	public static final int POS_TO_SOLD_PRICE = 22;
	public static final String COL_TO_SOLD_PRICE = "to_sold_price";
	
	// Columns of DownloadedCatalog table
	public static final int POS_DOWNLOADED_CATALOG_PACKAGE_FILENAME = 1;
	/**
	 * Downloaded-catalog positions 1 to 4. version is text, so comparing versions in SQL compares
	 * strings: "10" sorts before "9".
	 */
	public static final String COL_DOWNLOADED_CATALOG_PACKAGE_FILENAME = "package_filename";
	public static final int POS_DOWNLOADED_CATALOG_VERSION = 2;
	public static final String COL_DOWNLOADED_CATALOG_VERSION = "version";
	public static final int POS_DOWNLOADED_CATALOG_REFERENCE = 3;
	public static final String COL_DOWNLOADED_CATALOG_REFERENCE = "reference";
	public static final int POS_DOWNLOADED_CATALOG_PACKAGE_NAME = 4;
	public static final String COL_DOWNLOADED_CATALOG_PACKAGE_NAME = "package_name";
	
	// Database util
	private static final String DATABASE_NAME = "mbc";
	/**
	 * onUpgrade's chain ends at the v8 to v9 step, matching this value. Raising it needs a new
	 * step called from every branch, plus the same change in CreateDB, for fresh and upgraded
	 * files to agree.
	 */
	private static final int DATABASE_VERSION = 9;
	
	//
	// Variables
	//	
	
	// Helper instance
	public static DatabaseHelper helper = null;
	
	// Other variables
    Context context;		    
	
	//
	// Constructors
	//
	
	
	public DatabaseHelper(Context context) {
        // Passes the file name "mbc", a null third argument and version 9 to the superclass, so
        // the schema code below depends only on these two constants.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Kept in a package-private field after the superclass call. Nothing else in the
        // constructor depends on it.
        this.context = context;
    }

    /**
     * A new file gets the full version 9 schema straight from CreateDB, so none of the UpdateDB
     * steps runs for it.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
		CreateDB(db);
    }

    /**
     * Builds collection_table with _id, three references and sixteen int counters (indexes 0 to
     * 19) and no price columns. The v6 to v7 step then appends the three prices, which lands them
     * at 20 to 22, the same order CreateDB uses.
     */
    public void UpdateDB_from_v1_to_v2(SQLiteDatabase db) {
    	db.execSQL("create table " + COLLECTION_TABLE_NAME + "(_id integer primary key, "+ COL_COLLECTION_OBJECT_REFERENCE   + " text, "+ COL_COLLECTION_SUBLEVEL_REFERENCE   + " text, "+ COL_COLLECTION_CATALOG_REFERENCE + " text, "+ COL_COLLECTION_NB_T1 + " int DEFAULT 0, "+ COL_COLLECTION_NB_T2 + " int DEFAULT 0, "+ COL_COLLECTION_NB_T3 + " int DEFAULT 0, "+ COL_COLLECTION_NB_T4 + " int DEFAULT 0, "+ COL_TO_BUY_NB_T1 + " int DEFAULT 0, "+ COL_TO_BUY_NB_T2 + " int DEFAULT 0, "+ COL_TO_BUY_NB_T3 + " int DEFAULT 0, "+ COL_TO_BUY_NB_T4 + " int DEFAULT 0, "+ COL_TO_SOLD_NB_T1 + " int DEFAULT 0, "+ COL_TO_SOLD_NB_T2 + " int DEFAULT 0, "+ COL_TO_SOLD_NB_T3 + " int DEFAULT 0, "+ COL_TO_SOLD_NB_T4 + " int DEFAULT 0, "+ COL_TO_EXCHANGE_NB_T1 + " int DEFAULT 0, "+ COL_TO_EXCHANGE_NB_T2 + " int DEFAULT 0, "+ COL_TO_EXCHANGE_NB_T3 + " int DEFAULT 0, "+ COL_TO_EXCHANGE_NB_T4 + " int DEFAULT 0);");
    }
    
    /**
     * Appends four text picture-filename columns to object_table. SQLite's ADD COLUMN places each
     * new column after the existing ones, and rows already present read NULL for them.
     */
    public void UpdateDB_from_v2_to_v3(SQLiteDatabase db) {
    	// Add new columns for Object_table
    	db.execSQL("ALTER TABLE " + OBJECT_TABLE_NAME + " ADD COLUMN  " + COL_OBJECT_PICTURE_FILENAME_2 + " text;");
    	db.execSQL("ALTER TABLE " + OBJECT_TABLE_NAME + " ADD COLUMN  " + COL_OBJECT_PICTURE_FILENAME_3 + " text;");
    	db.execSQL("ALTER TABLE " + OBJECT_TABLE_NAME + " ADD COLUMN  " + COL_OBJECT_PICTURE_FILENAME_4 + " text;");
    	db.execSQL("ALTER TABLE " + OBJECT_TABLE_NAME + " ADD COLUMN  " + COL_OBJECT_PICTURE_FILENAME_5 + " text;");
    }
    
    /**
     * Adds the perso picture counter to both catalog_table and sublevel_table as text with no
     * default.
     */
    public void UpdateDB_from_v3_to_v4(SQLiteDatabase db) {
		// Add new columns
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_NB_PICTURE_PERSO + " text;");
    	// The column name is "catalog_nb_picture_perso" even in sublevel_table, because
    	// COL_SUBLEVEL_NB_PICTURE_PERSO carries that string.
    	db.execSQL("ALTER TABLE " + SUBLEVEL_TABLE_NAME + " ADD COLUMN  " + COL_SUBLEVEL_NB_PICTURE_PERSO + " text;");
    }
    
    /**
     * Each new flag column has DEFAULT '', which SQLite also applies to rows that already exist,
     * so no UPDATE is needed to fill them.
     */
    public void UpdateDB_from_v4_to_v5(SQLiteDatabase db) {
    	// Add new columns
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_IS_CATALOG_PERSO + " text DEFAULT '';");
    	db.execSQL("ALTER TABLE " + SUBLEVEL_TABLE_NAME + " ADD COLUMN  " + COL_SUBLEVEL_IS_SUBLEVEL_PERSO + " text DEFAULT '';");
    	db.execSQL("ALTER TABLE " + OBJECT_TABLE_NAME + " ADD COLUMN  " + COL_OBJECT_IS_OBJECT_PERSO + " text DEFAULT '';");
    }
    
    /**
     * Adds the forty parameter columns in the order NAME 01 to 10, UNIT, TYPE, SHOW. That is the
     * same block order CreateDB uses, so positions 8 to 47 line up once the earlier columns are in
     * place. DEFAULT NULL leaves them empty.
     */
    public void UpdateDB_from_v5_to_v6(SQLiteDatabase db) {
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_01_NAME + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_02_NAME + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_03_NAME + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_04_NAME + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_05_NAME + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_06_NAME + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_07_NAME + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_08_NAME + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_09_NAME + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_10_NAME + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_01_UNIT + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_02_UNIT + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_03_UNIT + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_04_UNIT + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_05_UNIT + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_06_UNIT + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_07_UNIT + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_08_UNIT + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_09_UNIT + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_10_UNIT + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_01_TYPE + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_02_TYPE + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_03_TYPE + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_04_TYPE + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_05_TYPE + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_06_TYPE + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_07_TYPE + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_08_TYPE + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_09_TYPE + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_10_TYPE + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_01_SHOW + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_02_SHOW + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_03_SHOW + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_04_SHOW + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_05_SHOW + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_06_SHOW + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_07_SHOW + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_08_SHOW + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_09_SHOW + " text DEFAULT NULL;");
    	db.execSQL("ALTER TABLE " + CATALOG_TABLE_NAME + " ADD COLUMN  " + COL_CATALOG_PARAM_10_SHOW + " text DEFAULT NULL;");
    }
    
    /**
     * Adds three REAL price columns defaulting to 0 to collection_table, and four note description
     * columns defaulting to ''. Existing rows receive those defaults.
     */
    public void UpdateDB_from_v6_to_v7(SQLiteDatabase db) {
    	db.execSQL("ALTER TABLE " + COLLECTION_TABLE_NAME + " ADD COLUMN  " + COL_COLLECTION_PRICE + " double DEFAULT 0;");
    	db.execSQL("ALTER TABLE " + COLLECTION_TABLE_NAME + " ADD COLUMN  " + COL_TO_BUY_PRICE + " double DEFAULT 0;");
    	db.execSQL("ALTER TABLE " + COLLECTION_TABLE_NAME + " ADD COLUMN  " + COL_TO_SOLD_PRICE + " double DEFAULT 0;");
    	db.execSQL("ALTER TABLE " + NOTE_TABLE_NAME + " ADD COLUMN  " + COL_NOTE_DESCRIPTION_COLLECTION + " text DEFAULT '';");
    	db.execSQL("ALTER TABLE " + NOTE_TABLE_NAME + " ADD COLUMN  " + COL_NOTE_DESCRIPTION_TO_BUY + " text DEFAULT '';");
    	db.execSQL("ALTER TABLE " + NOTE_TABLE_NAME + " ADD COLUMN  " + COL_NOTE_DESCRIPTION_TO_SOLD + " text DEFAULT '';");
    	db.execSQL("ALTER TABLE " + NOTE_TABLE_NAME + " ADD COLUMN  " + COL_NOTE_DESCRIPTION_TO_EXCHANGE + " text DEFAULT '';");
    }
    
    /**
     * Adds the favorite flag as text with no default clause, so its value in rows that exist at
     * this step is NULL.
     */
    public void UpdateDB_from_v7_to_v8(SQLiteDatabase db) {
    	db.execSQL("ALTER TABLE " + OBJECT_TABLE_NAME + " ADD COLUMN  " + COL_OBJECT_IS_OBJECT_FAVORITE + " text;");
    }
    
    /**
     * Creates the three all-users tables and user_table with statements identical to those in
     * CreateDB. The two copies have to change together for fresh and upgraded files to end with
     * the same layout.
     */
    public void UpdateDB_from_v8_to_v9(SQLiteDatabase db) {
    	// Same statement as CreateDB's catalog_all_users_table: the catalog_table columns plus
    	// three int counters, 51 columns in all (indexes 0 to 50).
    	db.execSQL("create table " + CATALOG_ALL_USERS_TABLE_NAME + "(_id integer primary key, "+ COL_CATALOG_REFERENCE   + " text, "+ COL_CATALOG_NAME   + " text, "+ COL_CATALOG_ICON_FILENAME   + " text, "+ COL_CATALOG_NB_OBJECT   + " text, "+ COL_CATALOG_NB_PICTURE   + " text, "+ COL_CATALOG_NB_PICTURE_PERSO   + " text, "+ COL_CATALOG_IS_CATALOG_PERSO   + " text DEFAULT '', "+ COL_CATALOG_PARAM_01_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_02_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_03_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_04_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_05_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_06_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_07_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_08_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_09_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_10_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_01_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_02_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_03_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_04_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_05_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_06_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_07_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_08_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_09_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_10_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_01_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_02_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_03_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_04_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_05_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_06_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_07_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_08_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_09_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_10_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_01_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_02_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_03_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_04_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_05_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_06_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_07_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_08_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_09_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_10_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_NB_OBJECT_TO_BUY + " int DEFAULT 0, "+ COL_CATALOG_NB_OBJECT_TO_SOLD + " int DEFAULT 0, "+ COL_CATALOG_NB_OBJECT_TO_EXCHANGE + " int DEFAULT 0);");
    	
    	// Sublevel copy with three extra int counters, 13 columns (indexes 0 to 12).
    	db.execSQL("create table " + SUBLEVEL_ALL_USERS_TABLE_NAME + "(_id integer primary key, "+ COL_SUBLEVEL_REFERENCE + " text, "+ COL_SUBLEVEL_CATALOG_REFERENCE   + " text, "+ COL_SUBLEVEL_CATALOG_NAME   + " text, "+ COL_SUBLEVEL_NAME + " text, "+ COL_SUBLEVEL_ICON_FILENAME + " text, "+ COL_SUBLEVEL_NB_OBJECT   + " text, "+ COL_SUBLEVEL_NB_PICTURE   + " text, "+ COL_SUBLEVEL_NB_PICTURE_PERSO   + " text, "+ COL_SUBLEVEL_IS_SUBLEVEL_PERSO + " text DEFAULT '', "+ COL_SUBLEVEL_NB_OBJECT_TO_BUY + " int DEFAULT 0, "+ COL_SUBLEVEL_NB_OBJECT_TO_SOLD + " int DEFAULT 0, "+ COL_SUBLEVEL_NB_OBJECT_TO_EXCHANGE + " int DEFAULT 0);");
    	
    	// Object copy with ten params, then xml_users, counters, type columns and the perso flag:
    	// 31 columns (indexes 0 to 30).
    	db.execSQL("create table " + OBJECT_ALL_USERS_TABLE_NAME + "(_id integer primary key, "+ COL_OBJECT_REFERENCE + " text , "+ COL_OBJECT_SUBLEVEL_REFERENCE   + " text, "+ COL_OBJECT_SUBLEVEL_NAME   + " text, "+ COL_OBJECT_CATALOG_REFERENCE   + " text, "+ COL_OBJECT_CATALOG_NAME   + " text, "+ COL_OBJECT_NAME   + " text, "+ COL_OBJECT_PICTURE_FILENAME   + " text, "+ COL_OBJECT_DESCRIPTION   + " text, "+ COL_OBJECT_PARAM_01 + " text, "+ COL_OBJECT_PARAM_02 + " text, "+ COL_OBJECT_PARAM_03 + " text, "+ COL_OBJECT_PARAM_04 + " text, "+ COL_OBJECT_PARAM_05 + " text, "+ COL_OBJECT_PARAM_06 + " text, "+ COL_OBJECT_PARAM_07 + " text, "+ COL_OBJECT_PARAM_08 + " text, "+ COL_OBJECT_PARAM_09 + " text, "+ COL_OBJECT_PARAM_10 + " text, " + COL_OBJECT_PICTURE_FILENAME_2 + " text, "+ COL_OBJECT_PICTURE_FILENAME_3 + " text, "+ COL_OBJECT_PICTURE_FILENAME_4 + " text, "+ COL_OBJECT_PICTURE_FILENAME_5 + " text, "+ COL_OBJECT_XML_USERS + " text, "+ COL_OBJECT_NB_OBJECT_TO_BUY + " int DEFAULT 0, "+ COL_OBJECT_NB_OBJECT_TO_SOLD + " int DEFAULT 0, "+ COL_OBJECT_NB_OBJECT_TO_EXCHANGE + " int DEFAULT 0, "+ COL_OBJECT_TYPE_BUY + " text, "+ COL_OBJECT_TYPE_SOLD + " text, "+ COL_OBJECT_TYPE_EXCHANGE + " text, "+ COL_OBJECT_IS_OBJECT_PERSO   + " text DEFAULT '');");
    	
    	// Plain "create table" has no IF NOT EXISTS, so this statement fails if user_table is
    	// already present.
    	db.execSQL("create table " + USER_TABLE_NAME + "(_id integer primary key, "+ COL_USER_PSEUDO + " text DEFAULT '', "+ COL_USER_EMAIL + " text DEFAULT '', "+ COL_USER_AVATAR + " text DEFAULT '');");
    }

	/**
	 * Exactly one branch matches, because oldVersion equals one value from 1 to 8. That branch
	 * runs every step from oldVersion up to v9 in order. For oldVersion 5, it runs 5 to 6, 6 to 7,
	 * 7 to 8, then 8 to 9. newVersion is only tested for being greater, so any value above
	 * oldVersion runs the full chain, and an oldVersion of 0 or 9 and above runs nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// A version 1 file goes through all eight steps. The order matters: the v6 to v7 step
		// alters collection_table, which only the v1 to v2 step creates.
		if (oldVersion == 1 && newVersion > 1) {
			UpdateDB_from_v1_to_v2(db);
			UpdateDB_from_v2_to_v3(db);
			UpdateDB_from_v3_to_v4(db);
			UpdateDB_from_v4_to_v5(db);
			UpdateDB_from_v5_to_v6(db);
			UpdateDB_from_v6_to_v7(db);
			UpdateDB_from_v7_to_v8(db);
			UpdateDB_from_v8_to_v9(db);
		}

		// Version 2 already has collection_table, so the chain starts at the picture-filename
		// step.
		if (oldVersion == 2 && newVersion > 2) {
			UpdateDB_from_v2_to_v3(db);
			UpdateDB_from_v3_to_v4(db);
			UpdateDB_from_v4_to_v5(db);
			UpdateDB_from_v5_to_v6(db);
			UpdateDB_from_v6_to_v7(db);
			UpdateDB_from_v7_to_v8(db);
			UpdateDB_from_v8_to_v9(db);
		}
		
		if (oldVersion == 3 && newVersion > 3) {
			UpdateDB_from_v3_to_v4(db);
			UpdateDB_from_v4_to_v5(db);
			UpdateDB_from_v5_to_v6(db);
			UpdateDB_from_v6_to_v7(db);
			UpdateDB_from_v7_to_v8(db);
			UpdateDB_from_v8_to_v9(db);
		}
		
		if (oldVersion == 4 && newVersion > 4) {
			UpdateDB_from_v4_to_v5(db);
			UpdateDB_from_v5_to_v6(db);
			UpdateDB_from_v6_to_v7(db);
			UpdateDB_from_v7_to_v8(db);
			UpdateDB_from_v8_to_v9(db);
		}
		
		if (oldVersion == 5 && newVersion > 5) {
			UpdateDB_from_v5_to_v6(db);
			UpdateDB_from_v6_to_v7(db);
			UpdateDB_from_v7_to_v8(db);
			UpdateDB_from_v8_to_v9(db);
		}
		
		// From version 6, the price and note columns are added first, then the favorite flag, then
		// the new tables.
		if (oldVersion == 6 && newVersion > 6) {
			UpdateDB_from_v6_to_v7(db);
			UpdateDB_from_v7_to_v8(db);
			UpdateDB_from_v8_to_v9(db);
		}
		
		if (oldVersion == 7 && newVersion > 7) {
			UpdateDB_from_v7_to_v8(db);
			UpdateDB_from_v8_to_v9(db);
		}
		
		// The shortest chain: a version 8 file only needs the four tables added at version 9.
		if (oldVersion == 8 && newVersion > 8) {
			UpdateDB_from_v8_to_v9(db);
		}

	}
	
   /**
    * Creates eleven tables, one per *_TABLE_NAME constant, as separate execSQL calls. Each
    * statement is plain CREATE TABLE, so running this on a file that already holds any of these
    * tables throws at that statement.
    */
   public void CreateDB(SQLiteDatabase db) {
       // catalog_table ends at the SHOW block: 48 columns, indexes 0 to 47. It has no to-buy,
       // to-sold or to-exchange counters.
       db.execSQL("create table " + CATALOG_TABLE_NAME + "(_id integer primary key, "+ COL_CATALOG_REFERENCE   + " text, "+ COL_CATALOG_NAME   + " text, "+ COL_CATALOG_ICON_FILENAME   + " text, "+ COL_CATALOG_NB_OBJECT   + " text, "+ COL_CATALOG_NB_PICTURE   + " text, "+ COL_CATALOG_NB_PICTURE_PERSO   + " text, "+ COL_CATALOG_IS_CATALOG_PERSO   + " text DEFAULT '', "+ COL_CATALOG_PARAM_01_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_02_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_03_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_04_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_05_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_06_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_07_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_08_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_09_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_10_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_01_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_02_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_03_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_04_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_05_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_06_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_07_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_08_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_09_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_10_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_01_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_02_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_03_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_04_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_05_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_06_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_07_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_08_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_09_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_10_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_01_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_02_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_03_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_04_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_05_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_06_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_07_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_08_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_09_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_10_SHOW + " text DEFAULT NULL);");
       
       // catalog_all_users_table repeats catalog_table and adds three int counters at 48 to 50.
       db.execSQL("create table " + CATALOG_ALL_USERS_TABLE_NAME + "(_id integer primary key, "+ COL_CATALOG_REFERENCE   + " text, "+ COL_CATALOG_NAME   + " text, "+ COL_CATALOG_ICON_FILENAME   + " text, "+ COL_CATALOG_NB_OBJECT   + " text, "+ COL_CATALOG_NB_PICTURE   + " text, "+ COL_CATALOG_NB_PICTURE_PERSO   + " text, "+ COL_CATALOG_IS_CATALOG_PERSO   + " text DEFAULT '', "+ COL_CATALOG_PARAM_01_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_02_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_03_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_04_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_05_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_06_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_07_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_08_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_09_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_10_NAME + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_01_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_02_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_03_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_04_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_05_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_06_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_07_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_08_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_09_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_10_UNIT + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_01_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_02_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_03_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_04_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_05_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_06_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_07_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_08_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_09_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_10_TYPE + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_01_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_02_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_03_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_04_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_05_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_06_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_07_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_08_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_09_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_PARAM_10_SHOW + " text DEFAULT NULL, "+ COL_CATALOG_NB_OBJECT_TO_BUY + " int DEFAULT 0, "+ COL_CATALOG_NB_OBJECT_TO_SOLD + " int DEFAULT 0, "+ COL_CATALOG_NB_OBJECT_TO_EXCHANGE + " int DEFAULT 0);");
       
       // sublevel_table has 10 columns (indexes 0 to 9). Its counters are text, like the catalog
       // ones.
       db.execSQL("create table " + SUBLEVEL_TABLE_NAME + "(_id integer primary key, "+ COL_SUBLEVEL_REFERENCE + " text, "+ COL_SUBLEVEL_CATALOG_REFERENCE   + " text, "+ COL_SUBLEVEL_CATALOG_NAME   + " text, "+ COL_SUBLEVEL_NAME + " text, "+ COL_SUBLEVEL_ICON_FILENAME + " text, "+ COL_SUBLEVEL_NB_OBJECT   + " text, "+ COL_SUBLEVEL_NB_PICTURE   + " text, "+ COL_SUBLEVEL_NB_PICTURE_PERSO   + " text, "+ COL_SUBLEVEL_IS_SUBLEVEL_PERSO + " text DEFAULT '');");
       
       // sublevel_all_users_table adds int counters at 10 to 12.
       db.execSQL("create table " + SUBLEVEL_ALL_USERS_TABLE_NAME + "(_id integer primary key, "+ COL_SUBLEVEL_REFERENCE + " text, "+ COL_SUBLEVEL_CATALOG_REFERENCE   + " text, "+ COL_SUBLEVEL_CATALOG_NAME   + " text, "+ COL_SUBLEVEL_NAME + " text, "+ COL_SUBLEVEL_ICON_FILENAME + " text, "+ COL_SUBLEVEL_NB_OBJECT   + " text, "+ COL_SUBLEVEL_NB_PICTURE   + " text, "+ COL_SUBLEVEL_NB_PICTURE_PERSO   + " text, "+ COL_SUBLEVEL_IS_SUBLEVEL_PERSO + " text DEFAULT '', "+ COL_SUBLEVEL_NB_OBJECT_TO_BUY + " int DEFAULT 0, "+ COL_SUBLEVEL_NB_OBJECT_TO_SOLD + " int DEFAULT 0, "+ COL_SUBLEVEL_NB_OBJECT_TO_EXCHANGE + " int DEFAULT 0);");
       
       // object_table has 35 columns (indexes 0 to 34), with twenty params, four extra picture
       // filenames, and the perso and favorite flags both DEFAULT ''.
       db.execSQL("create table " + OBJECT_TABLE_NAME + "(_id integer primary key, "+ COL_OBJECT_REFERENCE + " text , "+ COL_OBJECT_SUBLEVEL_REFERENCE   + " text, "+ COL_OBJECT_SUBLEVEL_NAME   + " text, "+ COL_OBJECT_CATALOG_REFERENCE   + " text, "+ COL_OBJECT_CATALOG_NAME   + " text, "+ COL_OBJECT_NAME   + " text, "+ COL_OBJECT_PICTURE_FILENAME   + " text, "+ COL_OBJECT_DESCRIPTION   + " text, "+ COL_OBJECT_PARAM_01 + " text, "+ COL_OBJECT_PARAM_02 + " text, "+ COL_OBJECT_PARAM_03 + " text, "+ COL_OBJECT_PARAM_04 + " text, "+ COL_OBJECT_PARAM_05 + " text, "+ COL_OBJECT_PARAM_06 + " text, "+ COL_OBJECT_PARAM_07 + " text, "+ COL_OBJECT_PARAM_08 + " text, "+ COL_OBJECT_PARAM_09 + " text, "+ COL_OBJECT_PARAM_10 + " text, "+ COL_OBJECT_PARAM_11 + " text, "+ COL_OBJECT_PARAM_12 + " text, "+ COL_OBJECT_PARAM_13 + " text, "+ COL_OBJECT_PARAM_14 + " text, "+ COL_OBJECT_PARAM_15 + " text, "+ COL_OBJECT_PARAM_16 + " text, "+ COL_OBJECT_PARAM_17 + " text, "+ COL_OBJECT_PARAM_18 + " text, "+ COL_OBJECT_PARAM_19 + " text, "+ COL_OBJECT_PARAM_20 + " text, " + COL_OBJECT_PICTURE_FILENAME_2 + " text, "+ COL_OBJECT_PICTURE_FILENAME_3 + " text, "+ COL_OBJECT_PICTURE_FILENAME_4 + " text, "+ COL_OBJECT_PICTURE_FILENAME_5 + " text, "+ COL_OBJECT_IS_OBJECT_PERSO   + " text DEFAULT '', "+ COL_OBJECT_IS_OBJECT_FAVORITE + " text DEFAULT '');");
       
       // object_all_users_table has 31 columns (indexes 0 to 30) and no favorite column.
       db.execSQL("create table " + OBJECT_ALL_USERS_TABLE_NAME + "(_id integer primary key, "+ COL_OBJECT_REFERENCE + " text , "+ COL_OBJECT_SUBLEVEL_REFERENCE   + " text, "+ COL_OBJECT_SUBLEVEL_NAME   + " text, "+ COL_OBJECT_CATALOG_REFERENCE   + " text, "+ COL_OBJECT_CATALOG_NAME   + " text, "+ COL_OBJECT_NAME   + " text, "+ COL_OBJECT_PICTURE_FILENAME   + " text, "+ COL_OBJECT_DESCRIPTION   + " text, "+ COL_OBJECT_PARAM_01 + " text, "+ COL_OBJECT_PARAM_02 + " text, "+ COL_OBJECT_PARAM_03 + " text, "+ COL_OBJECT_PARAM_04 + " text, "+ COL_OBJECT_PARAM_05 + " text, "+ COL_OBJECT_PARAM_06 + " text, "+ COL_OBJECT_PARAM_07 + " text, "+ COL_OBJECT_PARAM_08 + " text, "+ COL_OBJECT_PARAM_09 + " text, "+ COL_OBJECT_PARAM_10 + " text, " + COL_OBJECT_PICTURE_FILENAME_2 + " text, "+ COL_OBJECT_PICTURE_FILENAME_3 + " text, "+ COL_OBJECT_PICTURE_FILENAME_4 + " text, "+ COL_OBJECT_PICTURE_FILENAME_5 + " text, "+ COL_OBJECT_XML_USERS + " text, "+ COL_OBJECT_NB_OBJECT_TO_BUY + " int DEFAULT 0, "+ COL_OBJECT_NB_OBJECT_TO_SOLD + " int DEFAULT 0, "+ COL_OBJECT_NB_OBJECT_TO_EXCHANGE + " int DEFAULT 0, "+ COL_OBJECT_TYPE_BUY + " text, "+ COL_OBJECT_TYPE_SOLD + " text, "+ COL_OBJECT_TYPE_EXCHANGE + " text, "+ COL_OBJECT_IS_OBJECT_PERSO   + " text DEFAULT '');");
       
       // picture_table has five columns: _id plus three text references and a filename.
       db.execSQL("create table " + PICTURE_TABLE_NAME + "(_id integer primary key, "+ COL_PICTURE_CATALOG_REFERENCE + " text, "+ COL_PICTURE_SUBLEVEL_REFERENCE   + " text, "+ COL_PICTURE_OBJECT_REFERENCE   + " text, "+ COL_PICTURE_FILENAME   + " text);");
       
       // note_table has 11 columns (indexes 0 to 10). The five description columns default to ''.
       db.execSQL("create table " + NOTE_TABLE_NAME + "(_id integer primary key, "+ COL_NOTE_TITLE + " text, "+ COL_NOTE_DESCRIPTION   + " text DEFAULT '', "+ COL_NOTE_DATE   + " text, "+ COL_NOTE_CATALOG_REFERENCE   + " text, "+ COL_NOTE_SUBLEVEL_REFERENCE   + " text, "+ COL_NOTE_OBJECT_REFERENCE   + " text, "+ COL_NOTE_DESCRIPTION_COLLECTION + " text DEFAULT '', "+ COL_NOTE_DESCRIPTION_TO_BUY + " text DEFAULT '', "+ COL_NOTE_DESCRIPTION_TO_SOLD + " text DEFAULT '', "+ COL_NOTE_DESCRIPTION_TO_EXCHANGE + " text DEFAULT '');");
       
       // downloaded_catalog_table stores package filename, version, reference and package name as
       // text.
       db.execSQL("create table " + DOWNLOADED_CATALOG_TABLE_NAME + "(_id integer primary key, "+ COL_DOWNLOADED_CATALOG_PACKAGE_FILENAME + " text, "+ COL_DOWNLOADED_CATALOG_VERSION   + " text, "+ COL_DOWNLOADED_CATALOG_REFERENCE   + " text, "+ COL_DOWNLOADED_CATALOG_PACKAGE_NAME   + " text);");
       
       // collection_table has 23 columns (indexes 0 to 22): three references, sixteen int counters
       // and three double prices, all numbers defaulting to 0.
       db.execSQL("create table " + COLLECTION_TABLE_NAME + "(_id integer primary key, "+ COL_COLLECTION_OBJECT_REFERENCE   + " text, "+ COL_COLLECTION_SUBLEVEL_REFERENCE   + " text, "+ COL_COLLECTION_CATALOG_REFERENCE + " text, "+ COL_COLLECTION_NB_T1 + " int DEFAULT 0, "+ COL_COLLECTION_NB_T2 + " int DEFAULT 0, "+ COL_COLLECTION_NB_T3 + " int DEFAULT 0, "+ COL_COLLECTION_NB_T4 + " int DEFAULT 0, "+ COL_TO_BUY_NB_T1 + " int DEFAULT 0, "+ COL_TO_BUY_NB_T2 + " int DEFAULT 0, "+ COL_TO_BUY_NB_T3 + " int DEFAULT 0, "+ COL_TO_BUY_NB_T4 + " int DEFAULT 0, "+ COL_TO_SOLD_NB_T1 + " int DEFAULT 0, "+ COL_TO_SOLD_NB_T2 + " int DEFAULT 0, "+ COL_TO_SOLD_NB_T3 + " int DEFAULT 0, "+ COL_TO_SOLD_NB_T4 + " int DEFAULT 0, "+ COL_TO_EXCHANGE_NB_T1 + " int DEFAULT 0, "+ COL_TO_EXCHANGE_NB_T2 + " int DEFAULT 0, "+ COL_TO_EXCHANGE_NB_T3 + " int DEFAULT 0, "+ COL_TO_EXCHANGE_NB_T4 + " int DEFAULT 0, "+ COL_COLLECTION_PRICE + " double DEFAULT 0, "+ COL_TO_BUY_PRICE + " double DEFAULT 0, "+ COL_TO_SOLD_PRICE + " double DEFAULT 0);");
       
       // Same statement as in the v8 to v9 step, with three text columns that default to ''.
       db.execSQL("create table " + USER_TABLE_NAME + "(_id integer primary key, "+ COL_USER_PSEUDO + " text DEFAULT '', "+ COL_USER_EMAIL + " text DEFAULT '', "+ COL_USER_AVATAR + " text DEFAULT '');");
   }

}
