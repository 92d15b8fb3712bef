package cn.dravedor.musicplayer;

import android.database.AbstractCursor;
import android.database.DataSetObserver;

/**
 * A one-column cursor over the adapter's song titles, for AlphabetIndexer. It follows the adapter:
 * each change of its list is passed on, so the indexer forgets the positions it cached.
 */
public class IndexCursor extends AbstractCursor {

	private ListAdapter adapter;

	public IndexCursor(ListAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				requery();
			}
		});
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "title" };
	}

	@Override
	public String getString(int column) {
		return adapter.getItem(getPosition()).song_title;
	}

	@Override
	public short getShort(int column) {
		return 0;
	}

	@Override
	public int getInt(int column) {
		return 0;
	}

	@Override
	public long getLong(int column) {
		return 0;
	}

	@Override
	public float getFloat(int column) {
		return 0;
	}

	@Override
	public double getDouble(int column) {
		return 0;
	}

	@Override
	public boolean isNull(int column) {
		return getString(column) == null;
	}
}
