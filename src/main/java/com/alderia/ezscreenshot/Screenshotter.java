/*
 * Captures screen images through a bound screenshot service and, on rooted devices, launches a
 * native helper program whenever the provider reports itself unavailable. init binds the service
 * and stores the context; once the connection arrives, screenshot asks the provider for an image
 * path. auth first probes root with an empty su command. If root works and the provider is
 * unavailable, it copies the program out of the assets, starts it on a background thread and polls
 * ps until it appears. The provider, context and root flag are static and shared by all callers,
 * so init must run before screenshot or auth can do anything.
 */
package com.alderia.ezscreenshot;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.polidea.asl.IScreenshotProvider;
import pl.polidea.asl.ScreenshotService;

public class Screenshotter{
	private static final String _PACKAGE_ = "/data/data/com.obterix.screenshotanddraw/";
	private static final String _FILE_ = "screenshot_ez";
	/**
	 * Null until onServiceConnected delivers the binder; bindService is asynchronous, so
	 * screenshot and auth do nothing useful right after init.
	 */
	private static IScreenshotProvider screenshotProvider = null;
	/**
	 * Set by init and used by auth when copying assets, in place of auth's own argument.
	 */
	static Context mContext;
	/**
	 * Starts true and is cleared by runRootCommand when su output mentions denial or su cannot run
	 * at all.
	 */
	static boolean bRooted = true;
	
