/*
 * Shows the received notes held by the MSGList singleton as a list and keeps that list in step
 * with a remote service. onCreate registers an IRemoteMSGCallback stub with the service interface
 * that RoteOnApp provides, and onDestroy unregisters that same stub. When the service reports a
 * change, the stub moves the refresh onto the UI thread and redraws the adapter; when it reports a
 * kill, the activity finishes. Tapping a row opens a RecieveMsg dialog for that note, and the
 * options menu deletes either the selected note or all notes.
 */
package org.tc.android.roteon;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.tc.android.roteon.entity.MSGList;
import org.tc.android.roteon.service.IRemoteMSGCallback;
import org.tc.android.roteon.service.MSGData;

public class MSGListActivity extends ListActivity {

	private Handler handler = new Handler();

	public static String MSG="MSG";
	private IRemoteMSGCallback msgCallback;
	private EfficientAdapter msgAdapter;
	private MSGList msgList;
	private RoteOnApp app;
	
	/**
	 * Menu item ids used both in onCreateOptionsMenu and in the switch of onOptionsItemSelected,
	 * so the two values must stay distinct.
	 */
	private final int deleteMSG = 2;
	private final int deleteAllMSG = 3;
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.e(getClass().getSimpleName(), "MSGPosition : "+position);
		
		// The list position is used directly as the index into msgList, which matches getItemId
		// returning the position.
		MSGData msg = msgList.get(position);
		RecieveMsg recieve = new RecieveMsg(MSGListActivity.this, msg);
		recieve.show();
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Log.e(getClass().getSimpleName(), "onCreate");

        app = RoteOnApp.getApplication(this);
        app.getMsgList();
        msgList = MSGList.getInstance();

        app = RoteOnApp.getApplication(this);
        msgCallback = app.getMsgCallback();
        
        // This only shows a notice; the adapter is still attached below, so notes that arrive
        // later are still shown.
        if(msgList.size() == 0)
        {
        	Toast.makeText(this, "받은 쪽지가 없습니다.", Toast.LENGTH_LONG).show();
        }
        
        // This stub replaces the callback fetched just above. It is the object registered with the
        // service, and the same object must be passed to unregisterMSGCallback in onDestroy.
        msgCallback = new IRemoteMSGCallback.Stub() {
           		
           		@Override
           		public void MSGListDataChanged() throws RemoteException {
           			mainProcessing();
           		}
           		
           		@Override
           		public void fromKill() throws RemoteException {
           			fromNotificationServerKill();
           		}
           	};
        try {
			app.getNSInterface().registerMSGCallback(msgCallback);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}

        msgAdapter = new EfficientAdapter(this);
        setListAdapter(msgAdapter);
        
        // Paired with the false in onPause; onResume sets it back to true.
        app.setForgroundMSGActivity(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem itemAdd = menu.add(0, deleteMSG, 0, "쪽지 삭제");
		itemAdd.setIcon(R.drawable.small_msg);
		
		MenuItem itemAddAll = menu.add(0, deleteAllMSG, 0, "쪽지 전체삭제");
		itemAddAll.setIcon(R.drawable.small_msg);

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		boolean result = false;

		switch (item.getItemId()) {
		
		case deleteMSG:
			app.getMsgList();
			MSGList list = MSGList.getInstance();
			// getSelectedItemPosition is -1 when no row holds selection focus, for example after a
			// touch tap; in that case nothing is removed and false is returned.
			int index = getSelectedItemPosition(); 
			if(index < 0)
			{
				result = false;
			}
			else
			{
				list.remove(index);
				MSGListDataChanged();
				result = true;
			}
			break;

		case deleteAllMSG:
			app.getMsgList();
			MSGList list2 = MSGList.getInstance();
			list2.clear();
			MSGListDataChanged();
			result = true;
			break;
		}
		return result;
	}
	
	private void mainProcessing() {
		// The worker thread only posts doUpdateGUI to handler, which was created along with the
		// activity, so the post runs on the main thread.
		Thread thread = new Thread(null, doBackgroundThreadProcessing, "Background");
		thread.start();
	}
	
	private Runnable doBackgroundThreadProcessing = new Runnable() {
		@Override
	    public void run() {
	        backgroundThreadProcessing();
	    }
	};
	
	private void backgroundThreadProcessing() {
        handler.post(doUpdateGUI);
	}
	
    private Runnable doUpdateGUI = new Runnable() {
        public void run() {
            MSGListDataChanged();
        }
    };
    
	/**
	 * Public, so the menu handlers and doUpdateGUI share one refresh path. runOnUiThread runs the
	 * body at once when already on the UI thread and queues it otherwise.
	 */
	public void MSGListDataChanged() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				msgAdapter.notifyDataSetChanged();
				msgAdapter.notifyDataSetInvalidated();
			}
		});
	}
	
	/**
	 * Reads msgList live on every call rather than keeping a copy, so any change to the list must
	 * be followed by a notify through MSGListDataChanged.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap mICon1;

		public EfficientAdapter(Activity activity) {
			mInflater = activity.getLayoutInflater();
		}
		
		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildBuddyView buddyView = null;
	        // Recycled rows are reused as they are; both casts assume the root of
	        // R.layout.buddy_view is a ChildBuddyView.
	        if (convertView != null) {
	        	buddyView = (ChildBuddyView) convertView;
	        }else
	        {
	        	buddyView = (ChildBuddyView) mInflater.inflate(R.layout.buddy_view, parent, false);
	        }
	        String tmpString="";

			// Example: real name Kim and id kim01 give the heading "Kim(kim01) 님의 쪽지", and the
			// date goes into the second text view.
			tmpString = msgList.get(position).getRealName() + "(" + msgList.get(position).getID() + ")" + " 님의 쪽지";
			buddyView.getTxtBuddyName().setText(tmpString);
	        buddyView.getTxtBuddyNickName().setText(msgList.get(position).getDate());
	        buddyView.getStatusIcon().setImageResource(R.drawable.msg);
	        
            return buddyView;
	
		}
		
	}
	static class ViewHolder {
	    TextView text;
	    ImageView icon;
	}

	public void fromNotificationServerKill() {
		finish();
	}
	
	@Override
	protected void onPause() {
		Log.e(getClass().getSimpleName(), "onPause");

		app.setForgroundMSGActivity(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		app.setForgroundMSGActivity(true);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregisters the stub from onCreate so the service stops calling into a destroyed
			// activity.
			app.getNSInterface().unregisterMSGCallback(msgCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
}
