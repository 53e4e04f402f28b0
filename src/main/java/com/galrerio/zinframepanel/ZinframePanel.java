/*
 * Runs a three-tab touch panel control screen that swaps general, diagnosis and about fragments
 * into one container, starts a background service, and, when no private copy of a bundled asset
 * exists yet, issues root shell commands and saves that copy. Between onResume and onPause the
 * activity keeps the SDK client open and passes itself to it. Messages arriving through
 * handleMessage are reposted to a handler on the creating thread, which sends each known code to
 * the matching fragment. Public methods taking a View start calibration, advanced settings,
 * diagnosis start and cancel, and e-mailing of diagnosis files.
 */
package com.galrerio.zinframepanel;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ZinframePanel extends FragmentActivity implements SDKActivityInterface{
	
	public final static String TAG = "zinFramePanel";
	/**
	 * Intent extra key under which onClickAdvanced passes the device settings serialized into a
	 * byte array.
	 */
	public final static String EXTRA_DEVICE_SETTINGS = "com.galrerio.zinframepanel.deviceSettings";
		
	private TabHost tHost;
	/**
	 * These fields are re-read from the fragment manager by tag on each tab change, in onResume
	 * and in the diagnosis clicks; each stays null until its tab has been shown once.
	 */
	private GeneralFragment generalFragment;
	private DiagnosisFragment diagnosisFragment;
	private AboutFragment aboutFragment;
		
	@TargetApi(12)
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Runs before the startService call, so on a first launch the root commands and the asset
		// copy are issued before the service is requested.
		installService();
		// setPackage limits the action to components of this app, so no other package's service
		// can answer it.
		startService(new Intent("com.galrerio.zinframepanel.ZinframeService").setPackage(getPackageName()));
					
		setContentView(R.layout.activity_main);	
				
		// Setup Tabs //	
		tHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required because this TabHost is found by id rather than provided by a
		// TabActivity; tabs cannot be added before it.
		tHost.setup();
		
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener()		
		{
			@Override
			public void onTabChanged(String tabId) {
				
				FragmentManager fm = getSupportFragmentManager();
				
				diagnosisFragment = (DiagnosisFragment) fm.findFragmentByTag("diagnosis");
				generalFragment = (GeneralFragment) fm.findFragmentByTag("general");
				aboutFragment = (AboutFragment) fm.findFragmentByTag("about");
			
				// All three fragments are detached first, then only the chosen one is added or
				// re-attached, in a single commit; detaching keeps the instances in the manager,
				// so returning to a tab reuses its fragment instead of creating a new one.
				FragmentTransaction ft = fm.beginTransaction();
				
				if(diagnosisFragment != null){
					ft.detach(diagnosisFragment);
				}
				if(generalFragment != null){
					ft.detach(generalFragment);
				}
				if(aboutFragment != null){
					ft.detach(aboutFragment);
				}
							
				if(tabId.equalsIgnoreCase("general")){
					if(generalFragment == null){
						// On the first visit to a tab, the fragment is created and tagged with the
						// tab id, and that tag is how every later lookup finds it.
						ft.add(R.id.realtabcontent, generalFragment = new GeneralFragment(), "general");
					}
					else{
						ft.attach(generalFragment);
					}
				}
				else if(tabId.equalsIgnoreCase("diagnosis")){
					if(diagnosisFragment == null){
						ft.add(R.id.realtabcontent, diagnosisFragment = new DiagnosisFragment(), "diagnosis");
					}
					else{
						ft.attach(diagnosisFragment);
					}
				}
				else if(tabId.equalsIgnoreCase("about")){
					if(aboutFragment == null){
						ft.add(R.id.realtabcontent, aboutFragment = new AboutFragment(), "about");
					}
					else{
						ft.attach(aboutFragment);
					}
				}
								
				ft.commit();				
			}
			
		};
		
		// The listener is set before any tab exists, so the selection of the first tab when it is
		// added already creates the general fragment.
		tHost.setOnTabChangedListener(tabChangeListener);
		
		TabHost.TabSpec tSpecGeneral = tHost.newTabSpec("general"); 
		tSpecGeneral.setIndicator( getResources().getText(R.string.general) ); 
		
		// The fragments are placed in R.id.realtabcontent, not in the tab content given here.
		tSpecGeneral.setContent(new DummyTabContent(getBaseContext())); 
		tHost.addTab(tSpecGeneral); 
		
		TabHost.TabSpec tSpecDiagnosis = tHost.newTabSpec("diagnosis"); 
		tSpecDiagnosis.setIndicator( getResources().getText(R.string.Diagnose) );
		
		tSpecDiagnosis.setContent(new DummyTabContent(getBaseContext())); 
		tHost.addTab(tSpecDiagnosis); 
		
		TabHost.TabSpec tSpecAbout = tHost.newTabSpec("about"); 
		tSpecAbout.setIndicator( getResources().getText(R.string.about) );
		
		tSpecAbout.setContent(new DummyTabContent(getBaseContext())); 
		tHost.addTab(tSpecAbout);
		
	    TabWidget tabWidget = tHost.getTabWidget();
	    // Enlarges every tab title to 35 scaled pixels, the default unit of setTextSize(float).
	    for(int i=0;i<tabWidget.getChildCount();i++)
	    {
	        View v = tabWidget.getChildAt(i);
	        TextView tv = (TextView) v.findViewById(android.R.id.title);
	        tv.setTextSize(35);
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		
		generalFragment.onDisconnect();
		
		// clear up resources
		SDKClient.getInstance().Stop();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Re-read by tag so that onPause and the handler use the fragment the manager currently
		// holds.
		generalFragment  = (GeneralFragment)getSupportFragmentManager().findFragmentByTag("general");	
		
		try	{			
										
			// Init here and Stop in onPause bracket the foreground period, and the activity itself
			// is handed to the client. Network setup failures are only logged, and the screen
			// stays open without a connection.
			SDKClient.getInstance().Init(this);		
							
		}		
		catch (UnknownHostException e) {		
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} catch (SocketException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();	
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();		
	}

	/** hide the status bar */
	@TargetApi(11)
	protected void hideStatusBar(){
		// The second call adds its flag to the first's, so both stay set.
		getWindow().getDecorView().setSystemUiVisibility(1); //SYSTEM_UI_FLAG_LOW_PROFILE
		getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | 2); //SYSTEM_UI_FLAG_HIDE_NAVIGATION
	}


	@Override
	public synchronized void handleMessage(Message msg) 
	{
		// Reposting onto m_handler moves fragment updates onto the thread that created the
		// activity, whatever thread the call comes from.
		m_handler.sendMessage(msg);
	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * in memory.
	 */
	static class MyHandler extends Handler {
		WeakReference<ZinframePanel> mActivity;
		
		MyHandler(ZinframePanel activity) {
			mActivity = new WeakReference<ZinframePanel>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{	
			ZinframePanel theActivity = mActivity.get();
			// Every message is dropped while the general fragment is missing, including those
			// meant for the diagnosis or about fragment.
			if(theActivity == null || theActivity.generalFragment == null){
				return;
			}
			
			switch(msg.what)
			{	
				// The cases that read msg.obj cast it to the type that matches msg.what.
				case UI_UPDATE_POINTS:
					if(theActivity.generalFragment != null && theActivity.generalFragment.m_miniView != null){
						theActivity.generalFragment.m_miniView.onUpdatePoints((SDKStructs.CMD_TOUCH_INFO_STRUCT) msg.obj);
					}	
				break;
				
				case UI_DEVICE_SETTING:
					BulkStrucks.DEVICE_SETTINGS settings = (BulkStrucks.DEVICE_SETTINGS)msg.obj;
					if(settings != null){
						theActivity.generalFragment.onDeviceSettings(settings);
					}	
				break;
		
				case UI_DEVICE_STATE_CHANGE:
					BulkStrucks.DEVICE_SIMPLE_INFO data = (BulkStrucks.DEVICE_SIMPLE_INFO)msg.obj;
					if(data != null){
						theActivity.generalFragment.onDeviceStatChange(data);
					}	
				break;
				
				case UI_RUNTIME_INFO:
					BulkStrucks.RUNTIME_INFO rinfo = (BulkStrucks.RUNTIME_INFO)msg.obj;
					if(rinfo != null){
						theActivity.generalFragment.onRuntimeInfo(rinfo);
					}	
				break;
				
				case UI_ERR_INFO:
					// Error codes travel in arg1 and arg2 instead of in obj.
					theActivity.generalFragment.onErrorInfo(msg.arg1, msg.arg2);				
				break;
								
				case UI_SERVICE_DISCONNECT:
					theActivity.generalFragment.onDisconnect();		
					if(theActivity.aboutFragment != null){
						// The about fragment gets null here, while UI_SERVICE_CONNECTED passes it
						// an int array.
						theActivity.aboutFragment.onServiceConnected(null);
					}
				break;
				
				case UI_DIAGNOSE_RESULT:
					if(theActivity.diagnosisFragment != null){
						theActivity.diagnosisFragment.onDiagnoseResult(msg.arg1, msg.arg2);			
					}
				break;
				
				case UI_IMAGE_DATA:
					byte[] data1 = (byte[])msg.obj;
					if(data1 != null && theActivity.generalFragment != null && theActivity.generalFragment.m_miniView != null){
						theActivity.generalFragment.m_miniView.onImageData(data1);
					}					
				break;
				
				case UI_SERVICE_CONNECTED:
					if(theActivity.aboutFragment != null){
						theActivity.aboutFragment.onServiceConnected((int[])msg.obj);
					}
				
				// UI_SERVICE_CONNECTED has no break and falls into this empty default case.
				default:
				break;
			}
		}
	}
	
	/**
	 * Created with the activity on the thread constructing it, so its messages run on that
	 * thread's looper.
	 */
	MyHandler m_handler = new MyHandler(this);
	
	public void startCalibrate(View view)
	{
		// Notify the SDK client that calibration starts
		Message msg = new Message();
		// The SDK client is notified before CalActivity opens.
		msg.what = SDKClient.HANDLER_MSG.START_CALIBRATE;
		SDKClient.getInstance().HandleMsg(msg);
		
		Intent intent = new Intent(this, CalActivity.class);
		startActivity(intent);
	}	
	
	public void onClickAdvanced(View view) 
	{
		
		BulkStrucks.DEVICE_SETTINGS settings = SDKClient.getInstance().GetDeviceSettings();
		
		if(settings != null){			
			
			// Settings are serialized into a fixed 1024-byte buffer, and the whole backing array,
			// unused tail included, becomes the extra. If writeData fails, no settings screen
			// opens; if the client returns no settings, the click does nothing.
			ByteBuffer arrBuf = ByteBuffer.allocate(1024);
			
			try {
				settings.writeData(arrBuf);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
						
			Intent intent = new Intent(ZinframePanel.this, SettingsActivity.class);
			intent.putExtra(EXTRA_DEVICE_SETTINGS, arrBuf.array());						
			startActivity(intent);	
		}		
	}
	
	public void onClickStartDiagnosis(View view)
	{
		diagnosisFragment = (DiagnosisFragment)getSupportFragmentManager().findFragmentByTag("diagnosis");
		if(diagnosisFragment != null){
			diagnosisFragment.onStartDiagnose();			
		}
		
	}
	
	public void onClickCancelDiagnosis(View view)
	{
		diagnosisFragment = (DiagnosisFragment)getSupportFragmentManager().findFragmentByTag("diagnosis");
		if(diagnosisFragment != null){
			diagnosisFragment.onCancelDiagnose();
		}
	}
	
	/** Sends the comment and the device's diagnosis files by e-mail. */
	public void onClickSendMail(View view) 
	{
		try {			
			ApplicationInfo ai = getApplicationInfo();			
			Intent intent = new Intent("android.intent.action.SEND_MULTIPLE"); 
			
			// The general fragment's ID text becomes the mail subject and the base name of two
			// attachments: for an ID of 1234 they are 1234.ZD and 1234.ini, plus zRuntime.log.
			CharSequence pid = generalFragment.m_textID.getText();
			
			String message = "Comment:\n" + diagnosisFragment.m_textComment.getText().toString();  
			if(diagnosisFragment.m_spinnerIM != null){
				message += diagnosisFragment.m_strImInfo+": "+diagnosisFragment.m_textIM.getText()+"\n";
			}				 
						
			message +="\nfrom Android";				
			String[] mailto = {"support@vendor.example"}; 
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto); 
			intent.putExtra(android.content.Intent.EXTRA_TEXT, message);           
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, pid);           
			
			
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			File externalPath = Environment.getExternalStorageDirectory();		
									
			String files[] = {pid+".ZD", pid+".ini", "zRuntime.log"};
			for (int i = 0; i < files.length; i++) {
				// Each file is copied from the app's private files directory to the root of
				// external storage and attached as a file URI; a missing source is skipped and not
				// attached.
				File source = new File(ai.dataDir + "/files/" + files[i]);
				File dest = new File(externalPath + "/" + files[i]);
				if(source.exists()) {
					copyfile(source,dest,true);  	
					
					Uri u = Uri.fromFile(dest);				
					
					uriList.add(u);
				}
			}
				
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
			intent.setType("*/*");			
			// Only a missing handler activity is caught; other exceptions propagate to the caller.
			startActivity(Intent.createChooser(intent, "Choose Email Client"));
			
		} catch (ActivityNotFoundException ex) {
			Log.e("sendmail", ex.getMessage());
		}  
	}

	
	/**
	 * Copies only when the source is an existing, readable regular file; otherwise it returns
	 * without doing anything. Missing parent directories of the target are created, and with
	 * rewrite true an existing target is deleted first.
	 */
	public static void copyfile(File fromFile, File toFile,Boolean rewrite )
	{

	    if(fromFile.exists() && fromFile.isFile() && fromFile.canRead()){

	        if(!toFile.getParentFile().exists()){
	            toFile.getParentFile().mkdirs();
	        }

	        if(toFile.exists() && rewrite){
	            toFile.delete();
	        }

	        // read source and write target
	        try{
	            FileInputStream fosfrom = new FileInputStream(fromFile);
	            FileOutputStream fosto = new FileOutputStream(toFile);

	            byte bt[] = new byte[1024];
	            int c;
	            // read returns -1 at end of stream, which ends the loop; data is written in chunks
	            // of at most 1024 bytes.
	            while((c = fosfrom.read(bt)) > 0){
	                fosto.write(bt,0,c);
	            }

	            fosfrom.close();
	            fosto.close();
	        }
	        catch(Exception ex)
	        {
	            // Copy errors are logged and swallowed, so the caller cannot tell whether the
	            // target was written.
	            Log.e(TAG, ex.getMessage());
	        }

	    }
	}	
	
	/**
	 * The private copy of the bundled asset also serves as a done marker. It is written only after
	 * the root commands have been sent, so if exec or writing to the shell throws, nothing is
	 * saved and the next start tries again.
	 */
	private void installService() {
		
		InputStream is = null;
		
		boolean found = false;
		
		try{
			is = openFileInput("zinFrameServerV5");
			if(is != null){
				found = true;
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
		catch(FileNotFoundException fe){	
			is = null;
		}
				
		if(!found)
		{
			try {				
				
				// Commands go to a root shell one per line: make /system writable, create the
				// input device configuration file with a touch screen device type and mode 644,
				// remount it read-only, then exit.
				Process p = Runtime.getRuntime().exec("su");
				DataOutputStream dos = new DataOutputStream(p.getOutputStream());
				
				dos.writeBytes("mount -o remount,rw /system\n");
				
				// make sure directories exist
				dos.writeBytes("mkdir -p /system/usr/idc/\n");
				
				// touch device style
				dos.writeBytes("touch /system/usr/idc/zaagMT.idc\n");
			
				// touch device style
				dos.writeBytes("echo \"touch.deviceType = touchScreen\" > /system/usr/idc/zaagMT.idc\n");
				
				dos.writeBytes("chmod 644 /system/usr/idc/zaagMT.idc\n");
				
				dos.writeBytes("mount -o remount,ro /system\n");									
				
				dos.writeBytes("exit\n");
				
				dos.flush();
				dos.close();	
				
				is = getAssets().open("zinFrameServerV5");
				if (is != null) {
					OutputStream os = null;				
					try {
						os = openFileOutput("zinFrameServerV5", MODE_PRIVATE);
						if(os != null){
							byte[] buffer = new byte[1024];
						    int length = 0;						    
						    while((length = is.read(buffer))!= -1) {
						        os.write(buffer,0,length);
						    }
						    os.close();
						}
						
					} catch (FileNotFoundException e) {
						Log.e(TAG, e.getMessage());
					}
					
					is.close();
				}		
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());				
			}
		}
	}
}
