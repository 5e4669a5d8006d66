/*
 * Maps one row of user_table to a bean that can be loaded from a cursor, passed through a Parcel
 * and written back as ContentValues. The static CREATOR serves both as the Parcelable creator and
 * as the database fetcher behind fetchAll and fetchFromEmail, while write and getTableName give
 * PersistentBean the columns and table name.
 */
package com.calmenia.mbc.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.calmenia.mbc.db.CreatorDB;
import com.calmenia.mbc.gui.MbcApplication;

import java.util.ArrayList;

public class UserBean extends PersistentBean implements Parcelable {

	public static final CreatorDB<UserBean> CREATOR = new CreatorDB<UserBean>() {
		
		@Override
		public UserBean createFromParcel(Parcel source) {
			return new UserBean(source);
		}

		@Override
		public UserBean[] newArray(int size) {
			return new UserBean[size];
		}

		@Override
		public UserBean createFromCursor(Cursor source) {
			return new UserBean(source);
		}

		@Override
		public String getTableName() {
			return "user_table";
		}
		
	};
	
	public String sEmail;
	public String sPseudo;
	public String sAvatar;

	public UserBean(String email, String pseudo, String avatar) {
		this.sEmail = email;
		this.sPseudo = pseudo;
		this.sAvatar = avatar;
	}
	
	public static ArrayList<UserBean> fetchAll() {
		return CREATOR.fetch(MbcApplication._db, null, null, "user_email ASC");
	}

	public static UserBean fetchFromEmail(String email){
		// sqlEscapeString quotes and escapes the email; String.valueOf turns a null argument into
		// the text "null".
		String where = "user_email=" + DatabaseUtils.sqlEscapeString(String.valueOf(email));
		ArrayList<UserBean> list = CREATOR.fetch(MbcApplication._db, where, null, null);
		// Expects at least one match: an empty result makes get(0) throw, and with several matches
		// the first returned is used.
		return list.get(0);
	}
	
	public UserBean(Parcel source) {
		// Reads the fields in exactly the order writeToParcel writes them: id, email, pseudo,
		// avatar.
		_id = source.readLong();
		sEmail = source.readString();
		sPseudo = source.readString();
		sAvatar = source.readString();
	}

	public UserBean(Cursor c) {
		// The column indexes assume user_table's order is _id, pseudo, email, avatar, which
		// differs from the parcel order.
		_id = c.getLong(0);
		sEmail = c.getString(2);
		sPseudo = c.getString(1);
		sAvatar = c.getString(3);
	}

	@Override
	protected void write(ContentValues values) {
		values.put("_id", _id);
		values.put("user_email", sEmail);
		values.put("user_pseudo", sPseudo);
		values.put("user_avatar", sAvatar);
	}

	@Override
	protected String getTableName() {
		return "user_table";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeString(sEmail);
		dest.writeString(sPseudo);
		dest.writeString(sAvatar);
	}
}
