/*
 * Loads a picture file named by an intent extra into a square view sized to the screen and lets
 * the user pan, zoom and rotate it before saving it over the same file. A one-finger drag scrolls
 * the view's content. A pinch, the zoom buttons and the rotate buttons all edit the view's image
 * matrix, each time re-fetching it, changing it and setting it back. Pinch, button zoom and
 * rotation share one pivot in midX/midY: the view centre at first, then the last pinch midpoint.
 * The OK menu item captures what the view shows, writes it as a 400x400 JPEG through a temporary
 * file and finishes; the up arrow finishes without saving.
 */
package com.calmenia.mbc.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is its own click listener, so the five toolbar images share one onClick that
 * dispatches on the view id.
 */
public class EditPictureActivity extends AppCompatActivity implements View.OnClickListener
{
	private ImageView imageViewCrop;
	/**
	 * Side in pixels of the square view; onCreate recomputes it from the screen metrics every
	 * time.
	 */
	private int size ;
	/**
	 * Only a holder for the view's matrix: every edit fetches it again with getImageMatrix, so it
	 * carries no state between edits.
	 */
	private Matrix matrix;
	/**
	 * Pivot for pinch zoom, button zoom and rotation; it starts at the view centre and then
	 * follows the last pinch midpoint.
	 */
	float midX;
	float midY;
	private String sPictureFilename="";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);

        // Path of the picture to edit; the OK action overwrites this same path.
        sPictureFilename = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CROP_PICTURE_FILENAME");

        setTitle(R.string.modify_picture);

        if (savedInstanceState != null)
        {
            size = savedInstanceState.getInt("size");
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setElevation(2);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // In landscape, 150 pixels of height are held back before taking the smaller side; on a
        // 1920x1080 landscape screen that gives min(1920, 930) = 930.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            size = Math.min(dm.widthPixels, dm.heightPixels - 150);
        else
            size = Math.min(dm.widthPixels, dm.heightPixels);

        // A 16-pixel margin is taken off, so a 1080x1920 portrait screen gives 1080 - 16 = 1064.
        size -= 16;

        imageViewCrop = (ImageView)findViewById(R.id.imageViewCrop);

        ImageView button1 = (ImageView)findViewById(R.id.imageView_rotate_90);
        ImageView button2 = (ImageView)findViewById(R.id.imageView_rotate_left);
        ImageView button3 = (ImageView)findViewById(R.id.imageView_rotate_right);
        ImageView button4 = (ImageView)findViewById(R.id.imageView_zoom_plus);
        ImageView button5 = (ImageView)findViewById(R.id.imageView_zoom_minus);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);


        // Changing the params before the first layout pass makes the view lay out as a
        // size-by-size square.
        imageViewCrop.getLayoutParams().width = size;
        imageViewCrop.getLayoutParams().height = size;

        // Integer division: for size 1064 both pivot coordinates start at 532.
        midX =  size/2;
        midY =  size/2;

        Uri fileUri = Uri.fromFile(new File(sPictureFilename));
        imageViewCrop.setImageURI(fileUri);


        imageViewCrop.setOnTouchListener(new View.OnTouchListener()
        {
            // True while a second finger is down; in ACTION_MOVE it selects pinch zoom over
            // panning.
            boolean isMultitouch = false;

            float initDistance;
            float initX;
            float initY;
            float currentDistance;
            float scale;



            public boolean onTouch(View v,MotionEvent e)
            {

                // Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match
                // whichever finger changed.
                switch (e.getAction() & MotionEvent.ACTION_MASK)
                {
                    // Lifting either finger ends the pinch; later moves then pan relative to
                    // initX/initY from the last ACTION_DOWN or pan step.
                    case MotionEvent.ACTION_POINTER_UP:
                        isMultitouch = false;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        isMultitouch = true;

                        // The distance runs between the current positions of pointers 0 and 1.
                        initDistance = (float) Math.sqrt( Math.pow(e.getX(0) - e.getX(1), 2) +  Math.pow(e.getY(0) - e.getY(1), 2));

                        break;

                    case MotionEvent.ACTION_DOWN:
                        // Start point for panning; each pan step resets it, so scrollBy always
                        // gets the change since the previous event.
                        initX = e.getX();
                        initY = e.getY();

                        break;

                    case MotionEvent.ACTION_MOVE:
                        if ( isMultitouch)
                        {

                            // The matrix is changed and then set back so the view applies it and
                            // redraws.
                            matrix = imageViewCrop.getImageMatrix();


                            currentDistance = (float)Math.sqrt( Math.pow(e.getX(0) - e.getX(1), 2) + Math.pow(e.getY(0) - e.getY(1), 2));
                            float diffD = currentDistance - initDistance;
                            // Only the spread since the last move event is applied, then the
                            // reference distance follows the fingers, so holding still stops the
                            // zoom. A 200-pixel spread in one event gives 1 + 0.0005 * 200 = 1.1.
                            scale = 1+ 0.0005f * diffD;
                            initDistance = currentDistance;


                            // The pivot follows the fingers' midpoint and stays there for later
                            // button zooms and rotations.
                            midX = (  e.getX(0) + e.getX(1) ) * 0.5f;
                            midY = (  e.getY(0) + e.getY(1) ) * 0.5f;

                            matrix.postScale(scale, scale, midX,  midY);

                            imageViewCrop.setImageMatrix(matrix);
                            imageViewCrop.invalidate();



                        }
                        else
                        {
                            // Scrolls the view's content rather than the matrix: a finger moving
                            // 30 px right gives scrollBy(-30, 0), so the picture moves with the
                            // finger.
                            imageViewCrop.scrollBy((int) (initX - e.getX()), (int) (initY - e.getY()));

                            initX = e.getX();
                            initY = e.getY();
                        }




                        break;

                    case MotionEvent.ACTION_UP:
                        isMultitouch = false;
                        break;
                }
                // Consuming every event keeps the later MOVE and UP events coming to this
                // listener.
                return true;
            }
        });

    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // The 90 button gives a quarter turn, and the left and right buttons turn by one degree;
        // all three turn around midX/midY.
        if ( id == R.id.imageView_rotate_90 )
        {
            rotatePicture(90);
        }
        else if ( id == R.id.imageView_rotate_left )
        {
            rotatePicture(-1);
        }
        else if ( id == R.id.imageView_rotate_right )
        {
            rotatePicture(1);
        }
        else if ( id == R.id.imageView_zoom_plus )
        {
            matrix = imageViewCrop.getImageMatrix();
            // Each press scales by 5% about the pivot and presses compound: two presses give 1.05
            // * 1.05 = 1.1025.
            matrix.postScale(1.05f, 1.05f,  midX,  midY);
            imageViewCrop.setImageMatrix(matrix);
            imageViewCrop.invalidate();


        }
        else if ( id == R.id.imageView_zoom_minus )
        {
            matrix = imageViewCrop.getImageMatrix();
            // 0.95 does not undo 1.05: zooming in and then out leaves 1.05 * 0.95 = 0.9975.
            matrix.postScale(0.95f, 0.95f,  midX,  midY);
            imageViewCrop.setImageMatrix(matrix);
            imageViewCrop.invalidate();

        }

    }

    /**
     * Post-concatenates a rotation of a degrees about the shared pivot, so it acts on the picture
     * as currently shown.
     */
    private void rotatePicture(float a)
    {
        matrix = imageViewCrop.getImageMatrix();
        matrix.postRotate(a, midX,  midY);
        imageViewCrop.setImageMatrix(matrix);
        imageViewCrop.invalidate();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
	    super.onSaveInstanceState(outState);
	     
	    outState.putInt("size", size);

	}

    @Override
    protected void onResume()
    {
        super.onResume();


    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.edit_picture_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if ( id == R.id.menu_ok_id)
		{
			try 
			{	
				// The drawing cache holds the view as drawn, with its matrix and scroll, so the
				// saved image is the visible square.
				imageViewCrop.setDrawingCacheEnabled(true);
			    imageViewCrop.buildDrawingCache(true);
			    // This opens a temporary file beside the source; the source is replaced only at the
			    // end. The view already holds the decoded image, so the capture does not read the file.
			    String sTmpFilename = sPictureFilename + ".tmp";
			    FileOutputStream fOut0 = new FileOutputStream(sTmpFilename);
			    
			    Bitmap home = imageViewCrop.getDrawingCache(true);
			    // Always 400x400 whatever the view size; the false flag turns off bilinear
			    // filtering.
			    Bitmap scaledBitmap =  Bitmap.createScaledBitmap(home, 400, 400, false);
			    
			    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut0);
			    fOut0.close();
			    
			    //reopen file
			    Bitmap bitmap =  Utils.decodeSampledBitmapFromFile(sTmpFilename, 400, 400);
			    
				// Second pass: the decoded copy is written back to the same temporary file at JPEG
				// quality 75, replacing the quality-100 pass.
				FileOutputStream fOut1 = new FileOutputStream(sTmpFilename);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut1);
			    fOut1.flush();
			    fOut1.close();
			    // The original is replaced only here, after both writes have succeeded; an
			    // IOException before this point leaves it as it was.
			    new File(sTmpFilename).renameTo(new File(sPictureFilename));
			    bitmap.recycle();

			    imageViewCrop.setDrawingCacheEnabled(false);
			}
			catch(IOException e)
			{
				new File(sPictureFilename + ".tmp").delete();
				//do nothing if image not valid, then keep previous one
			}

		    // Finishes in both cases, saved or not.
		    finish();
		    return true;
		}
		
	    return super.onOptionsItemSelected(item);
	}

}
