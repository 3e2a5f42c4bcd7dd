/*
 * Drives the login screen. It restores the last ID, mail domain, password and on/off choice from
 * the activity's private preferences. On a button press it builds the account string, saves the
 * fields, and asks the login service (through RoteOnApp) to connect to a server on port 5004 and
 * confirm it. The service answers through a callback that is registered in onCreate and
 * unregistered in onDestroy. On success the callback sends the chosen presence state, starts the
 * service thread and opens GroupActivity; on error it shows a toast and clears the login flag.
 */
package org.tc.android.roteon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.tc.android.roteon.entity.Owner;
import org.tc.android.roteon.service.IRemoteLoginCallback;

public class RoteOn extends Activity {
	private EditText idEdit;
	private CheckBox on_off; 
	private Button loginButton;
	private AutoCompleteTextView eMailAutoTextView;
	
	private EditText passWordEdit;
	private ImageView logoView;
	private ProgressDialog progressDialog;
	/**
	 * Dialog ids handled by onCreateDialog; any other id yields null.
	 */
	private static final int DIALOG_LOGIN_WAIT =0;
	private static final int DIALOG_LOGIN_FAIL =1;
	private RoteOnApp app;

	private IRemoteLoginCallback callback;
	
	/**
	 * Separator joining the ID field and the domain field into one account string.
	 */
	private String AS = "@";
	
	/**
	 * Presence code sent on login success: "X" when the checkbox is ticked at button press,
	 * otherwise "O" (also the value before any press).
	 */
	private String ownerState = "O";
	
    public static final String PREFERENCE_FILENAME="AppPrefs";
    /**
     * Keys into getPreferences(MODE_PRIVATE). This activity reads strPrefServer but never writes
     * it, so the default address in onClick applies unless another writer stores one.
     */
    public static String strPrefID   ="ID";
    public static String strPrefEmail="EMAIL";
    public static String strPrefPass ="PASS";
    public static String strPrefOnOFF="ONOFF";
    public static String strPrefServer="SERVER";
    
    /**
     * Suggestions offered by the domain field through the ArrayAdapter set in onCreate.
     */
    private static final String[] sampleACTV = { "empas.com", "lycos.co.kr", "netsgo.com", "cyworld.com", "empal.com",
			"hanmail.com", "naver.com", "yahoo.co.kr", "paran.com", "hotmail.com", "dreamwiz.com", "nate.com" };
	 
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
        logoView = (ImageView) findViewById(R.id.roteon_main);
        idEdit = (EditText)findViewById(R.id.id);
        eMailAutoTextView = (AutoCompleteTextView)findViewById(R.id.autocomplete);
        passWordEdit = (EditText)findViewById(R.id.password);
        loginButton = (Button)findViewById(R.id.loginbutton);
        on_off = (CheckBox)findViewById(R.id.check_on_off);
        
        ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,sampleACTV);
        eMailAutoTextView.setAdapter(arrAdapter);
        
        app = RoteOnApp.getApplication(this);
        callback = app.getIRemoteLoginCallback();
       
        // On first launch every key is missing, so the fields start empty and the checkbox
        // unchecked.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        idEdit.setText(settings.getString(strPrefID, ""));
        eMailAutoTextView.setText(settings.getString(strPrefEmail, ""));
        passWordEdit.setText(settings.getString(strPrefPass, ""));
        on_off.setChecked(settings.getBoolean(strPrefOnOFF,false)); 
        
        
        // This Stub replaces the value fetched from the application just above, and it is the
        // object both registered and later unregistered.
        callback = new IRemoteLoginCallback.Stub() {
			// Always reports false to the service.
			public boolean isLogin() throws RemoteException {
				return false;
			}
			public void logInSucess()  throws RemoteException {
				Log.e("RoteOn","loginSucess");
				app.setLogin(true);
				// Each remote call has its own try block, so a failed setState still lets
				// startThread run and the screen change go ahead.
				try {
					app.getNSInterface().setState(ownerState);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
					try {
						app.getNSInterface().startThread();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(RoteOn.this,GroupActivity.class);
					startActivity(intent);					
					// Finishing removes the login screen, so Back from GroupActivity does not
					// return here.
					finish();
			}
			public void logInError() throws RemoteException {
				// Delegates to loginError, which moves the toast onto the UI thread with
				// runOnUiThread.
				loginError();
			} 
		};
		// Needs getLoginInterface to be non-null, which only holds once the login service binding
		// has connected.
		try {
			app.getLoginInterface().registerCallback(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}  
        
        loginButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {  
					// 온체크 되어 있을떄 
					if(on_off.isChecked()){
			              ownerState = "X";
					}else{
			              ownerState = "O";
					}
				app.getOwner();
				Owner owner = Owner.getInstance();
				owner.setId(idEdit.getText().toString().trim()+AS+eMailAutoTextView.getText().toString().trim());
				owner.setPw(passWordEdit.getText().toString().trim());
				
				SharedPreferences settings = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = settings.edit();
				// Stored untrimmed, exactly as typed, so the next launch restores the fields
				// unchanged.
				String  strPrefName = idEdit.getText().toString();
				String strPrefEMail = eMailAutoTextView.getText().toString();
				String strPrefPASS  = passWordEdit.getText().toString();
				boolean onoff = on_off.isChecked();
						
				prefEditor.putString(strPrefID, strPrefName);
				prefEditor.putString(strPrefEmail,strPrefEMail);
				prefEditor.putString(strPrefPass, strPrefPASS );
				prefEditor.putBoolean(strPrefOnOFF, onoff );
				
				// commit writes synchronously before the remote calls below.
				prefEditor.commit();
				//DS 서버연결
				
				// IP, port , ID
				// 시작
				try {
					// Server address comes from the SERVER key, or the fixed default when absent;
					// port is always 5004.
					app.getLoginInterface().startDsServer(settings.getString(strPrefServer, "203.226.253.91"), 5004, idEdit.getText().toString().trim()+AS+eMailAutoTextView.getText().toString());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// 연결
				try {
					// Separate try block, so a failure in startDsServer does not stop this call.
					app.getLoginInterface().confirmNsServer();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// Starts the background service only on the first press per process; later presses
				// are no-ops.
				app.startLoteOnServiceIfNeed();
					
			}
		});
        
	}
    
    @Override
    protected void onDestroy() {
    	try {
			// Removes the same Stub instance registered in onCreate.
			app.getLoginInterface().unregisterCallback(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	super.onDestroy();
    }
    
    public void loginError(){
    	runOnUiThread(new Runnable() {
                public void run() {
				Toast.makeText(RoteOn.this,"ID나 PASS 다시 보세요", Toast.LENGTH_SHORT).show();
				Log.e("RoteOn","LoginError");
				// Runs on the UI thread, after the toast is queued.
				app.setLogin(false);
			}
		});
    }
    
    @Override 
    protected Dialog onCreateDialog(int id)
    {
     switch (id)
       {
     case DIALOG_LOGIN_WAIT:
             progressDialog = new ProgressDialog(this);
             progressDialog.setMessage("로그인 하는 중입니다...");
             progressDialog.setIndeterminate(true); 
             // The wait dialog cannot be dismissed by the user; the failure alert below can.
             progressDialog.setCancelable(false);
             return progressDialog;
     case DIALOG_LOGIN_FAIL:
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
             builder.setIcon(R.drawable.alert_dialog_icon);
             builder.setCancelable(true); // Dialog 작업 중 Dialog 를 취소할수 있게함
             builder.setTitle("로그인 실패"); 
             builder.setMessage("로그인에 실패하였습니다.");
             return builder.create();
       }
       return null;
    }
}
