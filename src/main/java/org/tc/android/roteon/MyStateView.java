/*
 * A custom LinearLayout row that shows the user's own status icon, name with id, and nickname.
 * Inflation calls the two-argument constructor and then onFinishInflate, which looks up the three
 * child views. bindView fills them from an Owner, so it works only after inflation has finished.
 */
package org.tc.android.roteon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.tc.android.roteon.entity.Owner;

public class MyStateView extends LinearLayout {

	private ImageView statusIcon;
	private TextView txtBuddyName;
	private Button txtBuddyNickName;
	Context tmp;
	
	//xml 레이아웃의 속성을 이 생성자에서 받아온다. (이를 파라미터로 명시 할 필요 없음)
	public MyStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tmp = context;
		Log.d("11onFinishInflate()","11onFinishInflate()");

	}
	
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		Log.d("onFinishInflate()","onFinishInflate()");
		// These ids must exist among this layout's inflated children; otherwise the fields stay
		// null and bindView fails.
		this.statusIcon = (ImageView) this.findViewById(R.id.statusIcon);
		this.txtBuddyName = (TextView) this.findViewById(R.id.txtBuddyName);
		this.txtBuddyNickName = (Button) this.findViewById(R.id.txtBuddyNickName);
	}

	public void bindView(Owner buddy) {
		String status = buddy.getState();
		String buddyName = buddy.getRealName();
		String buddyId = buddy.getId();
		String buddyNickName = buddy.getNickName();

		// Codes O, A or M, B or P, and F or X map to online, away, busy and offline. Any other
		// code leaves the current icon unchanged, and status must not be null because equals is
		// called on it.
		if (status.equals("O"))
			statusIcon.setImageResource(R.drawable.online);
		else if (status.equals("A"))
			statusIcon.setImageResource(R.drawable.away);
		else if (status.equals("B"))
			statusIcon.setImageResource(R.drawable.busy);
		else if (status.equals("P"))
			statusIcon.setImageResource(R.drawable.busy);
		else if (status.equals("M"))
			statusIcon.setImageResource(R.drawable.away);
		else if (status.equals("F"))
			statusIcon.setImageResource(R.drawable.offline);
		else if (status.equals("X"))
			statusIcon.setImageResource(R.drawable.offline);

		txtBuddyName.setText(buddyName+"("+buddyId+")");
		txtBuddyNickName.setText(buddyNickName);
			
	}
}
