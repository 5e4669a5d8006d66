package com.calmenia.mbc.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calmenia.mbc.R;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.task.catalogAllUsersLoader.CatalogAllUsersLoaderTask;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers shared by the screens and tasks: files and zips, network, dates, formatting,
 * images, locale and archive names.
 */
public class Utils {

	private static final String BOUNDARY = "*****";

	// ---------------------------------------------------------------- Network

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) MbcApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = (cm == null) ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	private static HttpURLConnection open(String sUrl) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(sUrl).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		return c;
	}

	/**
	 * Returns the reply body, its lines joined without separator; "" on any failure, never null.
	 */
	public static String callPHP(String sUrl) {
		HttpURLConnection c = null;
		try {
			c = open(sUrl);
			if (c.getResponseCode() >= 400) return "";
			StringBuilder sb = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) sb.append(line);
			in.close();
			return sb.toString();
		} catch (Exception e) {
			Log.v("MBC", "callPHP failed: " + sUrl + " " + e);
			return "";
		} finally {
			if (c != null) c.disconnect();
		}
	}

	/**
	 * Saves sUrl to <pictureFolder>/sFileName. While task is not null, reports progress from
	 * "from" to "to" through task.publish(step, progress, 0, 0). Returns false on failure; an
	 * existing file is then kept.
	 */
	public static boolean downloadFileFromWeb(String sUrl, String sFileName, CatalogAllUsersLoaderTask task, int step, int from, int to) {
		return download(sUrl, new File(MbcApplication.getCurrentPictureFolder(), sFileName), task, step, from, to);
	}

	/**
	 * Saves baseUrl + "/" + sFileName to <pictureFolder>/sLocalFolder/sFileName.
	 */
	public static boolean downloadFileFromWeb(String baseUrl, String sFileName, String sLocalFolder) {
		File dir = new File(MbcApplication.getCurrentPictureFolder(), sLocalFolder);
		return download(baseUrl + "/" + sFileName, new File(dir, sFileName), null, 0, 0, 0);
	}

	/**
	 * Saves the catalog index (catalogsUrl/folder_catalog/catalogsFilename) to
	 * <pictureFolder>/catalogsFilename.
	 */
	public static void downloadCalaogFromWeb() {
		Context ctx = MbcApplication.getAppContext();
		String sName = ctx.getString(R.string.catalogsFilename);
		download(ctx.getString(R.string.catalogsUrl) + "/" + ctx.getString(R.string.folder_catalog) + "/" + sName,
				new File(MbcApplication.getCurrentPictureFolder(), sName), null, 0, 0, 0);
	}

	private static boolean download(String sUrl, File dest, CatalogAllUsersLoaderTask task, int step, int from, int to) {
		HttpURLConnection c = null;
		File part = new File(dest.getPath() + ".part");
		try {
			c = open(sUrl);
			if (c.getResponseCode() >= 400) return false;
			long total = c.getContentLength();
			File parent = dest.getParentFile();
			if (parent != null) parent.mkdirs();
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n, last = -1;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					if (task != null) {
						if (task.isCancelled()) return false;
						int progress = (total > 0) ? from + (int) ((to - from) * done / total) : from;
						if (progress != last) task.publish(step, progress, 0, 0);
						last = progress;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (dest.exists() && !dest.delete()) return false;
			return part.renameTo(dest);
		} catch (Exception e) {
			Log.v("MBC", "download failed: " + sUrl + " " + e);
			return false;
		} finally {
			if (c != null) c.disconnect();
			part.delete();
		}
	}

	/**
	 * Multipart POST of one file under the field "uploadedfile"; returns the HTTP status.
	 */
	private static int postMultipart(String sUrl, File file) throws IOException {
		InputStream in = new FileInputStream(file);
		HttpURLConnection c = null;
		try {
			c = open(sUrl);
			c.setDoInput(true);
			c.setDoOutput(true);
			c.setUseCaches(false);
			c.setRequestMethod("POST");
			c.setRequestProperty("Connection", "Keep-Alive");
			c.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(c.getOutputStream());
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + file.getName() + "\"\r\n\r\n");
			copy(in, out);
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.flush();
			out.close();
			return c.getResponseCode();
		} finally {
			in.close();
			if (c != null) c.disconnect();
		}
	}

	public static void uploadFile(String sUrl, String sFilePath) throws IOException {
		int code = postMultipart(sUrl, new File(sFilePath));
		if (code >= 400) throw new IOException("Upload refused: HTTP " + code);
	}

	/**
	 * Posts the local avatar to url_uploads?product=<folder_catalog>&avatar=<idUser>. Failures are
	 * only logged.
	 */
	public static void uploadAvatar(Context ctx) {
		try {
			File f = MbcApplication.getDefaultAvatarFilename();
			if (!f.exists()) return;
			postMultipart(ctx.getString(R.string.url_uploads) + "?product=" + ctx.getString(R.string.folder_catalog)
					+ "&avatar=" + URLEncoder.encode(MbcApplication.getIdUser(), "UTF-8"), f);
		} catch (Exception e) {
			Log.v("MBC", "uploadAvatar failed: " + e);
		}
	}

	/**
	 * Writes the app's catalog icon (as catalog_00.png) and no_picture.png into
	 * <pictureFolder>/<folder_catalog_icons>/, leaving files already there untouched.
	 */
	public static void copyAllCatalogIconsIntoDrawable() {
		Context ctx = MbcApplication.getAppContext();
		File dir = new File(MbcApplication.getCurrentPictureFolder(), ctx.getString(R.string.folder_catalog_icons));
		dir.mkdirs();
		copyResource(ctx, R.drawable.catalog, new File(dir, "catalog_00.png"));
		copyResource(ctx, R.drawable.no_picture, new File(dir, "no_picture.png"));
	}

	private static void copyResource(Context ctx, int resId, File dest) {
		if (dest.exists()) return;
		try {
			InputStream in = ctx.getResources().openRawResource(resId);
			OutputStream out = new FileOutputStream(dest);
			copy(in, out);
			out.close();
			in.close();
		} catch (Exception e) {
			dest.delete();
		}
	}

	// ---------------------------------------------------------------- Files and zips

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
	}

	/**
	 * Copies src to destFolder/destName, creating destFolder when missing.
	 */
	public static void copyFile(File src, String destFolder, String destName) throws IOException {
		File dir = new File(destFolder);
		dir.mkdirs();
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(new File(dir, destName));
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Deletes a file or a folder with all its content; true when it is gone.
	 */
	// Splits a CDATA end marker in user text so the section stays well formed.
	public static String cdata(String value) {
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	// Closes a stream, ignoring errors
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean removeDirectory(File dir) {
		if (dir == null || !dir.exists()) return true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File f : children) removeDirectory(f);
		}
		return dir.delete();
	}

	/**
	 * Number of folders in the tree of dir, dir included, added to count (FolderMoverTask
	 * compares it with the folders it creates).
	 */
	public static double countDirectory(File dir, int count) {
		if (dir == null || !dir.isDirectory()) return count;
		double n = count + 1;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File f : children) {
				if (f.isDirectory()) n += countDirectory(f, 0);
			}
		}
		return n;
	}

	/**
	 * Removes what a catalog download leaves in <pictureFolder>/<folder_catalog>: the package XML
	 * and the package zip(s).
	 */
	public static void deleteOldFilesOnSDCard() {
		Context ctx = MbcApplication.getAppContext();
		File dir = new File(MbcApplication.getCurrentPictureFolder(), ctx.getString(R.string.folder_catalog));
		new File(dir, ctx.getString(R.string.packageXMLFilename)).delete();
		File[] zips = dir.listFiles(new FilenameFilter() {
			public boolean accept(File d, String name) {
				return name.toLowerCase(Locale.ROOT).endsWith(".zip");
			}
		});
		if (zips != null) {
			for (File f : zips) f.delete();
		}
	}

	/**
	 * Extracts zipPath into destFolder; false when the zip is missing, unreadable or holds an
	 * entry that would land outside destFolder.
	 */
	public static boolean unzip(String zipPath, String destFolder) {
		try {
			File dest = new File(destFolder);
			String root = dest.getCanonicalPath() + File.separator;
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
			try {
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					File out = new File(dest, entry.getName());
					if (!out.getCanonicalPath().startsWith(root)) return false;
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try {
						copy(zis, os);
					} finally {
						os.close();
					}
				}
			} finally {
				zis.close();
			}
			return true;
		} catch (Exception e) {
			Log.v("MBC", "unzip failed: " + zipPath + " " + e);
			return false;
		}
	}

	private static void putFile(ZipOutputStream zos, File f, String entryName) throws IOException {
		zos.putNextEntry(new ZipEntry(entryName));
		InputStream in = new FileInputStream(f);
		try {
			copy(in, zos);
		} finally {
			in.close();
		}
		zos.closeEntry();
	}

	/**
	 * Zips the given files, each under its own file name, into zipPath.
	 */
	public static void zip(String[] files, String zipPath) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			for (String s : files) {
				File f = new File(s);
				putFile(zos, f, f.getName());
			}
		} finally {
			zos.close();
		}
	}

	/**
	 * Zips the folder srcFolder with its name as the top entry: ".../X/a/b.jpg" becomes "X/a/b.jpg".
	 */
	public static boolean zipFileAtPath(String srcFolder, String zipPath) {
		File src = new File(srcFolder);
		int base = src.getAbsoluteFile().getParentFile().getAbsolutePath().length() + 1;
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
			try {
				addToZip(zos, src.getAbsoluteFile(), base);
			} finally {
				zos.close();
			}
			return true;
		} catch (IOException e) {
			Log.v("MBC", "zipFileAtPath failed: " + srcFolder + " " + e);
			return false;
		}
	}

	private static void addToZip(ZipOutputStream zos, File f, int base) throws IOException {
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File c : children) addToZip(zos, c, base);
			}
		} else {
			putFile(zos, f, f.getAbsolutePath().substring(base).replace(File.separatorChar, '/'));
		}
	}

	public static boolean isPicture(File f) {
		String name = f.getName().toLowerCase(Locale.ROOT);
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
				|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp");
	}

	// ---------------------------------------------------------------- Archive names

	private static String filesDir(Context ctx) {
		return ctx.getExternalFilesDir("").getAbsolutePath();
	}

	/** The permanent local archive of the collection. */
	public static String getArchiveFileName(Context ctx) {
		return filesDir(ctx) + "/" + ctx.getString(R.string.folder_catalog) + "_archive.xml";
	}

	/** The archive written only to be exported or shared. */
	public static String getTmpArchiveFileName(Context ctx) {
		return filesDir(ctx) + "/" + ctx.getString(R.string.folder_catalog) + "_archive_tmp.xml";
	}

	/** Path without extension of the uploaded copy: <filesDir>/<prefix_uploads><idUser>. */
	public static String getZipArchiveFileNameWithoutExtension(Context ctx) {
		return filesDir(ctx) + "/" + ctx.getString(R.string.prefix_uploads) + MbcApplication.getIdUser();
	}

	// ---------------------------------------------------------------- Dates

	/**
	 * Parses "yyyy-MM-dd"; null when the text is not such a date.
	 */
	public static Date ConvertToDate(String s) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			f.setLenient(false);
			return f.parse(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	private static Date addMonths(Date d, int n) {
		if (d == null) return null;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.MONTH, n);
		return c.getTime();
	}

	public static Date addOneMonth(Date d) {
		return addMonths(d, 1);
	}

	public static Date removeOneMonth(Date d) {
		return addMonths(d, -1);
	}

	// ---------------------------------------------------------------- Formatting

	private static Double parseNumber(String s) {
		try {
			return Double.valueOf(s.trim().replace(" ", "").replace("\u00a0", "").replace(",", "."));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A parameter value as shown: "" when display is not "YES", when the value is empty, or when
	 * hideIfEmptyOr0 is "YES" and the value is 0; PRICE through ReformatPrice, NUMBER through
	 * ReformatMillier, text as "value unit".
	 */
	public static String Convert(String value, String unit, String type, String hideIfEmptyOr0, String display) {
		if (value == null || value.trim().length() == 0 || !"YES".equalsIgnoreCase(display)) return "";
		Double d = parseNumber(value);
		if ("YES".equalsIgnoreCase(hideIfEmptyOr0) && d != null && d == 0) return "";
		if (unit == null) unit = "";
		if ("PRICE".equals(type)) return ReformatPrice(value, unit);
		if ("NUMBER".equals(type)) return ReformatMillier(value, unit.length() > 0 ? " " + unit : "");
		return (value.trim() + " " + unit).trim();
	}

	/**
	 * "1234.5" + "€" gives "1,234.50 €" (grouping and decimal signs of the device locale); ""
	 * for an empty value; a value that is not a number is kept as it is.
	 */
	public static String ReformatPrice(String value, String unit) {
		if (value == null || value.trim().length() == 0) return "";
		Double d = parseNumber(value);
		String s = (d == null) ? value.trim() : new DecimalFormat("#,##0.00").format(d);
		return (s + " " + (unit == null ? "" : unit)).trim();
	}

	/**
	 * Groups the thousands of a number and appends suffix: "12345" + " Ko" gives "12,345 Ko"
	 * (locale grouping sign); a value that is not a number is kept as it is.
	 */
	public static String ReformatMillier(String number, String suffix) {
		if (number == null) number = "";
		Double d = parseNumber(number);
		String s = (d == null) ? number : new DecimalFormat("#,##0.##").format(d);
		return s + (suffix == null ? "" : suffix);
	}

	/**
	 * A file-name-safe form of a name: accents dropped, anything but letters, digits, "_" and "-"
	 * becomes "_" ("Mes pièces / 2€" gives "Mes_pieces___2_").
	 */
	public static String replaceBadCharacters(String s) {
		if (s == null) return "";
		String plain = Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return plain.replaceAll("[^A-Za-z0-9_-]", "_");
	}

	// ---------------------------------------------------------------- Images and locale

	public static Drawable getDrawable(Context ctx, int resId) {
		return ContextCompat.getDrawable(ctx, resId);
	}

	/**
	 * Decodes path down-sampled by a power of two so that it stays at least reqWidth x reqHeight;
	 * null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		if (path == null) return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) return null;
		int sample = 1;
		while ((o.outWidth / (sample * 2)) >= reqWidth && (o.outHeight / (sample * 2)) >= reqHeight) sample *= 2;
		o.inSampleSize = sample;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	@SuppressWarnings("deprecation")
	public static Locale getCurrentLocale(Configuration configuration) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return configuration.getLocales().get(0);
		return configuration.locale;
	}
}
