/*
 * Edits one CalibrationComponent in a dialog that shows its name and a table of its numeric data.
 * Each table row holds four consecutive entries of data, shown in the short, open, load and
 * direction columns and titled from titles. Tapping the name or any cell opens a MainActivity
 * input dialog with an InputObject; cells carry their flat data index in a keyed tag. On dismiss
 * the caller's adapter is invalidated so its list redraws the edited values.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.sitehawk.base.CalibrationComponent;
import com.calnolor.sitehawk.base.InputObject;

public class EditCalCompDialog extends Dialog {
    public static final String TAG = "sitehawk";
    private Context m_context;
    Adapter listAdapter;
    CalibrationComponent mCalComp;
    private ListView lvCalComp;
    private TextView tvName;

    public EditCalCompDialog(Context context, Adapter calcompsAdapter, CalibrationComponent calcomp) {
        super(context, R.style.SWRDialog);
        m_context = context;
        mCalComp = calcomp;
        listAdapter = calcompsAdapter;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calcomponent);
        lvCalComp = (ListView) this.findViewById(R.id.lvCalComp);
        tvName = (TextView) this.findViewById(R.id.tvCalCompName);
        tvName.setText(calcomp.name);
        tvName.setOnClickListener(OnTvClickListener);
        inflateListView();
        // On dismiss the calling list redraws with any edited name or data; the adapter passed in
        // must be a BaseAdapter or the cast throws.
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                ((BaseAdapter) listAdapter).notifyDataSetInvalidated();
            }
        });
    }

    private void inflateListView() {
        ListAdapter adapter = new ListAdapter();
        lvCalComp.setAdapter(adapter);
    }

    class Holder {
        TextView tvTitle, tvShort, tvOpen, tvLoad, tvDir;
    }

    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Four data values make one row, and integer division drops any leftover values, e.g.
            // 10 values give 2 rows.
            return (mCalComp.data.length) / 4;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(m_context, R.layout.calcomplist_item,
                        null);
                Holder holder = new Holder();
                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.cclistdstyle);
                holder.tvShort = (TextView) convertView
                        .findViewById(R.id.cclishort);
                holder.tvOpen = (TextView) convertView
                        .findViewById(R.id.ccliopen);
                holder.tvLoad = (TextView) convertView
                        .findViewById(R.id.ccliload);
                holder.tvDir = (TextView) convertView
                        .findViewById(R.id.cclidirect);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();

            // titles needs at least as many entries as there are rows, one per row.
            holder.tvTitle.setText(mCalComp.titles[pos]);
            holder.tvShort.setText(String.valueOf(mCalComp.data[pos * 4]));
            // Each cell's tag is its index into data, pos * 4 + column, e.g. row 2 load is 2 * 4 +
            // 2 = 10.
            holder.tvShort.setTag(R.id.tag_opindex, pos * 4);
            holder.tvShort.setOnClickListener(OnTvClickListener);
            holder.tvOpen.setText(String.valueOf(mCalComp.data[pos * 4 + 1]));
            holder.tvOpen.setTag(R.id.tag_opindex, pos * 4 + 1);
            holder.tvOpen.setOnClickListener(OnTvClickListener);
            holder.tvLoad.setText(String.valueOf(mCalComp.data[pos * 4 + 2]));
            holder.tvLoad.setTag(R.id.tag_opindex, pos * 4 + 2);
            holder.tvLoad.setOnClickListener(OnTvClickListener);
            holder.tvDir.setText(String.valueOf(mCalComp.data[pos * 4 + 3]));
            holder.tvDir.setTag(R.id.tag_opindex, pos * 4 + 3);
            holder.tvDir.setOnClickListener(OnTvClickListener);
            return convertView;
        }

    }

    View.OnClickListener OnTvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputObject io;
            // The name view is told apart by identity; any other view is a data cell whose keyed
            // tag gives the data index.
            if (v == tvName) {
                MainActivity.inputTitle = m_context.getString(R.string.CalComp_Name);
                // Code 18 opens the name editor, while data cells below use code 19 together with
                // the cell's index.
                io = new InputObject(m_context, mCalComp, 18);
                v.setTag(io);
                ((MainActivity) m_context).ShowInputDialog(v, 1);

            } else {
                MainActivity.inputTitle = m_context.getString(R.string.CalcompData);
                io = new InputObject(m_context, mCalComp, 19);
                // The index is read before setTag(Object) stores the InputObject; that tag is
                // separate from the keyed tag, so the index survives later taps.
                io.SetOpIndex((Integer) v.getTag(R.id.tag_opindex));
                v.setTag(io);
                ((MainActivity) m_context).ShowInputDlg(v);
            }
        }
    };
}