	private static ServiceConnection aslServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {}
        public void onServiceConnected(ComponentName name, IBinder binder) {
            screenshotProvider = IScreenshotProvider.Stub.asInterface(binder);
        }
    };
    /**
     * Returns the path the provider reports, or null when the provider has not connected yet,
     * reports itself unavailable, or the remote call fails. The context argument is not used.
     */
    public static final String screenshot(Context c) {
    	String result = null;
    	try {
    		if (screenshotProvider != null && screenshotProvider.isAvailable()) result = screenshotProvider.takeScreenshot(); 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
    }
    public static final void reset(Context c) {
    }
    public static final void init(Context c) {
    	mContext = c;
    	
    	 Intent i = new Intent();
         i.setClass(c, ScreenshotService.class);
         // BIND_AUTO_CREATE starts the service if needed; the provider field stays null until the
         // callback above runs.
         c.bindService(i, aslServiceConnection, Context.BIND_AUTO_CREATE);
        
    }
    
    public static final void uninit(Context c) {
        if (aslServiceConnection != null)
        {
        	try {
        		// unbindService throws IllegalArgumentException when the connection is not bound,
        		// for example if init never ran; that is caught and printed.
        		c.unbindService(aslServiceConnection);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    public static final void auth(Context c)
    {
    	try {
	    	// An empty command only tests whether su works, updating bRooted as a side effect.
	    	runRootCommand("");
	    	if (bRooted) {
	    		// Nothing is launched before the service has connected, or while the provider
	    		// already reports it is available.
	    		if (c != null && bRooted && screenshotProvider != null && !screenshotProvider.isAvailable())
	    		{
	    			CopyAssets(mContext);
	    			Log.d("native", "Copy file!");
		    		// RunAsl runs chmod, kill and the program itself through su on its own thread,
		    		// so this thread can poll for the process meanwhile.
		    		Thread t = new Thread(new RunAsl());
		    		t.start();
    				
    				// poll "ps" until the native program shows up
    				boolean found = false;
    				int max_try = 50;
    				while(! found) {
    					// Pre-decrement allows at most 49 ps runs: on the 50th pass max_try
    					// reaches 0 and the loop ends, which triggers the toast below. A match on
    					// the last poll leaves max_try at 1, so no toast is shown.
    					if (-- max_try <= 0) break;
					    Process p = Runtime.getRuntime().exec("ps");
					    
					    BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
					    String str;
					    while ((str=buf.readLine()) != null) {
					    	if (str.contains(_FILE_)) {
					    		Log.d("native", str);

					    		found = true;
					    		break;
					    	}
					    } 
					   	buf.close();
					   	p.destroy();
    				}
    				if (max_try == 0)
    				Toast.makeText(c, "Failed to find the native program, reopen this app OR try to connect to PC and run the command!", Toast.LENGTH_LONG).show();
	    		}
	    	} else { //not rooted, show error info.
	    		if (c != null && screenshotProvider != null && !screenshotProvider.isAvailable()){
	    			new AlertDialog.Builder(c)
	    			.setTitle(android.R.string.dialog_alert_title)
	    			.setMessage("Device is not rooted. " +
	    			"You will need to connect device to your PC and run a batch file to grant access. Please visit www.vendor.example for batch file and instructions")
	    			.setPositiveButton(android.R.string.ok, null)
	    			.show();
	    		}
	    	}
		} catch (Exception e)
    	{
				e.printStackTrace();
		}
    }

	/**
	 * Pipes the command and then exit into a su shell, waits for it to end and checks only the
	 * first output line. Returns true whenever su ran without an exception, even if access was
	 * denied; callers read bRooted for the root result.
	 */
	public static boolean runRootCommand(String command){
		Process process = null;
		DataOutputStream os = null;
		boolean ret = false;
		Log.d("native", command);
		try{
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command+"\n");
			os.writeBytes("exit\n");  
			os.flush();
			os.close();
			process.waitFor();
		    BufferedReader buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
		    String str;
		    if ((str=buf.readLine()) != null) {
		    	if (str.contains("denied")) {
		    		Log.d("native", str);	    		
		    		bRooted = false;
		    	}
		    } 
		   	buf.close();
			process.destroy();
			ret = true;
		}
		catch (Exception e){
			bRooted = false;
			Log.d("native", e.toString());
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Copies the asset to the fixed data path only when no file is there yet, so an existing copy
	 * is never replaced. The copy is a single read into a buffer sized by available(); failures
	 * are printed and ignored.
	 */
	private static final void CopyAssets(Context c) {
		  AssetManager assetManager = c.getAssets();
		  
		  InputStream in = null;
		  OutputStream out = null;

		  try {
			  File out_path_file = new File(_PACKAGE_ + _FILE_);
			  if (! out_path_file.exists()) {
				  in = assetManager.open(_FILE_);
			      out = new FileOutputStream(out_path_file);
			      
				  byte[] buffer = new byte[in.available()];
			      in.read(buffer);
			      out.write(buffer);
	
			      in.close();

			      out.flush();
			      out.close();
			  }
		  } catch (Exception e) {
		      e.printStackTrace();
		  } 
	}
	/**
	 * Runs the command directly without su, waits for it and reports true if no exception was
	 * thrown; its output is not read.
	 */
	private static boolean runCommand(String command) {
		/** Run command without root **/
		Process process = null;
		boolean ret = false;
		Log.d("asl-native", command);
		try{
			process = Runtime.getRuntime().exec(command);
			process.waitFor();
			process.destroy();
			ret = true;
		}
		catch (Exception e){

		}
		return ret;
	}
	/***
	 * kill -9 ...
	 * 
	 * @param filter
	 * @throws IOException
	 */
	static void kill9(String filter) throws IOException{
		// get all processes.
		
		ArrayList<String> lst = new ArrayList<String>();
		// Fills lst with ps header lines (any containing pid or PID) plus every line containing
		// the filter; a line matching more than one test is added more than once.
		getAllProcess(lst, filter);
		if (lst == null || lst.size() == 0){
			return;
		}
		// i ends one past the first line that has a PID column, so the kill loop starts after that
		// header. Example: ["USER PID PPID NAME", "root 1234 1 screenshot_ez"] gives pid_index 1
		// and i 1, so only the second line is parsed and pid 1234 is killed. With no header found,
		// i equals the list size and nothing is killed.
		int pid_index = 0;
		int i = 0;
		for (String str : lst){
			i ++;
			pid_index = getPidIndex(str);
			if (pid_index != -1){
				break;
			}
		}
		
		// pid
		for (; i < lst.size() ; i ++){
			String str = lst.get(i);
			int pid = getPid(str, pid_index);
			// getPid returns -1 for lines it cannot parse, which are skipped here.
			if (pid > 0){
				runRootCommand("kill -9 " + pid);
			}
		}
	}
	
	/***
	 * run command "ps", get all process infos.
	 * @param lst
	 * @param filter
	 * @throws IOException
	 */
	static void getAllProcess(List<String> lst, String filter) throws IOException{
	    Process p = Runtime.getRuntime().exec("ps");
	    
	    BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
	    String str;
	    while ((str=buf.readLine()) != null) {
	    	if (str.contains("pid")){
	    		lst.add(str);
	    	}
	    	if (str.contains("PID")){
	    		lst.add(str);
	    	}
	    	if(str.contains(filter))
	    	{
	    		lst.add(str);
	    	}
	    } 
	   	buf.close();
	   	p.destroy();
	}
	/**
	 * get pid from "ps"
	 * @param str
	 * @param pid_index 
	 * @return
	 */
	static int getPid(String str, int pid_index){
		int pid = -1;
		// Splits on runs of whitespace; an index past the end or a non-numeric column is caught,
		// leaving -1.
		String[] arr = str.split("\\s+");
		if (arr == null || arr.length == 0){
			return -1;
		}
		try{
			String pid_str = arr[pid_index];
			pid = Integer.parseInt(pid_str);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		return pid;
	}
	
	static int getPidIndex(String str){
		String[] arr = str.split("\\s+");
		if (arr == null || arr.length == 0){
			return -1;
		}

		// Returns the first column whose token is exactly PID or pid, e.g. 1 for "USER PID PPID";
		// -1 if there is none.
		for (int i = 0 ; i < arr.length ; i ++){
			if ("PID".equals(arr[i]) || "pid".equals(arr[i])){
				return i;
			}
		}

		return -1;
	}
	
    /**
     * Launch sequence for the native program: make the copied file executable, kill running copies
     * so a single instance remains, then start it through su.
     */
    private static class RunAsl implements Runnable {
   		@Override
   		public void run() {
   		runRootCommand("chmod 0755 " + _PACKAGE_ + _FILE_);
   		try {
   			kill9(_FILE_);
		} catch (IOException e) {
			e.printStackTrace();
		}
   		runRootCommand(_PACKAGE_ + _FILE_);
   		Log.d("native", "start service!");
   	}
   }
}
