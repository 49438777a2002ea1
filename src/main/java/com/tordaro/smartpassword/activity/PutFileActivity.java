/*
 * Lets the user save a copy of one file from the app's backup directory to a location they pick
 * with the system document picker. onCreate reads the file name from the launching intent and
 * shows it. Tapping the put-file row builds a file URI under the backup directory and opens the
 * picker with it. The picker's answer comes back through onActivityResult, which on success copies
 * the backup file into the chosen document and shows the outcome in the message text. The fileName
 * field set in onCreate is shared by onClick and writeFileToUri, so the copy reads the same file
 * the picker was pointed at.
 */
package com.tordaro.smartpassword.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.tordaro.smartpassword.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.AppConfig;
import app.util.Logger;

public class PutFileActivity extends Activity implements View.OnClickListener {
	final static String LOG_TAG =  "PutFileActivity";

	LinearLayout putFileLayout;
	LinearLayout closeLayout;
	
	TextView fileNameText;
	TextView messageText;
	
	String  fileName;
	/**
	 * Tags the picker launch so onActivityResult can tell its result apart; results carrying any
	 * other code are ignored there.
	 */
	int requestCode = 1111;
	
	SharedPreferences preferences;

	/**
	 * Builds a create-document request titled with the file name and hands the given URI to the
	 * picker as its starting location. If no app can handle the request, only a log line is
	 * written and the screen does not change.
	 */
	private void performFilePut(Uri uri, String _fileName) {
		Logger.logInfo(LOG_TAG, "SmartPassword", "GET_PUT_FILE performFilePut() - uri:" + uri);
		Logger.logInfo(LOG_TAG, "SmartPassword", "GET_PUT_FILE performFilePut() - _fileName:" + _fileName);
		
	    try {
	        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
	        intent.addCategory(Intent.CATEGORY_OPENABLE);
	        intent.setType("application/*");
	        intent.putExtra(Intent.EXTRA_TITLE, _fileName);
	        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

	        // Checking resolveActivity first keeps startActivityForResult from throwing when the
	        // device has no activity for ACTION_CREATE_DOCUMENT.
	        if ( intent.resolveActivity(getPackageManager()) != null ) {
	        	startActivityForResult(intent, requestCode);
	        } else {
	        	Logger.logInfo(LOG_TAG, "SmartPassword", "GET_PUT_FILE performFilePut() Unable to resolve Intent.ACTION_CREATE_DOCUMENT");
	        }
	        
	    } catch (Exception e) {    
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Opens the picked document for writing and streams the backup file into it in chunks of up to
	 * 1024 bytes. For example, a 2500-byte file is read as 1024, 1024 and 452 bytes, then read
	 * returns -1 and the loop stops. On success the message turns blue; any exception leaves an
	 * orange failure message.
	 */
	private void writeFileToUri(Uri uri) {

		try {
			ParcelFileDescriptor pfd = this.getContentResolver().openFileDescriptor(uri, "w");
			FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());

			// The source path is the backup directory plus "/" plus fileName, which is the same
			// file onClick used to build the picker's starting URI.
			String fp = AppConfig.getBackupDir(getApplicationContext()) + "/" + fileName;
			InputStream is = new FileInputStream(fp);

		    byte[] buf = new byte[1024];
		    int len;
		    
		    // read returns -1 at end of stream, which ends the loop. An empty source file writes
		    // nothing and still reaches the success message.
		    while ((len = is.read(buf)) > 0) {
		    	fileOutputStream.write(buf, 0, len);
		    }
		    fileOutputStream.flush();
		    
			fileOutputStream.close();
			pfd.close();
			is.close();
			
			// Reached only after the copy, flush and the closes all succeeded.
			messageText.setText(getString(R.string.toast_complete_successfully));
			messageText.setTextColor(Color.BLUE);
		   
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			messageText.setText(getString(R.string.text_data_failed));
			messageText.setTextColor(0xFFFF9900);
		} catch (IOException e) {
			e.printStackTrace();
			messageText.setText(getString(R.string.text_data_failed));
			messageText.setTextColor(0xFFFF9900);
		} catch (Exception e) {
			e.printStackTrace();
			messageText.setText(getString(R.string.text_data_failed));
			messageText.setTextColor(0xFFFF9900);
		}
	}

	@Override
	public void onActivityResult(int intRequestCode, int intResultCode, Intent resultData) {
		
		if (intRequestCode == requestCode) {
			// Any result other than RESULT_OK, including the user backing out of the picker, is
			// shown as a magenta cancel message.
			if (intResultCode == Activity.RESULT_OK) {
				// A successful result without a data URI gives the picker nothing to write to, so
				// it is reported as a failure instead.
				if (resultData != null && resultData.getData() != null) {
		        	Logger.logInfo(LOG_TAG, "SmartPassword", "GET_PUT_FILE onActivityResult() File uri found - resultData.getData() : " + resultData.getData());
		        	Uri uri = resultData.getData();
		        	writeFileToUri(uri);
		        	
		        } else {
		        	Logger.logInfo(LOG_TAG, "SmartPassword", "GET_PUT_FILE onActivityResult() File uri not found {}");
		        	messageText.setText(getString(R.string.text_data_failed));
		        	messageText.setTextColor(0xFFFF9900);
				}
	        } else {
	        	Logger.logInfo(LOG_TAG, "SmartPassword", "GET_PUT_FILE onActivityResult() User cancelled file browsing {}");
	        	messageText.setText(getString(R.string.text_data_cancel));
	        	messageText.setTextColor(Color.MAGENTA);
	        }
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linearLinkPutFile:

				try {
					// The file is resolved under the backup directory. If no name arrived in the
					// intent, fileName is null, File(File, String) throws, and the catch below
					// only prints the stack trace.
					File baseDir = new File(AppConfig.getBackupDir(getApplicationContext()));
					File filePath = new File(baseDir, fileName);

					String strFilePath = filePath.getAbsolutePath();
					Uri.fromFile(filePath);

					Logger.logInfo(LOG_TAG, "SmartPassword", "GET_PUT_FILE onClick() - base:" + baseDir);
					Logger.logInfo(LOG_TAG, "SmartPassword", "GET_PUT_FILE onClick() - filePath:" + filePath);
					Logger.logInfo(LOG_TAG, "SmartPassword", "GET_PUT_FILE onClick() - strFilePath:" + strFilePath);

					Uri uri = Uri.fromFile(filePath);
					Logger.logInfo(LOG_TAG, "SmartPassword", "GET_PUT_FILE onClick() - uri:" + uri);

					performFilePut(uri, fileName);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// Closes the screen without writing anything.
			case R.id.linearLinkClose:	
				finish();
				break;
			default :
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onCreate");
		super.onCreate(savedInstanceState);

		// Must run before setContentView; Android rejects window feature requests once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.put_file);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		putFileLayout = findViewById(R.id.linearLinkPutFile);
		closeLayout = findViewById(R.id.linearLinkClose);
		
		putFileLayout.setOnClickListener(this);
		closeLayout.setOnClickListener(this);
		
		fileNameText = findViewById(R.id.PutFileName);
		messageText = findViewById(R.id.PutFileMsg);
		
		Intent intent = getIntent();
		// Reads the name under the extra key "INTENT_FILNE_NAME". If that extra is missing, the
		// label reads "File : null".
		fileName = intent.getStringExtra("INTENT_FILNE_NAME");
		
		fileNameText.setText("File : " + fileName);
	}

	@Override
	protected void onDestroy() {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onResume()");
		super.onResume();
	}

	@Override
	protected void onStart() {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onStart()");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logger.logInfo(LOG_TAG, "SmartPassword", "onStop()");
		super.onStop();
	}

	/**
	 * Back simply finishes the activity, the same as the close row.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
