/*
 * Binds DrawerItem rows to inflated item_row views and sends every row tap to
 * MainActivity.onDrawerItemClick with the tapped view. The click listener is set once per created
 * view, while the tag is set on each bind. A recycled row therefore carries the method name of the
 * item it currently shows.
 */
package com.solrivo.android.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.activity.MainActivity;
import com.solrivo.android.main.model.DrawerItem;

import java.util.List;

/**
 * The navigation drawer's rows; each row carries its handler's name as its tag.
 */
public final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.RowHolder> {
	private final MainActivity activity;
	private final List<Object> rows;

	public ItemAdapter(MainActivity activity, List<Object> rows) {
		this.activity = activity;
		this.rows = rows;
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View row = LayoutInflater.from(activity).inflate(R.layout.item_row, parent, false);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Passes the row view itself, so the receiver can read the handler name from its
				// tag.
				activity.onDrawerItemClick(view);
			}
		});
		return new RowHolder(row);
	}

	@Override
	public void onBindViewHolder(RowHolder holder, int position) {
		// Rows are held as plain objects and cast here, so every element of the list must be a
		// DrawerItem or binding throws ClassCastException.
		DrawerItem item = (DrawerItem) rows.get(position);
		((ImageView) holder.itemView.findViewById(R.id.icon)).setImageResource(item.icon);
		((TextView) holder.itemView.findViewById(R.id.description)).setText(item.title);
		holder.itemView.setTag(item.methodName);
	}

	@Override
	public int getItemCount() {
		return rows.size();
	}

	static final class RowHolder extends RecyclerView.ViewHolder {
		RowHolder(View row) {
			super(row);
		}
	}
}
