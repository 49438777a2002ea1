/*
 * Lets the user pick a document with the system file picker and copies it into the app's backup
 * directory, then reports the outcome on screen. onCreate wires the two buttons. The get-file
 * button calls performFileGet, which launches an ACTION_OPEN_DOCUMENT chooser tagged with
 * fileRequestCode. onActivityResult takes the chosen URI and starts CopyFileToAppDirTask, which
 * runs writeFileContent off the main thread. The task's onPostExecute maps the returned string to
 * a toast and a coloured message: a written path means success, the "PatternNotFound" sentinel
 * means the name did not match, and null means any other failure. The task's progress dialog is
 * created in its constructor, shown in onPreExecute and dismissed in onPostExecute.
 */
package com.tordaro.smartpassword.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.tordaro.smartpassword.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.AppConfig;
import app.util.Logger;

public class GetFileActivity extends Activity implements View.OnClickListener{
	
	SharedPreferences preferences;
	
	LinearLayout getFileButton;
    LinearLayout closeButton;
	
    /**
     * Shows the result of the latest copy; onPostExecute sets both its text and a colour that
     * encodes the outcome.
     */
    TextView messageView;
	
	/**
	 * Matches the picker result in onActivityResult; results carrying any other request code are
	 * ignored.
	 */
	int fileRequestCode = 1111;
    
