/*
 * Builds a vertical white LinearLayout of item_row views inside a focusable PopupWindow sized to
 * its content. addActionItem appends rows in call order, each with a listener that keeps its own
 * ActionItem, and show places the popup below an anchor view. The listener is read at click time,
 * so it can be set before or after rows are added.
 */
package com.solrivo.android.main.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bithy.android.lwpzareenkhan.R;

/**
 * A popup list of actions shown below an anchor; a tap on a row hands its id to the listener.
 */
public final class ActionListPopup {

	public interface ActionListener {
		void onActionSelected(int actionId);
	}

	private final LinearLayout list;
	private final PopupWindow window;
	private ActionListener listener;

	public ActionListPopup(Context context) {
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		// The last argument makes the window focusable, so it takes key input such as back while
		// it is shown.
		window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void addActionItem(final ActionItem item) {
		// Inflated with the list as parent but not attached, so its layout params suit a
		// LinearLayout; addView attaches it later.
		View row = LayoutInflater.from(list.getContext()).inflate(R.layout.item_row, list, false);
		((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.icon);
		((TextView) row.findViewById(R.id.description)).setText(item.title);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Dismissed before the callback, so a listener that opens another popup or screen
				// does not find this one still open.
				window.dismiss();
				// With no listener set, a tap only closes the popup.
				if (listener != null) {
					listener.onActionSelected(item.id);
				}
			}
		});
		list.addView(row);
	}

	public void setOnActionSelectedListener(ActionListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
