/*
 * Holds the description of one catalog available for download as plain strings, filled through the
 * single constructor. Unlike the other catalog beans, it has no database or parcel support.
 */
package com.calmenia.mbc.data;

public class CatalogToDownloadBean {
    public String price;
    public String name;
    public String description;
    public String reference;
    public String nb_object;
    public String nb_picture;
    public String icon;
    public String language;
    public String package_filename;
    public String package_version;
    public String image_file_format_version;
    /**
     * The size is kept as text; nothing in this class converts it to a number.
     */
    public String package_file_size_kbytes;
    public String bd_filemane;
    public String bd_file_format_version;

	/**
	 * Every parameter is a positional String, so price comes last even though its field is
	 * declared first. Swapping two arguments still compiles, with no warning.
	 */
	public CatalogToDownloadBean(String name,
			String description,
			String reference,
			String nb_object,
			String nb_picture,
			String icon,
			String language,
			String package_filename,
			String package_version,
			String image_file_format_version,
			String package_file_size_kbytes,
			String bd_filemane,
			String bd_file_format_version,
			String price) {
		this.name = name;
		this.description = description;
		this.reference = reference;
		this.nb_object = nb_object;
		this.nb_picture = nb_picture;
		this.icon = icon;
		this.language = language;
		this.package_filename = package_filename;
		this.package_version = package_version;
		this.image_file_format_version = image_file_format_version;
		this.package_file_size_kbytes = package_file_size_kbytes;
		this.bd_filemane = bd_filemane;
		this.bd_file_format_version = bd_file_format_version;
		this.price = price;
	}
}
