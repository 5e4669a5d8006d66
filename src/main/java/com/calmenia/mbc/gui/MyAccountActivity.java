/*
 * Lets the user edit the account email and pseudo and replace the avatar picture, writing each
 * field edit straight into static state in MbcApplication. Tapping the avatar opens a system image
 * chooser, and the chosen content URI is handed to PickiT, which resolves it to a file path and
 * reports back through PickiTonCompleteListener. That callback decodes the image, re-encodes it as
 * JPEG into the default avatar file, shows it and starts UploadAvatarTask.
 */
package com.calmenia.mbc.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.calmenia.mbc.R;
import com.calmenia.mbc.civ.AvatarImageView;
import com.calmenia.mbc.task.UploadAvatarTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MyAccountActivity extends AppCompatActivity implements View.OnClickListener, PickiTCallbacks
{
	/**
	 * Created in onCreate with this activity as both context and callback receiver, so path
	 * results arrive in the PickiT callback methods below.
	 */
	private PickiT pickiT;
	private AvatarImageView civ_avatar;
	private EditText email_account;
	private EditText pseudo_account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		
		this.setTitle(R.string.modify_your_account);
		
		// Show navigation-back button
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			// Home Button on Left side (left arrow)
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setElevation(2);
		}
		
		//init the pickit
		pickiT = new PickiT(this, this, this);
		
		email_account = findViewById(R.id.email_account);
		pseudo_account = findViewById(R.id.pseudo_account);
		civ_avatar = findViewById(R.id.civ_avatar);
		
		email_account.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			// the user's changed the text
			@Override
			public void afterTextChanged(Editable s)
			{
				// Each edit stores the trimmed email as the user id and marks the activation code
				// as needing a new check.
				MbcApplication.setIdUser(email_account.getText().toString().trim());
				MbcApplication._bCheckActivationCodeTodo = true;
			}
		});
		
		pseudo_account.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			// the user's changed the text
			@Override
			public void afterTextChanged(Editable s)
			{
				MbcApplication.setPseudoUser(pseudo_account.getText().toString().trim());
			}
		});
		
		// Because the watchers are already attached, these setText calls run afterTextChanged, so
		// opening the screen writes the stored values back trimmed and sets the activation check
		// flag.
		email_account.setText(MbcApplication.getIdUser());
		email_account.clearFocus();
		
		pseudo_account.setText(MbcApplication.getPseudoUser());
		pseudo_account.clearFocus();
		
		civ_avatar.setOnClickListener(this);
		
		// Shows a previously saved avatar when one exists; otherwise the view keeps its layout
		// default.
		if(MbcApplication.getAvatarFile() != null)
		{
			Drawable d = Drawable.createFromPath(MbcApplication.getAvatarFile().getPath());
			civ_avatar.setImageDrawable(d);
			civ_avatar.setState(2);
		}
	}
	
	
	@Override
	public boolean onSupportNavigateUp()
	{
		// Discards any temporary copy PickiT made while resolving a picked file before the screen
		// closes.
		pickiT.deleteTemporaryFile(this);
		finish();     // close this activity and return to preview activity (if there is any)
		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.civ_avatar){
			try
			{
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// Request code 996 must match the check in onActivityResult, the only place this
				// result is handled.
				startActivityForResult(intent, 996);
			}
			catch(android.content.ActivityNotFoundException ex)
			{
				Toast.makeText(this, R.string.install_file_chooser, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs for every result, before the request code or result code is checked.
		MbcApplication.initCurrentPictureFolder();
		
		// Check which request we're responding to
		if(requestCode == 996)
		{
			// Make sure the request was successful
			if(resultCode == RESULT_OK)
			{
				//first retrieve the selected picture
				pickiT.getPath(data.getData(), Build.VERSION.SDK_INT);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void PickiTonStartListener()
	{
	}
	
	@Override
	public void PickiTonProgressUpdate(int progress)
	{
	}
	
	@Override
	public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider,
		boolean wasSuccessful, String Reason)
	{
		// The path is lowercased, so "IMG.JPG" matches as well as "img.jpg"; a null path or one
		// without these extensions only shows the error toast.
		if(path != null && (
			path.toLowerCase().contains(".png") ||
			path.toLowerCase().contains(".jpg") ||
			path.toLowerCase().contains(".jpeg")
		)){
			Bitmap bm = null;
			try
			{
				
				InputStream imageStream = getContentResolver().openInputStream(Uri.fromFile(new File(path)));
				try
				{
					bm = BitmapFactory.decodeStream(imageStream);
				}
				finally
				{
					// close this stream before overwrite into this file
					if(imageStream != null)
					{
						imageStream.close();
					}
				}
				if(bm == null)
				{
					// decodeStream returns null for data it cannot decode; throwing here sends
					// that case to the same catch and error toast as I/O failures.
					throw new java.io.IOException("Cannot decode " + path);
				}
				
				// Writes the image as JPEG at quality 100 into the default avatar file, replacing
				// its contents; the stream is closed even if compress throws.
				FileOutputStream out = new FileOutputStream(MbcApplication.getDefaultAvatarFilename());
				try
				{
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				}
				finally
				{
					out.close();
				}
				// The bitmap is released once written, since the displayed drawable is reloaded
				// from the saved file.
				bm.recycle();
				
				Drawable d = Drawable.createFromPath(MbcApplication.getDefaultAvatarFilename().getPath());
				civ_avatar.setImageDrawable(d);
				civ_avatar.setState(2);
				
				// Initialize task for upload avatar
				UploadAvatarTask upTask = new UploadAvatarTask(this);
				// The upload starts only after the file has been closed and displayed.
				upTask.execute();
				
			}
			catch(Exception |
						  OutOfMemoryError e){
			
				// Reached for I/O errors, an undecodable image and OutOfMemoryError, so a picture
				// too large to decode ends in the error toast rather than a crash.
				e.printStackTrace();
				
				Toast.makeText(MbcApplication.getAppContext(), getString(R.string.error_while_add_picture), Toast.LENGTH_LONG).show();
			}
		}
		else
			Toast.makeText(this, R.string.error_while_add_picture, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void PickiTonUriReturned()
	{
	}
}
