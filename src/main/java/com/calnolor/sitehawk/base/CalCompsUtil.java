/*
 * Shows a calibration's components in a list inside a dialog and lets the user pick one, edit it,
 * or confirm the choice. The constructor finds the list and three buttons in rootView, seeds the
 * pending choice from the calibration, then builds the adapter. Row taps move both listSelected
 * and the adapter's highlight. Edit opens an EditCalCompDialog on the pending component, OK
 * commits it and relabels tvName, and both OK and Cancel dismiss the dialog passed in.
 */
package com.calnolor.sitehawk.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.sitehawk.EditCalCompDialog;
import com.calnolor.sitehawk.R;

/**
 * Cal-component picker. The choice stays in listSelected and is copied to calibration only on OK.
 * Cancel leaves calibration unchanged.
 */
public class CalCompsUtil {
	
	ListView cpList;
	Button cpEdit;
	Button cpCancel;
	Button cpOk;
	Context context;
	TextView tvName;
	Calibration calibration;
	DialogInterface dialog;
	/**
	 * Pending choice, read by Edit and OK. It changes only on row taps, so Edit and OK act on the
	 * calibration's saved component until the user taps another row.
	 */
	public int listSelected = 0;
	/**
	 * Built in initList and also handed to the edit dialog along with the component being edited.
	 */
	ListAdapter listAdapter;
	
	public CalCompsUtil(Context cxt, DialogInterface dlg, TextView name, Calibration cal, View rootView) {
		context = cxt;
		calibration = cal;
		tvName = name;
         cpList = (ListView)rootView.findViewById(R.id.lvCalComps);
        cpEdit =(Button) rootView.findViewById(R.id.btnEditCalComp);
        cpCancel = (Button) rootView.findViewById(R.id.btnCalCompCancel);
        cpOk = (Button) rootView.findViewById(R.id.btnCalCompOk);
        dialog = dlg;
         // Must be set before the buttons can fire. Otherwise Edit and OK would use index 0 rather
         // than the saved component.
         listSelected = cal.calcompSelected;
        initList();
        cpEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Edits the highlighted component even before OK confirms it.
				Dialog editDialog = new EditCalCompDialog(context, listAdapter, calibration.GetCalComp(listSelected));
				editDialog.show();
			}
		});
        cpCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        cpOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only place this class changes calibration. It runs after the user confirms,
				// never on row taps or Edit.
				calibration.calcompSelected = listSelected;
				
				// Label is the resource string, a space, then the committed component's name.
				// Picking index 2 shows the string followed by the name calibration returns for 2.
				tvName.setText(v.getResources().getString(R.string.MainActivity_STR_217).toString()+" "+ calibration.GetCalCompsName(listSelected));
				dialog.dismiss();
			}
		});
	}
	/**
	 * Measures every row with an unspecified size (0, 0) inside a throwaway parent, reusing one
	 * view. An empty adapter gives 0.
	 */
	public static int getWidestView(Context context, Adapter listAdapter){ 
	    int max = 0;
	    View view = null;
	    FrameLayout fakeParent = new FrameLayout(context);
	    int count = listAdapter.getCount();
	    for (int i = 0; i < count; ++i) {
	        view = listAdapter.getView(i, view, fakeParent);
	        view.measure(0, 0);
	        int width = view.getMeasuredWidth();
	        if (width > max)
	            max = width;
	    }
	    return max; 
	}
	
	void initList() {
		listAdapter = new ListAdapter();
		listAdapter.setSelectedPosition(calibration.calcompSelected);
		cpList.setAdapter(listAdapter);
		// Adds 15% to the widest row. For example, 200 px gives 230.
		cpList.getLayoutParams().width = (int)(1.15*getWidestView(context, listAdapter));
		cpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Pending choice and highlight get the same position. The highlighted row is then
				// always the one OK commits.
				listSelected = position;
				listAdapter.setSelectedPosition(position);
				// Forces rows to redraw so the highlight moves.
				listAdapter.notifyDataSetInvalidated();
			};
		});
	}
	public class ListAdapter extends BaseAdapter {
		/**
		 * -1 matches no row, so nothing is highlighted until initList sets the saved index.
		 */
		private int selectedPosition = -1;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public int getCount() {
			// Count and names are read from calibration on each call, not cached. A redraw shows
			// whatever the calibration holds then.
			return calibration.GetCalCompsCount();
		}

		@Override
		public Object getItem(int position) {
			return calibration.GetCalCompsName(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;

			// Fresh rows are inflated without a parent, and their two TextViews are cached in a
			// Holder tag. Recycled rows then skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.calcompslist_item, null);
				holder = new Holder();
				holder.tvIndex = (TextView) convertView.findViewById(R.id.tvCalCompIndex);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvCalCompName);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Shows the zero-based position.
			holder.tvIndex.setText(String.valueOf(position));
			holder.tvName.setText(calibration.GetCalCompsName(position));
			
			// Recycled rows may still carry the highlight, so unselected rows must clear it.
			if (position == selectedPosition) {
				holder.tvName.setBackgroundResource(R.drawable.textview_shape);
			} else {
				holder.tvName.setBackgroundDrawable(null);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Per-row cache of the index and name views, stored as the row view's tag.
	 */
	class Holder {
		TextView tvIndex;
		TextView tvName;
	}
}
