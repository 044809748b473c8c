/*
 * Shows sound items as rows with title and formatted length, and narrows the list by a
 * case-insensitive title match. The filter snapshots the full list when first requested. On each
 * result it clears the adapter and refills it from that snapshot or a subset of it.
 */
package ui.songlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import app.alarm2.SoundItem;

import com.garmerel.neonalarm.R;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends ArrayAdapter<SoundItem> {

	private ArrayList<SoundItem> songs;
	private Filter filter;

	public SongListAdapter(Context context, ArrayList<SoundItem> songs) {
		// Resource id 0 is unused because getView inflates its own row layout; the adapter keeps
		// working on the passed list itself.
		super(context, 0, songs);
		this.songs = songs;

	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new SongFilter(songs);
		}
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SoundItem song = getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.song_list_item, parent, false);
		}
		// Lookup view for data population
		TextView tvName = (TextView) convertView.findViewById(R.id.song_list_tittle);
		TextView tvLength = (TextView) convertView.findViewById(R.id.song_list_length);
		// Populate the data into the template view using the data object
		tvName.setText(song.getTitle());
		tvLength.setText(song.formatDuration());

		return convertView;

	}

	private class SongFilter extends Filter {

		private ArrayList<SoundItem> items;

		public SongFilter(List<SoundItem> songs) {
			// Copied because clear() in publishResults empties the adapter's backing list, which
			// is this same list; the copy keeps every song for later queries.
			items = new ArrayList<>();
			synchronized (this) {
				items.addAll(songs);
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String filterString = constraint == null ? null : constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			// A null or empty query returns the full snapshot; otherwise, e.g. "rain" keeps any
			// title containing "Rain".
			if ((filterString != null && filterString.length() != 0)) {
				ArrayList<SoundItem> filteredItems = new ArrayList<SoundItem>();
				for (SoundItem song : items) {
					if (song.getTitle().toLowerCase().contains(filterString)) {
						filteredItems.add(song);
					}
				}
				results.count = filteredItems.size();
				results.values = filteredItems;
			} else {
				synchronized (this) {
					results.values = items;
					results.count = items.size();
				}
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence contraint, FilterResults results) {
			// Runs on the UI thread with the list from performFiltering, replacing the adapter's
			// contents wholesale.
			ArrayList<SoundItem> filterItems = (ArrayList<SoundItem>) results.values;
			notifyDataSetChanged();

			clear();
			addAll(filterItems);
			notifyDataSetInvalidated();
		}
	}
}
