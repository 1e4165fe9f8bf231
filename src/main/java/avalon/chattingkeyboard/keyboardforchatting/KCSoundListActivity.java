/*
 * Lets the user pick the keyboard's key sound from a grid and hear a preview. Position 0 plays the
 * system key-press effect. Any other position stops and unloads the previous SoundPool preview,
 * then loads the raw resource from KeyboardSettings.soundFiles and plays it once loading
 * completes. Each tap stores the index in KeyboardSettings.selectedSoundId and in preferences,
 * then redraws the grid.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import avalon.chattingkeyboard.adapter.SoundAdapter;

public class KCSoundListActivity extends Activity {
	
	GridView soundGrid;
	SoundAdapter soundAdapter;
	
	AudioManager audioManager;
	
	private SoundPool soundPool;
	/**
	 * streamId and sampleId hold the last preview, so the next tap can stop and unload it; both
	 * start at 0.
	 */
	private int streamId, sampleId;
	
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	
	ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.kcactivity_sound_list);

		try
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.loadAd(adRequest);
		}
		catch (Exception ex)
		{}
		
		preferences = getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		preferencesEditor = preferences.edit();
		
		// Routes the volume keys to the music stream, the same stream the SoundPool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Up to 10 simultaneous streams, on the volume stream set above.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		this.setupSoundGrid();
		
		backButton=(ImageButton) findViewById(R.id.BackButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                onBackPressed();
			}
		});
		
		
	}

	@Override
	public void onBackPressed() {
				
		// Opens KCStartActivity before the normal back handling finishes this screen.
		Intent intent = new Intent(getApplicationContext(), KCStartActivity.class);
		startActivity(intent);
		
		super.onBackPressed();
		
	}

	@Override
	protected void onDestroy() {
		// Frees every sample and stream the pool holds when the screen goes away.
		soundPool.release();
		super.onDestroy();
	}
	
	private void setupSoundGrid() {
		
		soundGrid = (GridView)findViewById(R.id.soundGrid);
		
		soundAdapter = new SoundAdapter(getApplicationContext(), KeyboardSettings.soundFiles);
		soundGrid.setAdapter(soundAdapter);
		
		soundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, final int position, long arg3) 
			{
								
				// Only position 0 uses the platform key-click effect, played at full volume.
				if (position < 1)
				{
					audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1.0f);
				}
				else
				{
					soundPool.stop(streamId);
					soundPool.unload(sampleId);
					// load returns a sample ID, which play uses; play returns the stream ID that
					// stop is later called with.
					sampleId = soundPool.load(KCSoundListActivity.this, KeyboardSettings.soundFiles[position], 1);
					
					// The listener is replaced on every tap and reads the sampleId field when
					// loading ends, so it plays the most recently requested sample.
					soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){

						@Override
						public void onLoadComplete(SoundPool arg0, int arg1, int arg2) 
						{
							streamId = soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
						}
						
					});
				}
				
				KeyboardSettings.selectedSoundId = position;
				
				// Saved under the key selectedSountID exactly as spelled; any code that reads it
				// must use the same key.
				preferencesEditor.putInt("selectedSountID", KeyboardSettings.selectedSoundId);
				if (KeyboardSettings.useApply)
					preferencesEditor.apply();
				else preferencesEditor.commit();
				
				soundAdapter.notifyDataSetChanged();
			}});
		
	}

}
