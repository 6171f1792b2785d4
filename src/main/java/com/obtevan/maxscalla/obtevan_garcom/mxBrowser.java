/*
 * Full-screen player that steps through the files in /mnt/sdcard/cardapio_videos, playing .mp4
 * files in a VideoView and decoding anything else as an image. The current path lives in the
 * static mxGarcomMenu.cLink, so each launch continues after the last file shown. A touch on the
 * video or a tap on the image calls mxGarcomMenu.SetActive and closes the screen. A missing or
 * empty folder dims the screen and closes it instead.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class mxBrowser extends Activity {
	   ImageView imageView;
	   VideoView videoView;
	   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_browser);
		
		mxGarcomMenu.oFormAtivo = this;
		videoView    = (VideoView) findViewById(R.id.vvBrowser);
		imageView    = (ImageView) findViewById(R.id.ivBrowser);
			
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mxGarcomMenu.SetActive();				
				finish();
			}
		});
		// Each finished video advances to the next file, so videos keep cycling through the folder
		// until touched.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
			@Override
			public void onCompletion(MediaPlayer mp) {				
				videoView.stopPlayback();
				ReproduzirVideo();
			}
		}); 
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {			
				videoView.stopPlayback();
				mxGarcomMenu.SetActive();
				
				finish();
				return false;
			}
		});
		ReproduzirVideo();
	}
	/**
	 * The order follows File.list(), which Java leaves unspecified. With files a.mp4, b.jpg and
	 * c.mp4 and cLink ending in b.jpg, the next file is c.mp4; from c.mp4 it wraps to a.mp4.
	 */
	private void ReproduzirVideo() {
		String cUrl  = "/mnt/sdcard/cardapio_videos/";
		File   f     = new File(cUrl);
		String[] listFiles = f.list();
		
		if (listFiles!=null && listFiles.length>0) {
			// Move on to the file after the current one, wrapping around to the first
			for (int i=0; i<listFiles.length; i++) {
				if (mxGarcomMenu.cLink.contains(listFiles[i])) {
					if (i==listFiles.length-1) mxGarcomMenu.cLink = cUrl+listFiles[0];
					else                       mxGarcomMenu.cLink = cUrl+listFiles[i+1];
					break;
				}
			}
			// An empty cLink starts at the first file; a non-empty one that matches no file is
			// kept and shown as it is.
			if (mxGarcomMenu.cLink.trim().equals("") && listFiles.length>0) 
				mxGarcomMenu.cLink = cUrl+listFiles[0];
			
			if (!mxGarcomMenu.cLink.trim().equals("")) {	
				// The type is chosen by ".mp4" appearing anywhere in the path. An image stays on
				// screen until tapped.
				if (mxGarcomMenu.cLink.trim().contains(".mp4")) { 
					imageView.setVisibility(View.INVISIBLE);
					videoView.setVisibility(View.VISIBLE);
					
					videoView.setVideoPath(mxGarcomMenu.cLink);
					videoView.start();
				}		
				else {
					videoView.setVisibility(View.INVISIBLE);
					imageView.setVisibility(View.VISIBLE);
					
					imageView.setImageBitmap(BitmapFactory.decodeFile(mxGarcomMenu.cLink.trim()));		    				
			    	mxGarcomMenu.SetActive();
				}
			}
		}
		else {
			videoView.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.INVISIBLE);
			
			mxGarcomMenu.SetBrilho(0.05f);
			finish();
		}
	}
	
	private class atExibirImagem extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {				
		}
		
		@Override
		protected Void doInBackground(Void... v) {
			Timer tmAux = new Timer();
				  tmAux.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							cancel();
						}
					}, 1, 60000);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			ReproduzirVideo();
		}
	}
}
