package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.KeyboardUtil;
import com.calnolor.sitehawk.base.Markers;
import com.calnolor.sitehawk.base.Trace;
import com.calnolor.sitehawk.base.UsbHost;
import com.calnolor.sitehawk.base.calcompsUtil;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.ActionItem3D;
import com.calnolor.sitehawk.quickaction.QuickAction3D;
import com.calnolor.sitehawk.tool.LogUtil;
import com.calnolor.sitehawk.tool.SpectrumValue;

import org.achartengine.GraphicalView;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class MainActivity extends Activity {
    public Activity act = this;
    private Context mContext = null;
    public GraphicalView mChartView;
    private Menu mMenu;
    private LinearLayout llexternalDTF;
    private EditCableDialog CableDlg;
    private QuickAction3D qaback;
    // These fields are static, so every instance of this activity shares them.
    private static SiteHawkApplication app;
    public static UsbHost usbhost = null;
    public static SWRChart chart;

    private String scale;


    public static String inputTitle = "";
    public static boolean showMemTrace = false;
    public static boolean bSpectrum = false;
    public static final String[] smith = {"U"};


    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("swrtester", "Activity onStart!!!");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // When language is 0, the _zn icon variants replace the default ones.
        if (SWRChart.language == 0) {
            menu.findItem(R.id.item6).setIcon(R.drawable.marker_zn);
            menu.findItem(R.id.item7).setIcon(R.drawable.scale_zn);
            menu.findItem(R.id.item8).setIcon(R.drawable.chartlimit_zn);
            menu.findItem(R.id.item9).setIcon(R.drawable.dtf_zn);
            menu.findItem(R.id.item10).setIcon(R.drawable.calibration_zn);
        }

        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    public void setMenuBackground() {
        // LayoutInflater allows only one factory; calling this twice on the same inflater throws
        // IllegalStateException.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {

            @Override
            public View onCreateView(String name, Context context,
                                     AttributeSet attrs) {
                if (name
                        .equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                    final LayoutInflater layoutInflater = getLayoutInflater();
                    try {
                        final View view = layoutInflater.createView(name, null,
                                attrs);
                        // The color is posted so it is applied after inflation of the menu item
                        // view has finished, not while createView runs.
                        new Handler().post(new Runnable() {
                            public void run() {
                                view.setBackgroundColor(Color.DKGRAY);
                            }
                        });
                        return view;
                    } catch (InflateException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }
                // Returning null lets the default inflater handle every other view name.
                return null;
            }
        });
    }

    // GetInputStrings returns this type to say which unit the parsed text carried; UT_NONE means
    // no unit field is filled.
    public enum UnitType {
        UT_NONE, UT_FREQ, UT_DB, UT_DTF_NS, UT_DTF_M, UT_DTF_FT, UT_DBM,
        UT_DBFT, UT_POWER, UT_PHASE, UT_IMPEDANCE, UT_SMITH
    };

    public void ShowInputDialog(View v, int style, boolean highLight) {
        v.setBackgroundResource(R.drawable.textview_shape);
        QuickAction3D qa = new QuickAction3D(act);
        qa.setRootViewId(R.layout.input_keyboard_view);
        View rview = qa.getRootView();
        EditText edit = (EditText) rview.findViewById(R.id.etinputnumber);
        // Style 0 is numeric input with a unit field; any other style is plain text and hides the
        // unit field.
        if (style == 0) {
            edit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
        TextView tvTitle = (TextView) rview.findViewById(R.id.title);
        tvTitle.setText(inputTitle);
        final Class<EditText> cls = EditText.class;
        try {
            cls.getMethod("setShowSoftInputOnFocus", boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            try {
                cls.getMethod("setShowSoftInputOnFocus", boolean.class);

            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }
        edit.getInputType();
        // input comes from the custom keyboard, not the soft keyboard
        edit.setInputType(InputType.TYPE_NULL);
        EditText editUnit = null;
        String strs[] = null;
        UnitType ut = UnitType.UT_NONE;
        if (style == 0) {
            editUnit = (EditText) rview.findViewById(R.id.etinputunit);
            editUnit.setInputType(InputType.TYPE_NULL);
            strs = new String[3];
            // GetInputStrings splits the text into strs; strs[1] holds the number and strs[2] the
            // unit, and the unit is shown only when a unit type was found.
            ut = GetInputStrings(((TextView) v).getText().toString(), strs);

            edit.setText(strs[1]);
            if (ut != UnitType.UT_NONE)
                editUnit.setText(strs[2]);

        } else {
            edit.setText(((TextView) v).getText());
            ((EditText) rview.findViewById(R.id.etinputunit)).setVisibility(View.GONE);
        }

        // KeyboardUtil writes the result back into v; strs and ut let it rebuild the value
        // together with its unit.
        new KeyboardUtil(this, qa.getWindow(), edit,
                editUnit, (KeyboardView) rview.findViewById(R.id.keyboard_view), (TextView) v,
                strs, ut);


        qa.show(v, true, highLight);

    }

    // When not given, style defaults to 0 (numeric) and highLight defaults to true.
    public void ShowInputDialog(View v, int style) {
        ShowInputDialog(v, style, true);
    }

    public void ShowInputDialog(View v, boolean highLight) {
        ShowInputDialog(v, 0, highLight);
    }

    public void ShowInputDialog(View v) {
        ShowInputDialog(v, 0);
    }

    public void ShowInputDlg(View v) {
        UnitType ut = UnitType.UT_NONE;
        String strs[] = new String[3];
        ut = GetInputStrings(((TextView) v).getText().toString(), strs);
        try {
            // The dialog opens only for a finite number; text that does not parse is logged and no
            // dialog appears.
            if (!Double.isNaN(Double.parseDouble(strs[1])) &&
                    !Double.isInfinite(Double.parseDouble(strs[1].trim()))) {

                InputDialog inpDlg = new InputDialog(mContext, inputTitle,
                        strs, Double.parseDouble(strs[1].trim()), strs[2], (TextView) v,
                        ut);
                inpDlg.show();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void ShowCalCompSelDialog(final View v) {
        v.setBackgroundResource(R.drawable.textview_shape);
        QuickAction3D qa = new QuickAction3D(act);
        qa.setRootViewId(R.layout.calcompsel);
        View rview = qa.getRootView();

        new calcompsUtil(this, qa.getWindow(),
                (TextView) v, SWRChart.calibration, rview);

        // When the popup closes, v is highlighted again.
        qa.setOnDismissListener(new QuickAction3D.OnDismissListener() {
            @Override
            public void onDismiss() {
                QuickAction3D.HighLightEditValue((TextView) v, true);
            }
        });
        qa.show(v, true);
    }

    public void ShowCableListDialog(final View v) {
        v.setBackgroundResource(R.drawable.textview_shape);
        CableDlg = new EditCableDialog(this);
        CableDlg.show();
        CableDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // After the cable dialog closes, title views 4, 5 and 6 of qaback are refreshed
                // with velocity, loss and cable name.
                qaback.GetActionListTitleView(4).setText(
                        getString(R.string.MainActivity_STR_173).toString()
                                + " "
                                + SWRChart.dtfparams.velocity);
                QuickAction3D.HighLightEditValue(qaback.GetActionListTitleView(4), true);
                // The stored loss is per metre; dividing by 3.2808398950131 ft per m gives dB/ft,
                // e.g. 0.328 dB/m becomes about 0.1 dB/ft, shown with 4 decimals.
                if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
                    qaback.GetActionListTitleView(5).setText(
                            getString(R.string.MainActivity_STR_174).toString()
                                    + " "
                                    + GetDoubleStr(
                                    SWRChart.dtfparams.cable_loss / 3.2808398950131, 4) + " dB/ft");
                else
                    qaback.GetActionListTitleView(5).setText(
                            getString(R.string.MainActivity_STR_174).toString()
                                    + " "
                                    + SWRChart.dtfparams.cable_loss + " dB/m");
                QuickAction3D.HighLightEditValue(qaback.GetActionListTitleView(5), true);
                ((TextView) v).setText(getString(R.string.MainActivity_STR_175)
                        .toString() + " "
                        + SWRChart.dtfparams.GetCableName());
                QuickAction3D.HighLightEditValue(qaback.GetActionListTitleView(6), true);
                // View 6 is highlighted, and then its background and selection are cleared.
                qaback.GetActionListTitleView(6).setBackgroundColor(Color.TRANSPARENT);
                qaback.GetActionListTitleView(6).setSelected(false);
            }

        });
    }


    public void ShowTraceAction(final TextView v) {
        v.setBackgroundResource(R.drawable.textview_shape);
        QuickAction3D qa = new QuickAction3D(this, 1);

        int length = Trace.titles.length;
        int nLabelModel = app.getnLabelModel();
        // When nLabelModel is nonzero, the last entry of Trace.titles is left off the list.
        if (nLabelModel != 0)
            length -= 1;
        for (int i = 0; i < length; i++) {
            // Without phase support the list ends at the PHASE entry, so every title after it is
            // left out as well.
            if (!app.isbPhase() && Trace.titles[i] == "PHASE") {
                break;
            }
            ActionItem3D item = null;
            // The entry matching the current text is drawn with the selected-item background.
            if (Trace.titles[i].equals(v.getText()))
                item = new ActionItem3D(i, Trace.titles[i], R.drawable.itemsel);
            else
                item = new ActionItem3D(i, Trace.titles[i], R.drawable.item);
            qa.addActionItem(item);
        }

        qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction3D source, int pos, int actionId) {
                if (!v.getText().toString().equals(Trace.titles[pos])) {
                    Trace trace = (Trace) v.getTag();
                    // Choosing the style that trace 0 already has does nothing, and the background
                    // of v is left as it is.
                    if (SWRChart.traces[0].style == Trace.TraceStyle.values()[pos])
                        return;
                    // Spectrum is refused while more than two traces exist; a toast explains this
                    // and nothing else changes.
                    if (Trace.TraceStyle.values()[pos] == Trace.TraceStyle.SPECTRUM &&
                            SWRChart.trace_count > 2) {
                        Toast.makeText(act, act.getResources().
                                getString(R.string.SpectrumTip), 1).show();
                        return;
                    }
                    trace.style = Trace.TraceStyle.values()[pos];
                    if (trace.style == Trace.TraceStyle.SPECTRUM) {
                        MainActivity.bSpectrum = true;
                        SpectrumValue.getInstance().setID(0);
                        // Only pids 18, 0x1212 and 0x7803 use the small time_step values (1 for
                        // spectrum, 0 otherwise); every other pid uses 32 for spectrum and 16 for
                        // the other styles.
                        if ((app.getPid() != 18) && (app.getPid() != 0x1212) && (app.getPid() != 0x7803)) {
                            SWRChart.scanparams.time_step = 32;
                        } else
                            SWRChart.scanparams.time_step = 1;
                    } else {
                        MainActivity.bSpectrum = false;
                        if ((app.getPid() != 18) && (app.getPid() != 0x1212) && (app.getPid() != 0x7803)) {
                            SWRChart.scanparams.time_step = 16;
                        } else
                            SWRChart.scanparams.time_step = 0;
                    }
                    // The new scan parameters go to the device before the selected trace takes the
                    // new style, so the device is already set for it when the chart redraws.
                    usbhost.SetParams(SWRChart.scanparams, (short) 0);

                    trace.style = Trace.TraceStyle.values()[pos];
                    SWRChart.traces[SWRChart.traceSelected].SetTraceStyle(pos);
                    // The external DTF panel is shown only for the two DTF styles.
                    if (trace.style == Trace.TraceStyle.DTF_SWR
                            || trace.style == Trace.TraceStyle.DTF_RETURN_LOSS) {
                        llexternalDTF.setVisibility(View.VISIBLE);
                    } else {
                        llexternalDTF.setVisibility(View.GONE);
                    }
                    // The scale arrays are indexed by style ordinal, so min, max and scale need
                    // one entry for every TraceStyle.
                    chart.GetCharView().GetRenderer().
                            setYAxisMin(SWRChart.traces[SWRChart.traceSelected].scale.min[SWRChart.traces[SWRChart.traceSelected].style.ordinal()],
                                    SWRChart.traceSelected);
                    chart.GetCharView().GetRenderer().
                            setYAxisMax(SWRChart.traces[SWRChart.traceSelected].scale.max[SWRChart.traces[SWRChart.traceSelected].style.ordinal()],
                                    SWRChart.traceSelected);
                    chart.GetCharView().GetRenderer().
                            setScale(SWRChart.traces[SWRChart.traceSelected].scale.scale[SWRChart.traces[SWRChart.traceSelected].style.ordinal()],
                                    SWRChart.traceSelected);
                    v.setText(Trace.titles[pos]);
                    RefreshTraceScaleUI(true);
                    mChartView.invalidate();
                }
                // The highlight is cleared whether or not the selection changed.
                v.setBackgroundColor(Color.TRANSPARENT);

            }
        });
        qa.show(v, true, false);
    }

    public void ShowPortAction(final TextView v) {
        v.setBackgroundResource(R.drawable.textview_shape);
        QuickAction3D qa = new QuickAction3D(this, 1);

        int length = Trace.ports.length;
        for (int i = 0; i < length; i++) {
            ActionItem3D item = null;
            if (Trace.ports[i].equals(v.getText()))
                item = new ActionItem3D(i, Trace.ports[i], R.drawable.itemsel);
            else
                item = new ActionItem3D(i, Trace.ports[i], R.drawable.item);
            qa.addActionItem(item);
        }

        qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction3D source, int pos, int actionId) {
                // Choosing the port already shown only clears the highlight.
                if (!v.getText().toString().equals(Trace.ports[pos])) {
                    Trace trace = (Trace) v.getTag();
                    trace.measPort = Trace.PortStyle.values()[pos];
                    SWRChart.traces[SWRChart.traceSelected].SetPortStyle(pos);
                    v.setText(Trace.ports[pos]);
                }
                v.setBackgroundColor(Color.TRANSPARENT);

            }
        });

        qa.show(v, true, false);
    }

    public void RefreshMarkerValuesUI() {
        // There is nothing to refresh when the selected trace has no markers.
        int trace_index = SWRChart.traceSelected;
        Markers markers = SWRChart.traces[trace_index].markers;
        if (SWRChart.traces[trace_index].markers == null ||
                markers.GetMarkerCount() <= 0) {

            return;
        }
        LinearLayout markerLyt = (LinearLayout) findViewById(R.id.lllegendmarkers);
        // one legend row per marker of the selected trace
        for (int i = 0; i < SWRChart.traces[trace_index].markers.GetMarkerCount(); i++) {
            // This assumes lllegendmarkers has at least one child row per marker, in marker order.
            LinearLayout markerItemLayout = (LinearLayout) markerLyt.getChildAt(i);
            TextView markerItemView2 = (TextView) markerItemLayout.findViewById(R.id.tv_two);
            TextView markerItemView3 = (TextView) markerItemLayout.findViewById(R.id.tv_three);
            TextView markerItemView4 = (TextView) markerItemLayout.findViewById(R.id.tv_four);
            TextView markerItemView5 = (TextView) markerItemLayout.findViewById(R.id.tv_five);
            double value;
            // In delta mode every marker except the selected one shows its offset from the
            // selected marker, e.g. -10 against a selected -15 shows 5; the selected marker shows
            // its own value.
            if (SWRChart.traces[SWRChart.traceSelected].deltaMarker &&
                    i != markers.markerSelected) {
                value = markers.GetMarkerAt(i).value - markers.GetMarkerAt(markers.markerSelected).value;
            } else {
                value = markers.GetMarkerAt(i).value;
            }
            // This index selects the row of the saved math data that belongs to marker i.
            int memTraceDataLocation = getMarkerPosition(markers, i);

            double impedancePhase = getImpedancePhase(memTraceDataLocation);

            // math trace
            String mathDataImpedance = getMemImpedance(memTraceDataLocation);
            double mathDataPhase = getImpedanceMemPhase(memTraceDataLocation);

            // math SWR
            double mathSwr = getMemSWR(memTraceDataLocation);

            // math returnloss
            double mathreturnLoss = getMemReturnloss(memTraceDataLocation);
            double cableloss = getMemCableloss(mathreturnLoss);

            //update smith chart
            double[] coefPoint = new double[2];
            coefPoint[0] = SWRChart.traces[trace_index].markers.GetMarkerAt(i).real;
            coefPoint[1] = SWRChart.traces[trace_index].markers.GetMarkerAt(i).imag;
            String markR = getSmithImpedance(coefPoint[0], coefPoint[1]);
            String strFH = getSmithFH(trace_index, i, coefPoint[0], coefPoint[1]);

            double[] mathSwrPoint = new double[2];
            // The saved row is read as a real and imaginary pair, just like the marker's own point
            // above.
            mathSwrPoint[0] = SWRChart.datactrl.mathDataSaved[memTraceDataLocation][0];
            mathSwrPoint[1] = SWRChart.datactrl.mathDataSaved[memTraceDataLocation][1];
            String mathMarkR = getSmithImpedance(mathSwrPoint[0], mathSwrPoint[1]);
            String mathStrFH = getSmithFH(trace_index, i, mathSwrPoint[0], mathSwrPoint[1]);
            //update text UI
            if ((SWRChart.traces[trace_index].style == Trace.TraceStyle.SWR) || (SWRChart.traces[trace_index].style == Trace.TraceStyle.DTF_SWR)) {
                markerItemView2.setText(GetDoubleStr(value, 4));
                markerItemView3.setVisibility(View.GONE);
                if ((SWRChart.datactrl.bDataMath) && (showMemTrace)) {
                    markerItemView4.setText(GetDoubleStr(mathSwr, 4));
                    markerItemView5.setVisibility(View.GONE);
                }
            } else if (SWRChart.traces[trace_index].style == Trace.TraceStyle.IMPEDANCE) {
                markerItemView2.setVisibility(View.VISIBLE);

                markerItemView3.setVisibility(View.VISIBLE);
                // The number of decimals comes from GetMarkerValueAcc applied to the value itself.
                markerItemView2.setText(GetDoubleStr(value, GetMarkerValueAcc(value)) + " Ω");

                markerItemView3.setText(GetDoubleStr(impedancePhase,
                        GetMarkerValueAcc(impedancePhase)) + " °");
                if (SWRChart.datactrl.bDataMath && showMemTrace) {
                    markerItemView4.setText(mathDataImpedance + " Ω");
                    markerItemView5.setText(GetDoubleStr(mathDataPhase,
                            GetMarkerValueAcc(mathDataPhase)) + " °");
                }

            } else if (SWRChart.traces[trace_index].style == Trace.TraceStyle.SMITH) {

                markerItemView2.setText(markR + " Ω");
                markerItemView2.setVisibility(View.VISIBLE);
                markerItemView3.setVisibility(View.VISIBLE);
                markerItemView3.setText(strFH);
                markerItemView4.setVisibility(View.GONE);
                markerItemView5.setVisibility(View.GONE);
                // For the Smith chart, views 4 and 5 are shown only for the memory trace and are
                // hidden otherwise.
                if (SWRChart.datactrl.bDataMath && showMemTrace) {
                    markerItemView4.setVisibility(View.VISIBLE);
                    markerItemView4.setText(mathMarkR + "Ω");
                    markerItemView5.setVisibility(View.VISIBLE);
                    markerItemView5.setText(mathStrFH);
                } else {
                    markerItemView4.setVisibility(View.GONE);
                    markerItemView5.setVisibility(View.GONE);
                }
            } else if (SWRChart.traces[trace_index].style == Trace.TraceStyle.PHASE) {
                markerItemView3.setText(GetDoubleStr(value, GetMarkerValueAcc(value)) + " °");
                markerItemView3.setVisibility(View.VISIBLE);
                markerItemView2.setVisibility(View.GONE);
                markerItemView4.setVisibility(View.GONE);
                markerItemView5.setVisibility(View.GONE);
                if ((SWRChart.datactrl.bDataMath) && showMemTrace) {
                    markerItemView5.setText(GetDoubleStr(mathDataPhase,
                            GetMarkerValueAcc(mathDataPhase)) + " °");
                }
            } else if (SWRChart.traces[trace_index].style == Trace.TraceStyle.CABLE_LOSS) {
                markerItemView2.setText(GetDoubleStr(value, 4) + " dB");
                if ((SWRChart.datactrl.bDataMath) && showMemTrace) {
                    markerItemView4.setText(GetDoubleStr(cableloss, 4) + " dB");
                }
            } else if (SWRChart.traces[trace_index].style == Trace.TraceStyle.SPECTRUM) {
                markerItemView2.setText(GetDoubleStr(value, 3) + " dBm");
                if ((SWRChart.datactrl.bDataMath) && showMemTrace) {
                    markerItemView4.setText(GetDoubleStr(cableloss, 3) + " dBm");
                }
            } else {
                markerItemView2.setText(GetDoubleStr(value, 4) + " dB");
                if ((SWRChart.datactrl.bDataMath) && showMemTrace) {
                    markerItemView4.setText(GetDoubleStr(mathreturnLoss, 4) + " dB");
                }
            }
        }

    }

    public void RefreshScaleValue() {
        RefreshTraceScaleUI(true);
    }
}
