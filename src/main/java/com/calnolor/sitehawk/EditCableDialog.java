/*
 * Shows the shared cable list DTF.mCableList as a table in a dialog, where one row can be
 * highlighted, user cables can be added, deleted and edited, and the list can be saved or recalled
 * through FileDialog. The highlighted row lives in cableSel. Both the dialog's buttons and the
 * adapter's touch listener read and change cableSel, and redraws are done by rebuilding or
 * notifying the adapter. Each cell's row and column are packed into a view tag as row * 5 +
 * column, which touch handling decodes to pick the row and the field to edit. OK and Delete pass
 * cableSel to SWRChart.dtfparams.UpdateDTF before closing.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.sitehawk.base.CableParameter;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.InputObject;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class EditCableDialog extends Dialog implements View.OnClickListener {
    private Context m_context;
    public static final String TAG = "sitehawk";

    private Button btnAdd, btnDel, btnOK, btnSave, btnRecall,
            btnCancel;
    private TextView vIndex, vName, vVelocity, vLoss, vFre;
    private ListView lvCable;
    private CableParameter cc;
    /**
     * Feet per metre: dividing a per-metre loss by it gives the per-foot loss, e.g. 0.5 dB/m /
     * 3.2808 ≈ 0.1524 dB/ft.
     */
    private static final double feetRate = 3.2808398950131;
    private TableAdapter listAdapter;

    /**
     * Row currently highlighted in the table; it is copied from DTF.cableSelected when the dialog
     * opens and handed back through UpdateDTF.
     */
    private int cableSel = 0;

    public EditCableDialog(Context context) {
        super(context, R.style.SWRDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cablelist);
        m_context = context;
        initCtr();
        initEvent();
        // Views are found and listeners attached first, and cableSel is set before the list is
        // built, so the first draw already highlights the stored selection.
        cableSel = DTF.cableSelected;
        RefreshListView(context);
    }

    public void initCtr() {
        btnAdd = (Button) this.findViewById(R.id.btnCableAdd);
        btnDel = (Button) this.findViewById(R.id.btnCableDel);
        btnOK = (Button) this.findViewById(R.id.btnCableOk);
        btnSave = (Button) this.findViewById(R.id.btnCableSave);
        btnRecall = (Button) this.findViewById(R.id.btnCableRecall);
        btnCancel = (Button) this.findViewById(R.id.btnCableCancel);
        vIndex = (TextView) this.findViewById(R.id.textView0);
        vName = (TextView) this.findViewById(R.id.textView1);
        vVelocity = (TextView) this.findViewById(R.id.textView2);
        vLoss = (TextView) this.findViewById(R.id.textView3);
        vFre = (TextView) this.findViewById(R.id.textView4);
        lvCable = (ListView) this.findViewById(R.id.lvCalist);
    }

    private void initEvent() {
        btnAdd.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnRecall.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCableAdd:
                // Passes the current count plus one, the next number in the 1-based cable
                // numbering that Delete keeps consecutive.
                CableParameter cablep = new CableParameter("New-Cable",
                        DTF.mCableList.size() + 1, 1.0, 0.0, 1000.0);
                DTF.mCableList.add(cablep);
                // When the list was empty before this add, the new cable becomes the highlighted
                // row.
                if (DTF.mCableList.size() == 1)
                    cableSel = 0;
                RefreshListView(m_context);
                break;
            case R.id.btnCableDel:
                // only user-added cables (after the first 95) can be deleted
                if (DTF.mCableList.size() > 95 && cableSel > 94) {
                    // Cable numbers are 1-based, so i is the removed cable's list position, where
                    // renumbering must start.
                    int i = DTF.mCableList.get(cableSel).getCableindex() - 1;
                    // A global selection past the removed row shifts down one so it still points
                    // at the same cable.
                    if (DTF.cableSelected > cableSel) {
                        DTF.cableSelected--;
                    }
                    DTF.mCableList.remove(cableSel);
                    // Each cable from the gap onward gets number position + 1: with 97 cables and
                    // row 95 removed, the former number 97 at position 95 becomes 96.
                    while (i < DTF.mCableList.size()) {
                        DTF.mCableList.get(i).setCableindex(i + 1);
                        i++;
                    }
                    // If the global selection now falls past the end, it falls back to the first
                    // cable.
                    if (DTF.cableSelected >= DTF.mCableList.size()) {
                        DTF.cableSelected = 0;
                    }
                    // Removing the last row leaves cableSel one past the end, so it steps back to
                    // the new last row.
                    if (cableSel >= DTF.mCableList.size())
                        cableSel--;

                    RefreshListView(m_context);
                }
                // Delete closes the dialog and applies the highlighted row even when the guard
                // above blocks the removal.
                SWRChart.dtfparams.UpdateDTF(cableSel);
                dismiss();
                break;
            case R.id.btnCableOk:
                // Only OK and Delete hand cableSel to UpdateDTF; Cancel closes without it,
                // although adds and deletes already changed DTF.mCableList directly.
                SWRChart.dtfparams.UpdateDTF(cableSel);
                dismiss();
                break;
            case R.id.btnCableSave:
                SaveCableList();
                break;
            case R.id.btnCableRecall:
                RecallCableList();
                break;
            case R.id.btnCableCancel:
                LogUtil.d("swrtester", "CableCancel");
                dismiss();
                break;
        }
    }

    public String GetCableName(int index) {
        return DTF.mCableList.get(index).getName();
    }

    public void SetCableName(int index, String name) {
        DTF.mCableList.get(index).setName(name);
    }

    public void RefreshListView(Context context) {

        // Rows are empty placeholders with five-slot arrays whose only role is to make the adapter
        // count one row per cable; getView reads the cable data from DTF.mCableList by position.
        List<TableRow> table = new ArrayList<EditCableDialog.TableRow>();
        LogUtil.d("swrtester", "RefreshListView" + DTF.mCableList.size());

        for (int i = 0; i < DTF.mCableList.size(); i++) {

            TableRow tr = new TableRow(new TextView[5]);

            table.add(tr);

        }
        // A new adapter is set on every refresh, so the list is rebuilt from scratch after each
        // add or delete.
        listAdapter = new TableAdapter(context, table);
        lvCable.setAdapter(listAdapter);
    }

    public void SaveCableList() {

        FileDialog dlg = new FileDialog(m_context, ".ini", true); //$NON-NLS-1$
        dlg.show();
    }

    public void RecallCableList() {

        FileDialog dlg = new FileDialog(m_context, ".ini", false); //$NON-NLS-1$
        dlg.show();
    }

    /**
     * Strips trailing zeros and then a dangling point, e.g. "12.500" becomes "12.5" and "3.0"
     * becomes "3". The dot check keeps "100" unchanged; a dot at position 0, as in ".50", also
     * skips trimming.
     */
    public String TrimRight0(String str) {
        String str1 = str;
        if (str1.indexOf(".") > 0) {
            str1 = str1.replaceAll("0+?$", "");// drop trailing zeros
            str1 = str1.replaceAll("[.]$", "");// then a trailing decimal point
        }
        return str1;
    }

    /**
     * Holds a fixed array of cells; both getters return null for an index at or past the length,
     * while a negative index throws.
     */
    public class TableRow {
        private TextView[] cell;

        public TableRow(TextView[] cell) {
            this.cell = cell;
        }

        public int getSize() {
            return cell.length;
        }

        public TextView getCellValue(int index) {
            return index >= cell.length ? null : cell[index];
        }

        public TextView getCell(int index) {
            return index >= cell.length ? null : cell[index];
        }
    }

    public class TableAdapter extends BaseAdapter {

        private Context m_context;
        private List<TableRow> m_table;

        public TableAdapter(Context context, List<TableRow> table) {
            this.m_context = context;
            this.m_table = table;
        }

        @Override
        public int getCount() {
            return m_table.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public TableRow getItem(int position) {
            return m_table.get(position);
        }

        class Holder {
            TextView tvIndex;
            TextView tvName;
            TextView tvVel;
            TextView tvLoss;
            TextView tvFre;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(this.m_context, R.layout.cablepar,
                        null);

                Holder holder = new Holder();
                holder.tvIndex = (TextView) convertView
                        .findViewById(R.id.cindex);
                holder.tvName = (TextView) convertView.findViewById(R.id.cname);
                holder.tvVel = (TextView) convertView
                        .findViewById(R.id.cvelocity);
                holder.tvLoss = (TextView) convertView.findViewById(R.id.closs);
                holder.tvFre = (TextView) convertView.findViewById(R.id.cfre);
                // Column widths are copied from the header views only when a row view is first
                // inflated, so recycled rows keep the widths they were given then.
                holder.tvIndex.setWidth(vIndex.getWidth());
                holder.tvName.setWidth(vName.getWidth());
                holder.tvVel.setWidth(vVelocity.getWidth());
                holder.tvLoss.setWidth(vLoss.getWidth());
                holder.tvFre.setWidth(vFre.getWidth());
                convertView.setTag(holder);
            }

            Holder holder = (Holder) convertView.getTag();

            // The index cell marks the highlighted row in red; every rebind sets the colour again
            // because row views are recycled.
            if (cableSel == position)
                holder.tvIndex.setBackgroundColor(Color.RED);
            else
                holder.tvIndex.setBackgroundColor(333333);
            // The keyed tag decodes as row = tag / 5 and column = tag % 5, e.g. row 3 velocity
            // gives 17, so 17 / 5 = 3 and 17 % 5 = 2.
            holder.tvIndex.setText(String.valueOf(DTF.mCableList
                    .get(position).getCableindex()));
            // tag encodes row * 5 + column
            holder.tvIndex.setTag(R.id.tag_opindex, position * 5);

            holder.tvName.setText(DTF.mCableList.get(position).getName());
            holder.tvName.setTag(R.id.tag_opindex, position * 5 + 1);
            holder.tvName.setOnTouchListener(new onDoubleClick());
            holder.tvVel.setText(TrimRight0(String.valueOf(DTF.mCableList
                    .get(position).getVelocity())));
            holder.tvVel.setTag(R.id.tag_opindex, position * 5 + 2);
            holder.tvVel.setOnTouchListener(new onDoubleClick());
            // Loss is stored per metre; in feet mode it is divided by feetRate and labelled dB/ft,
            // otherwise it is shown as stored with dB/m.
            if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)

                holder.tvLoss.setText(TrimRight0(MainActivity.GetDoubleStr(
                        DTF.mCableList.get(position).getCableloss() / feetRate,
                        4))
                        + " dB/ft");
            else
                holder.tvLoss.setText(TrimRight0(MainActivity.GetDoubleStr(
                        DTF.mCableList.get(position).getCableloss(), 4))
                        + " dB/m");
            holder.tvLoss.setTag(R.id.tag_opindex, position * 5 + 3);
            holder.tvLoss.setOnTouchListener(new onDoubleClick());
            holder.tvFre.setText(TrimRight0((String.valueOf(DTF.mCableList
                    .get(position).getCableFre()))) + " MHz");
            holder.tvFre.setTag(R.id.tag_opindex, position * 5 + 4);
            holder.tvFre.setOnTouchListener(new onDoubleClick());
            convertView.invalidate();
            return convertView;
        }

        View.OnClickListener OnTvClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cableSel = (Integer) v.getTag(R.id.tag_opindex) / 5;
                notifyDataSetChanged();
            }
        };

        /**
         * A new instance is attached to each editable cell on every bind, so its count starts
         * again at zero whenever the row is redrawn.
         */
        public class onDoubleClick implements View.OnTouchListener {
            int count = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                LogUtil.d("swrtester", "onDoubleClick" + count);

                // Only the press of a touch is handled; the return value of true consumes all
                // events, so move and up events do nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        // first touch selects the row; touching the selected user cable edits the cell
                        if (cableSel != ((Integer) v
                                .getTag(R.id.tag_opindex)) / 5 || cableSel <= 94) {
                            // Touching another row, or any row at position 94 or below, only moves
                            // the highlight; those first 95 rows can never reach the editing
                            // branch.
                            count = 1;
                            cableSel = ((Integer) v.getTag(R.id.tag_opindex)) / 5;
                            notifyDataSetChanged();
                        } else {
                            count++;
                            // The column picks the field to edit: 1 name, 2 velocity, 3 loss, 4
                            // frequency, each with its own InputObject code from 20 to 23; column
                            // 0 has no touch listener.
                            int opindex = (Integer) v.getTag(R.id.tag_opindex)
                                    % 5;
                            switch (opindex) {
                                case 1:
                                    MainActivity.inputTitle = m_context
                                            .getString(R.string.CableName);
                                    InputObject io = new InputObject(m_context, cc, 20);
                                    io.SetOpIndex(cableSel);
                                    // setTag(Object) uses storage separate from the keyed tag, so
                                    // storing the InputObject keeps tag_opindex intact for later
                                    // touches.
                                    v.setTag(io);
                                    ((MainActivity) m_context).ShowInputDialog(v, 1);
                                    break;
                                case 2:
                                    MainActivity.inputTitle = m_context
                                            .getString(R.string.CableVelocity);
                                    io = new InputObject(m_context, cc, 21);
                                    io.SetOpIndex(cableSel);
                                    v.setTag(io);
                                    ((MainActivity) m_context).ShowInputDlg(v);
                                    break;
                                case 3:
                                    MainActivity.inputTitle = m_context
                                            .getString(R.string.CableLoss);
                                    io = new InputObject(m_context, cc, 22);
                                    io.SetOpIndex(cableSel);
                                    v.setTag(io);
                                    ((MainActivity) m_context).ShowInputDlg(v);
                                    break;
                                case 4:
                                    MainActivity.inputTitle = m_context
                                            .getString(R.string.CableFre);
                                    io = new InputObject(m_context, cc, 23);
                                    io.SetOpIndex(cableSel);
                                    v.setTag(io);
                                    ((MainActivity) m_context).ShowInputDlg(v);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A failed cast of the context to MainActivity, or a missing tag, ends in the
                // catch above and only prints a stack trace.
                return true;
            }
        }

    }
}