    /**
     * Reads the DISPLAY_NAME column from the first row the provider returns for uri. Returns null
     * when the query gives a null cursor or zero rows. The try-with-resources closes the cursor on
     * every path.
     */
    private String getFileDisplayName(Uri uri) {
		Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE getFileDisplayName - uri:" + uri);
		
	    String displayName = null;
	    
	    try (Cursor cursor = getContentResolver().query(uri, null,
	            null, null, null, null)) {
	        // cursor.moveToFirst() returns false if the cursor has 0 rows.  Very handy for
	        // "if there's anything to look at, look at it" conditionals.
	        if (cursor != null && cursor.moveToFirst()) {

	            // Note it's called "Display Name".  This is
	            // provider-specific, and might not necessarily be the file name.
	            displayName = cursor.getString(
	                    cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
	            
	            Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE getFileDisplayName - displayName:" + displayName);
	        }
	    } 
	    
	    return displayName;
	}
    
    private void performFileGet(String messageTitle) {
		Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE performFileGet() - messageTitle:" + messageTitle);
		
		try {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			// Only show results that can be "opened", such as
		    // a file (as opposed to a list of contacts or timezones)
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			
			// Requests read access to the returned URI and permission to persist that grant.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			
			intent.setType("application/*");
			intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/*"});
			
			// Make sure an app can handle the request.
			if (intent.resolveActivity(getPackageManager()) != null) {
				// The app picker lets the user choose among all apps that offer this option.
				startActivityForResult(Intent.createChooser(intent, messageTitle), fileRequestCode);
			} else {
				//No app found
				Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE Unable to resolve Intent.ACTION_OPEN_DOCUMENT {}");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Copies the content at uri into the backup directory under its display name and returns the
     * written path. Returns "PatternNotFound" when the name is unknown or lacks "SmartPassword".
     * Returns null when the stream cannot be opened, the directory cannot be created, or the target
     * resolves outside the directory. An IOException propagates to the caller.
     */
    private String writeFileContent(Uri uri) throws IOException {
		Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE writeFileContent - uri:" + uri);
		
    	InputStream in = getContentResolver().openInputStream(uri);
		
		// openInputStream can return null; the method then skips to the final return null, which
		// onPostExecute reports as a generic failure.
		if (in != null) {
			File tempDir = new File(AppConfig.getBackupDir(getApplicationContext()));
			Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE writeFileContent - tempDir:" + tempDir);
			// mkdirs runs only when the directory is absent. If creating it fails, the stream is
			// closed and null is returned.
			if (tempDir.exists() || tempDir.mkdirs()) {
				String fileName = getFileDisplayName(uri);
				Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE writeFileContent - fileName:" + fileName);
				// Only names containing "SmartPassword" are copied. For other names, and when the
				// provider gives no name, the sentinel string is returned, and onPostExecute
				// matches it with equals.
				if(fileName != null && fileName.contains("SmartPassword")) {
					// The target path is built from the backup-directory string plus the
					// provider's name, so the name is checked against the directory below before
					// any write happens.
					String filePathBackup = AppConfig.getBackupDir(getApplicationContext()) + "/" + fileName;
					Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE writeFileContent - filePathBackup:" + filePathBackup);
					// Canonical paths resolve ".." segments and links. For example, a name of
					// "../SmartPassword.bak" resolves to the parent directory, fails the prefix
					// test, and returns null. Appending the separator stops a sibling such as
					// "backupOld/x" from matching a base of "backup".
					String baseDirPath = tempDir.getCanonicalPath();
					String targetPath = new File(filePathBackup).getCanonicalPath();
					if (!targetPath.startsWith(baseDirPath + File.separator)) {
						Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE writeFileContent - target outside backup dir:" + targetPath);
						in.close();
						return null;
					}
					FileOutputStream outStream;
					// Opening the stream truncates any existing backup file that has the same
					// name.
					outStream = new FileOutputStream(filePathBackup);
					byte[] buffer = new byte[1024];
					int bytesRead;
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while ((bytesRead = in.read(buffer)) > 0) {
						outStream.write(buffer, 0, bytesRead);
					}
					outStream.flush();
					outStream.close();
					in.close();
					
					return filePathBackup;
				} else {
					in.close();
					return "PatternNotFound";
				}
				
			} else {
				in.close();
			}
		}
		return null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// The result is handled only for the picker request started by performFileGet.
		if (requestCode == fileRequestCode) {
			if(resultCode == Activity.RESULT_OK) {
				// The result data contains a URI for the file that
				// the user selected.
				if (resultData != null && resultData.getData() != null) {
					Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE onActivityResult() File uri found - resultData.getData() : " + resultData.getData());
					
					// The copy runs on the AsyncTask's background thread, and the single URI
					// becomes element 0 of the params array.
					new CopyFileToAppDirTask().execute(new Uri[]{resultData.getData()});
				} else {
					Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE onActivityResult() File uri not found {}");
				}
			} else {
				Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE onActivityResult() User cancelled file browsing {}");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. The get-file button passes the localised chooser
		// title.
		switch(v.getId()) {
			case R.id.linearLinkGetFile:
				performFileGet(getString(R.string.text_get_file));
				break;
			case R.id.linearLinkClose:
				finish();
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logInfo("GetFileActivity", "SmartPassword", "onCreate");
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.get_file);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // These views exist only after setContentView; both buttons report their clicks to this
        // activity's onClick.
        getFileButton = (LinearLayout) findViewById(R.id.linearLinkGetFile);
        closeButton = (LinearLayout) findViewById(R.id.linearLinkClose);
        getFileButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        
        messageView = (TextView) findViewById(R.id.GetFileMsg);
	}

	@Override
    protected void onDestroy(){
		Logger.logInfo("GetFileActivity", "SmartPassword", "onDestroy()");
		
        super.onDestroy();
    }
	
	@Override
	protected void onPause() {
		Logger.logInfo("GetFileActivity", "SmartPassword", "onPause()");
		
        super.onPause();
    }
	
	@Override
	protected void onResume() {
		Logger.logInfo("GetFileActivity", "SmartPassword", "onResume()");
		
        super.onResume();
    }
	
	@Override
	protected void onStart() {
		Logger.logInfo("GetFileActivity", "SmartPassword", "onStart()");
		
        super.onStart();
    }
	
	@Override
	protected void onStop() {
		Logger.logInfo("GetFileActivity", "SmartPassword", "onStop()");
		
        super.onStop();
    }
	
	/**
	 * Finishes the activity directly instead of using the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Raw AsyncTask: the params are expected to be a Uri[] and the result is a String or null.
	 */
	private class CopyFileToAppDirTask extends AsyncTask {
		
		private ProgressDialog progressDialog;
		
		@Override
		protected Object doInBackground(Object[] objUri) {
			//This does not use multiple parameters
			Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE CopyFileToAppDirTask doInBackground()");
			String backupfilePath = null;
			// The cast only holds because onActivityResult calls execute with a Uri[].
			Uri[] uriArr = (Uri[]) objUri;
			try {
				backupfilePath = writeFileContent(uriArr[0]);
			} catch (IOException e) {
				Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE Failed to copy file {}" + e.getMessage());
			}
			return backupfilePath;
		}
		
		@Override
		protected void onPostExecute(Object objResult) {
			String backupfilePath = (String) objResult;
			Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE CopyFileToAppDirTask onPostExecute() - backupFilePath:" + backupfilePath);
			
			// The dialog is dismissed first, whatever the outcome.
			progressDialog.dismiss();
			if(backupfilePath != null) {
				// The sentinel is matched with equals against the literal from writeFileContent. A
				// name mismatch shows orange, a written path shows blue, and null shows red.
				if(backupfilePath.equals("PatternNotFound")) {
					Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE onPostExecute() 1 - backupFilePath:" + backupfilePath);
					Toast.makeText(getApplicationContext(), getString(R.string.text_data_get_file_fail_full), Toast.LENGTH_LONG).show();
					messageView.setText(getString(R.string.text_data_get_file_fail_full));
					messageView.setTextColor(0xFFFF9900);
				} else {
					Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE onPostExecute() 2 - backupFilePath:" + backupfilePath);
					Toast.makeText(getApplicationContext(), getString(R.string.text_data_get_file_success), Toast.LENGTH_LONG).show();
					messageView.setText(getString(R.string.text_data_get_file_success));
					messageView.setTextColor(Color.BLUE);
				}
			} else {
				Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE onPostExecute() 3 - backupFilePath:" + backupfilePath);
				Toast.makeText(getApplicationContext(), getString(R.string.text_data_get_file_fail), Toast.LENGTH_LONG).show();
				messageView.setText(getString(R.string.text_data_get_file_fail));
				messageView.setTextColor(Color.RED);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE CopyFileToAppDirTask onPreExecute()");
			
			// The dialog already exists here because the constructor, which runs before execute,
			// created it.
			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
		}
		
		private CopyFileToAppDirTask() {
			Logger.logInfo("GetFileActivity", "SmartPassword", "GET_PUT_FILE CopyFileToAppDirTask CopyFileToAppDirTask()");
			
			// The dialog is bound to the outer activity, because a dialog needs an activity
			// context.
			progressDialog = new ProgressDialog(GetFileActivity.this);
		}
	}
}
