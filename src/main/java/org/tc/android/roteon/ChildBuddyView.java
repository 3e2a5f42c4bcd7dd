/*
 * Shows one friend as a list row with a status icon, a "name(id)" line and a nickname line.
 * onFinishInflate looks up the three child views by id once the layout's children exist, and
 * bindView then fills them from a Friend. bindView uses those views without null checks, so the
 * inflated layout has to contain all three ids. The getters and setters expose or replace the
 * child views that bindView writes to.
 */
package org.tc.android.roteon;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.tc.android.roteon.entity.Friend;

public class ChildBuddyView extends LinearLayout {

	private ImageView statusIcon;
	Context tmp;
	private TextView txtBuddyName;
	private TextView txtBuddyNickName;
	public ChildBuddyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tmp = context;
		Log.d("11onFinishInflate()", "11onFinishInflate()");
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.d("onFinishInflate()", "onFinishInflate()");
		// Children declared in XML are attached only after the constructor returns, so these
		// lookups have to run here rather than in the constructor.
		statusIcon = (ImageView) findViewById(R.id.statusIcon);
		txtBuddyName = (TextView) findViewById(R.id.txtBuddyName);
		txtBuddyNickName = (TextView) findViewById(R.id.txtBuddyNickName);
	}
	


	public ImageView getStatusIcon() {
		return statusIcon;
	}


	public void setStatusIcon(ImageView statusIcon) {
		this.statusIcon = statusIcon;
	}


	public TextView getTxtBuddyName() {
		return txtBuddyName;
	}


	public void setTxtBuddyName(TextView txtBuddyName) {
		this.txtBuddyName = txtBuddyName;
	}


	public TextView getTxtBuddyNickName() {
		return txtBuddyNickName;
	}


	public void setTxtBuddyNickName(TextView txtBuddyNickName) {
		this.txtBuddyNickName = txtBuddyNickName;
	}


	public void bindView(Friend buddy) {
		// The state and FABR strings are compared with equals on the returned value, so a null
		// state or FABR throws a NullPointerException here.
		String status=buddy.getState();
		String buddyName = buddy.getRealName();
		String buddyId = buddy.getId();
		String buddyNickName = buddy.getNickName();
		// A FABR of "1011" switches to the blocked icon set, which has images only for "O" and
		// "F". Any other state leaves the icon as it was, which on a recycled row is the previous
		// friend's icon.
		if(buddy.getFABR().equals("1011")){//blocked
			 if(status.equals("O"))
		      {
		        statusIcon.setImageResource(R.drawable.blockonline);
		      }
			 else if(status.equals("F"))
		      {
		          statusIcon.setImageResource(R.drawable.blockoffline);
		      }
		}
		else{
	    	// Several codes share an image: "P" uses busy, "M" uses away and "X" uses offline. Any
	    	// code not listed leaves the icon unchanged.
	    	if(status.equals("O"))
	        {
	            statusIcon.setImageResource(R.drawable.online);
	        }else if(status.equals("A"))
	        {
	            statusIcon.setImageResource(R.drawable.away);
	        }else if(status.equals("B"))
	        {
	            statusIcon.setImageResource(R.drawable.busy);
	        }else if(status.equals("P"))
	        {
	            statusIcon.setImageResource(R.drawable.busy);
	        }else if(status.equals("M"))
	        {
	            statusIcon.setImageResource(R.drawable.away);
	        }else if(status.equals("F"))
	        {
	            statusIcon.setImageResource(R.drawable.offline); 
	        }else if(status.equals("X"))
	        {
	            statusIcon.setImageResource(R.drawable.offline);                  
	        }
		}
		// For example, a friend with real name "Kim" and id "kim01" shows as "Kim(kim01)".
		txtBuddyName.setText(buddyName + "(" + buddyId + ")");
    	txtBuddyNickName.setText(buddyNickName);
		txtBuddyName.setTextColor(Color.BLACK);
		txtBuddyNickName.setTextColor(Color.BLACK);
		
	}

}
