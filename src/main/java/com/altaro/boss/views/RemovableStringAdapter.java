/*
 * Backs a filterable list of strings whose rows each carry a remove icon. The filter swaps the
 * shown list for up to limit case-insensitive prefix matches taken from the caller's list.
 * Removing a row drops the string from the shown list and, when the two lists differ, from the
 * caller's list too. It then tells the listener and refreshes.
 */
package com.altaro.boss.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.altaro.boss.R;

import java.util.ArrayList;

public class RemovableStringAdapter extends BaseAdapter implements Filterable {
	private OnItemRemovedListener itemRemovedListener;
	private final Object lock = new Object();
	private ArrayList<String> items;
	/**
	 * The caller's list, which every filter matches against; items is this list or the last matches.
	 */
	private final ArrayList<String> allItems;
	private PrefixFilter filter;
	/**
	 * Caps the number of filter matches; zero or less means no cap.
	 */
	private int limit = 5;
	private Context context;

	/**
	 * The given list is kept rather than copied, so removals and clear change the caller's list
	 * too. A null list becomes a new empty one.
	 */
	public RemovableStringAdapter(Context context, ArrayList<String> items, int max_item) {
		this.context = context;
		this.items = items == null ? new ArrayList<String>() : items;
		this.allItems = this.items;
		this.limit = max_item;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new PrefixFilter();
		}
		return filter;
	}
	
	/**
	 * Lower-cases both sides and tests startsWith, so an empty prefix matches every item. The loop
	 * stops once the matches reach limit: with limit 5 it breaks on the fifth match, and with
	 * limit 0 it never stops early. A null argument throws.
	 */
	public ArrayList<String> matchPrefix(String str) {
		String text = str.toString().toLowerCase();
		int count = allItems.size();
		ArrayList<String> array = new ArrayList<String>(count);
		String item;
		for (int i = 0; i < count; i++) {
			item = allItems.get(i);
			if (item.toLowerCase().startsWith(text)) {
				array.add(item);
			}
			if (limit > 0 && array.size() > limit - 1) {
				break;
			}
		}
		return array;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		TextView text;
		ImageView icon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.simple_list_item_1, null);
			holder.text = (TextView)convertView.findViewById(R.id.simple_item_0);
			holder.icon = (ImageView)convertView.findViewById(R.id.simple_item_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.text.setText(items.get(position));
		// A new listener is set on every bind, so position is the row this view shows now, not the
		// row it was first inflated for.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String removedItem = items.remove(position);
				// Matches are a copy, so the item also leaves the caller's list.
				if (items != allItems) {
					allItems.remove(removedItem);
				}
				if(itemRemovedListener != null){
					itemRemovedListener.onItemRemoved(removedItem, position);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	public void clear() {
		items.clear();
		allItems.clear();
	}
	
	public interface OnItemRemovedListener{
		public void onItemRemoved(String itemName , int position);
	}
	
	private class PrefixFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (prefix != null) {
				ArrayList<String> matches = matchPrefix(prefix.toString());
				results.values = matches;
				results.count = matches.size();
			}
			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence prefix, FilterResults results) {
			if (results != null && results.values != null) {
				items = (ArrayList<String>) results.values;
			}
			// With no matches the data set is invalidated instead of only signalled as changed.
			if (results != null && results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
