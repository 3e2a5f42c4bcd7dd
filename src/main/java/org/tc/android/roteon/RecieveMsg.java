/*
 * A read-only dialog for one received note: it shows the sender id with the date and the note
 * text. Its reply button opens a PostMsg built from the same MSGData and hides this dialog.
 */
package org.tc.android.roteon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.tc.android.roteon.service.MSGData;

public class RecieveMsg extends AlertDialog
{
	private Context mContext;
	private EditText fromText;
	private EditText recieveText;
	private MSGData msg;
	
	public RecieveMsg(Context context, MSGData msg)
	{
		super(context);
		
		mContext = context;
		
		this.msg = msg;
		
		final View dialogview = LayoutInflater.from(mContext).inflate
		    (R.layout.receivepost,null);
		
		fromText = (EditText)dialogview.findViewById(R.id.fromedit);
		// The sender field shows the id followed by the note's date in parentheses.
		fromText.setText(msg.getID()+"("+msg.getDate()+")");
		

		recieveText = (EditText)dialogview.findViewById(R.id.receivemsgEdit);
		recieveText.setText(msg.getMSG());
		
		setView(dialogview);
        setTitle("쪽지읽기");

        // The reply reuses this MSGData, so the reply text overwrites the received text in that
        // object.
        setButton(BUTTON_POSITIVE, "답장", new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
        	{
        		PostMsg postMSG = new PostMsg(mContext, msg);
        		postMSG.show();
        		// Runs after the reply dialog is shown; this dialog is hidden rather than
        		// dismissed.
        		RecieveMsg.this.hide();
        	}
        }
        );
        
	}
}
