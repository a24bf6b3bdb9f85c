/*
 * Shows, in a grid of check boxes, the files in SWRFile.filePath whose names end with one of the
 * R.array.fileType entries (case ignored), and deletes the ticked ones. names and checked are
 * parallel lists kept the same length. ScanFiles refills both, the adapter reads them, each box
 * writes its own entry back, and the buttons read or change them. After a delete the folder is
 * scanned again, so a file that could not be deleted comes back unticked.
 */
package com.calnolor.sitehawk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.calnolor.sitehawk.base.SWRFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Delete user files: lists the files in SWRFile.filePath whose type is one of R.array.fileType,
 * each with a check box, and deletes the ticked ones.
 */
public class FileTypeDlg extends Activity implements View.OnClickListener {
	private List<String> names = new ArrayList<String>();
	private List<Boolean> checked = new ArrayList<Boolean>();
	private GridView gvFiles;
	private Button btnSelectAll;
	private FileAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deluserfile);
		((TextView) findViewById(R.id.tvDir)).setText(SWRFile.filePath);
		gvFiles = (GridView) findViewById(R.id.girdview);
		btnSelectAll = (Button) findViewById(R.id.selectall);
		btnSelectAll.setOnClickListener(this);
		findViewById(R.id.deletefile).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		adapter = new FileAdapter();
		gvFiles.setAdapter(adapter);
		ScanFiles();
	}

	private void ScanFiles() {
		String[] types = getResources().getStringArray(R.array.fileType);
		names.clear();
		checked.clear();
		File[] files = new File(SWRFile.filePath).listFiles();
		if (files != null) {
			for (File f : files) {
				for (String type : types) {
					if (f.isFile() && f.getName().toLowerCase().endsWith(type.toLowerCase())) {
						names.add(f.getName());
						// Stops at the first matching type, so a name is listed once even if it
						// matches several types.
						break;
					}
				}
			}
		}
		Collections.sort(names);
		// Every file starts unticked, and the select button goes back to its select-all label.
		for (int i = 0; i < names.size(); i++)
			checked.add(false);
		btnSelectAll.setText(R.string.SelectAll);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.selectall:
				// Ticks every file, or clears them all when every one is ticked.
				boolean all = !checked.contains(false);
				for (int i = 0; i < checked.size(); i++)
					checked.set(i, !all);
				// With no files, all is true and nothing changes. The label shows what the next
				// tap will do.
				btnSelectAll.setText(all ? R.string.SelectAll : R.string.SelectNon);
				adapter.notifyDataSetChanged();
				break;
			case R.id.deletefile:
				for (int i = 0; i < names.size(); i++) {
					// The result of delete is ignored; the rescan below shows what is left.
					if (checked.get(i))
						new File(SWRFile.filePath + names.get(i)).delete();
				}
				ScanFiles();
				break;
			case R.id.cancel:
				finish();
				break;
			default:
				break;
		}
	}

	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.deluserfile_item, parent, false);
			((TextView) convertView.findViewById(R.id.item_tv)).setText(names.get(position));
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			// The listener is dropped before setChecked because a recycled view still carries the
			// listener of its previous position. Without this, setting the box would write this
			// position's value into that other entry.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(checked.get(position));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton b, boolean isChecked) {
					// position is captured for each binding, so a box writes only its own entry.
					checked.set(position, isChecked);
				}
			});
			return convertView;
		}
	}
}
