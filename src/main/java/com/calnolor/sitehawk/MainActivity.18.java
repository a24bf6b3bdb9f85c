package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.InputObject;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.ActionItem3D;
import com.calnolor.sitehawk.quickaction.QuickAction3D;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYSeriesRenderer;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class MainActivity extends Activity {

    public Activity act=this;
    private QuickAction3D qaback;
    public static String inputTitle="";
    public GraphicalView mChartView;
    private LinearLayout llexternalDTF;
    private double dDTFMax;

    public void RefreshScaleUI(TextView tv){
        // Only acts when tv sits two levels inside a ListView, as in a quick-action menu. Row 1 of
        // that list shows the maximum and row 2 the minimum, each in the row's child 1. Both
        // values come from the selected trace's scale entry for its current style, rounded to 2
        // places.
        if(tv==null||tv.getParent().getParent().getClass()!=ListView.class)
            return;
        ListView qaParent=(ListView)tv.getParent().getParent();
        ((TextView)((LinearLayout) qaParent.getChildAt(1)).getChildAt(1)).setText(
                act.getString(R.string.MainActivity_STR_133).toString()+" "+
                        DTF.RoundDouble(SWRChart.traces[SWRChart.traceSelected].scale.max[SWRChart.traces[SWRChart.traceSelected].style.ordinal()],2));
        QuickAction3D.HighLightEditValue(
                (TextView)((LinearLayout)qaParent.getChildAt(1)).getChildAt(1),true);
        ((TextView)((LinearLayout) qaParent.getChildAt(2)).getChildAt(1)).setText(
                act.getString(R.string.MainActivity_STR_134).toString()+" "+
                        DTF.RoundDouble(SWRChart.traces[SWRChart.traceSelected].scale.min[SWRChart.traces[SWRChart.traceSelected].style.ordinal()],2));
        QuickAction3D.HighLightEditValue(
                (TextView)((LinearLayout)qaParent.getChildAt(2)).getChildAt(1),true);
    }

    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    public void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps every other window flag.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        // Also drops FLAG_LAYOUT_NO_LIMITS so content no longer extends under the system bars.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
    public void RefreshFullScreen(){
        if(SWRChart.fullScreen){
            setFullScreen();
        }else{
            quitFullScreen();
        }
    }
    public void ShowConnectingAlert(){
        LinearLayout llConnecting=(LinearLayout) findViewById(R.id.llconnecting);
        // The visibility check stops repeated calls from restarting the spin animation while the
        // alert is already up.
        if(llConnecting.getVisibility()!=View.VISIBLE){
            ImageView image = (ImageView)findViewById(R.id.ivDeviceAnim);
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            image.startAnimation(operatingAnim);
            llConnecting.setVisibility(View.VISIBLE);
        }
    }
    public void HideConnectingAlert(){
        LinearLayout llConnecting=(LinearLayout) findViewById(R.id.llconnecting);
        // The animation is cleared before hiding, and only once, while the alert is still showing.
        if(llConnecting.getVisibility()!=View.GONE){
            ImageView image = (ImageView)findViewById(R.id.ivDeviceAnim);
            image.clearAnimation();
            llConnecting.setVisibility(View.GONE);
        }
    }
    public void RefreshChartSet(){
        // Series renderers 0-3 mirror the live traces and 4-7 the memory traces at index i-4, so
        // the renderer must hold at least 8 series in that order.
        for(int i=0;i<8;i++){
            if(i<4){
                mChartView.GetRenderer().getSeriesRendererAt(i).setColor(SWRChart.traces[i].color);
                SWRChart.traces[i].limit.color=SWRChart.limitColor;
                ((XYSeriesRenderer) mChartView.GetRenderer().getSeriesRendererAt(i)).setLineWidth(SWRChart.lineWidth);
                mChartView.GetRenderer().setYAxisMin(
                        SWRChart.traces[i].scale.min[SWRChart.traces[i].style.ordinal()],i);
                mChartView.GetRenderer().setYAxisMax(
                        SWRChart.traces[i].scale.max[SWRChart.traces[i].style.ordinal()],i);
                mChartView.GetRenderer().setScale(
                        SWRChart.traces[i].scale.scale[SWRChart.traces[i].style.ordinal()],i);
            }else{
                mChartView.GetRenderer().getSeriesRendererAt(i).setColor(SWRChart.mem_traces[i-4].color);
                SWRChart.mem_traces[i-4].limit.color=SWRChart.limitColor;
                ((XYSeriesRenderer) mChartView.GetRenderer().getSeriesRendererAt(i)).setLineWidth(SWRChart.lineWidth);
                mChartView.GetRenderer().setYAxisMin(
                        SWRChart.mem_traces[i - 4].scale.min[SWRChart.mem_traces[i - 4].style.ordinal()], i);
                mChartView.GetRenderer().setYAxisMax(
                        SWRChart.mem_traces[i - 4].scale.max[SWRChart.mem_traces[i - 4].style.ordinal()], i);
                mChartView.GetRenderer().setScale(
                        SWRChart.mem_traces[i - 4].scale.scale[SWRChart.mem_traces[i-4].style.ordinal()], i);
            }
        }
        // set text size
        DisplayMetrics dm=act.getResources().getDisplayMetrics();
        // The configured font size is scaled by the screen's scaledDensity, so 12 at a
        // scaledDensity of 2.0 gives 24 px labels.
        mChartView.GetRenderer().setLabelsTextSize(SWRChart.fontSize * dm.scaledDensity);
    }
    public void RefreshChartUI(){
        RefreshChartSet();
        // Renderer settings are applied before invalidating so the redraw picks them up.
        mChartView.invalidate();
    }
    public void RefreshChartXLabels(){
        // Only redraws the chart and does not reapply colours, scales or text size.
        mChartView.invalidate();
    }
    public void RefreshDTFMaxUI(){
        // dDTFMax is only ever set here and is kept in metres. The DTF start and stop input titles
        // read it, so until this runs they show 0.
        dDTFMax=SWRChart.dtfparams.GetMaxDist(SWRChart.scanparams);
        // Feet are metres times 3.2808398950131, so 10 m shows as 32.81 ft.
        if(SWRChart.dtfparams.unit==DTF.UNIT.DTF_FT) {
            ((TextView) (llexternalDTF.getChildAt(2))).setText(
                    act.getString(R.string.DtfMax).toString() +
                            "  " + DTF.RoundDouble(dDTFMax * 3.2808398950131, 2) + " ft");
        } else {
            ((TextView) (llexternalDTF.getChildAt(2))).setText(
                    act.getString(R.string.DtfMax).toString() +
                            "  " + DTF.RoundDouble(dDTFMax, 2) + " m");
        }
    }
    public void RefreshMarkersPosition(int traceIndex,boolean bNeedRefreshUI){
        boolean bChanged=false;
        double sfreq=GetStartFreq();
        double efreq=GetStopFreq();

        // Each marker is clamped into the current start-stop frequency span. Both tests use the
        // marker's frequency as read before the loop.
        int count = SWRChart.traces[traceIndex].markers.GetMarkerCount();
        for (int i = 0; i < count; i++) {
            double f = SWRChart.traces[traceIndex].markers.GetMarkerAt(i).freq;
            if (f < sfreq) {
                bChanged=true;
                SWRChart.traces[traceIndex].markers.GetMarkerAt(i).freq = sfreq;
            }
            if (f > efreq) {
                bChanged=true;
                SWRChart.traces[traceIndex].markers.GetMarkerAt(i).freq = efreq;
            }
        }
        // The redraw only happens when the caller asks for it, a marker actually moved, and the
        // trace is the one on screen. Otherwise only the stored frequencies change.
        if(bNeedRefreshUI&&bChanged&&traceIndex==SWRChart.traceSelected) {
            ShowMarkers(traceIndex);
            mChartView.invalidate();
        }
    }
    public void RefreshMarkersPosition(boolean bNeedRefreshUI) {
        RefreshMarkersPosition(SWRChart.traceSelected,bNeedRefreshUI);
    }
    public void RefreshDTFUI(TextView tv){
        // The quick-action rows are refreshed only when tv belongs to an open menu. The external
        // DTF panel is always refreshed, so llexternalDTF must be set before this is called.
        if(tv!=null&&tv.getParent().getParent().getClass()==ListView.class) {
            ListView qaParent = (ListView)tv.getParent().getParent();
            ((TextView)((LinearLayout) qaParent.getChildAt(1)).getChildAt(1)).setText(
                    act.getString(R.string.MainActivity_STR_105).toString() + " "
                            + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].start, 2)
                            + " " + DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]);
            QuickAction3D.HighLightEditValue(
                    (TextView)((LinearLayout) qaParent.getChildAt(1)).getChildAt(1),true);
            ((TextView)((LinearLayout) qaParent.getChildAt(2)).getChildAt(1)).setText(
                    act.getString(R.string.MainActivity_STR_107).toString() + " "
                            + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].stop, 2)
                            + " " + DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]);
            QuickAction3D.HighLightEditValue(
                    (TextView)((LinearLayout) qaParent.getChildAt(2)).getChildAt(1),true);
        }
        ((TextView) (llexternalDTF.getChildAt(0))).setText(
                act.getString(R.string.MainActivity_STR_105).toString() + " "
                        + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].start, 2)
                        + " " + DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]);
        QuickAction3D.HighLightEditValue(
                (TextView)llexternalDTF.getChildAt(0),true);
        ((TextView) (llexternalDTF.getChildAt(1))).setText(
                act.getString(R.string.MainActivity_STR_107).toString() + " "
                        + DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].stop, 2)
                        + " " + DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()]);
        QuickAction3D.HighLightEditValue(
                (TextView)llexternalDTF.getChildAt(1),true);
        // Recomputing the maximum here keeps the displayed maximum and dDTFMax in step with the
        // new start and stop.
        RefreshDTFMaxUI();
    }
    public void ShowDTFAction(View v) {
        // Each item's position, 0 to 6, is the pos value handled by the click switch below. Adding
        // or reordering items means changing both places.
        final QuickAction3D qa = new QuickAction3D(this,1,false);

        ActionItem3D item = new ActionItem3D(0,act.getString(R.string.MainActivity_STR_104).toString()+" "+ DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()], R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item.setSticky(true);
        qa.addActionItem(item);
        ActionItem3D item1 = new ActionItem3D(1,act.getString(R.string.MainActivity_STR_105).toString()+" "+DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].start,2)+" "+DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()] , R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item1.setSticky(true);
        qa.addActionItem(item1);
        ActionItem3D item2 = new ActionItem3D(2,act.getString(R.string.MainActivity_STR_107).toString()+" "+DTF.RoundDouble(SWRChart.dtfparams.unitset[SWRChart.dtfparams.unit.ordinal()].stop,2)+" "+DTF.UnitStrs[SWRChart.dtfparams.unit.ordinal()] , R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item2.setSticky(true);
        qa.addActionItem(item2);
        // The window_values label is picked by winparam / 6, so a winparam of 12 shows entry 2.
        // The array must have an entry for every winparam this can hold.
        ActionItem3D item3 = new ActionItem3D(3,act.getString(R.string.MainActivity_STR_113).toString()+" "+getResources().getStringArray(R.array.window_values)[SWRChart.dtfparams.winparam / 6], R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item3.setSticky(true);
        qa.addActionItem(item3);
        ActionItem3D item4 = new ActionItem3D(4,act.getString(R.string.MainActivity_STR_173).toString()+" "+SWRChart.dtfparams.velocity, R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item4.setSticky(true);
        qa.addActionItem(item4);
        ActionItem3D item5;
        if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT)
            item5 = new ActionItem3D(5,act.getString(R.string.MainActivity_STR_174).toString()+" "+ GetDoubleStr((SWRChart.dtfparams.cable_loss / 3.2808398950131),4)+" dB/ft" , R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        else
            item5 = new ActionItem3D(5,act.getString(R.string.MainActivity_STR_174).toString()+" "+SWRChart.dtfparams.cable_loss+" dB/m" , R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item5.setSticky(true);
        qa.addActionItem(item5);
        ActionItem3D item6 = new ActionItem3D(6,act.getString(R.string.MainActivity_STR_175).toString()+" "+ SWRChart.dtfparams.GetCableName(), R.drawable.valueedit,ActionItem3D.ActionItemType.AIT_VALUE);
        item6.setSticky(true);
        qa.addActionItem(item6);
        // Keeps a reference to the most recently shown DTF menu.
        qaback=qa;
        qa.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction3D source, int pos,
                                    int actionId) {
                // Cases 0, 3 and 6 open their own sub-menus and leave io null. The other cases
                // build an InputObject, and the block after the switch then opens the numeric
                // input dialog.
                InputObject io = null;
                switch (pos) {
                    case 0:
                        ShowDTFUnitAction(source.getActionItem(pos).GetTvTitle());
                        break;
                    case 1:
                        if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
                            // The title includes the current maximum distance in the selected
                            // unit, which was taken from dDTFMax at its last refresh.
                            inputTitle = act.getString(R.string.DtfStart) + " " + GetDoubleStr(dDTFMax * 3.2808398950131, 2) + "ft)";
                        } else {
                            inputTitle = act.getString(R.string.DtfStart) + " " + GetDoubleStr(dDTFMax, 2) + "m)";
                        }
                        io=new InputObject(act,SWRChart.dtfparams,10);
                        break;
                    case 2:
                        if (SWRChart.dtfparams.unit == DTF.UNIT.DTF_FT) {
                            inputTitle = act.getString(R.string.DtfStop) + " " + GetDoubleStr(dDTFMax * 3.2808398950131, 2) + "ft)";
                        } else {
                            inputTitle = act.getString(R.string.DtfStop) + " " + GetDoubleStr(dDTFMax, 2) + "m)";
                        }
                        io=new InputObject(act,SWRChart.dtfparams,11);
                        break;
                    case 3:
                        ShowDTFWinParamAction(source.getActionItem(pos).GetTvTitle());
                        break;
                    case 4:
                        inputTitle = act.getString(R.string.MainActivity_STR_173);
                        io=new InputObject(act,SWRChart.dtfparams,16);
                        break;
                    case 5:
                        inputTitle = act.getString(R.string.MainActivity_STR_174);
                        io=new InputObject(act,SWRChart.dtfparams,17);
                        break;
                    case 6:
                        ShowCableListDialog(source.getActionItem(pos).GetTvTitle());
                        break;
                }
                if (io != null) {
                    TextView tvValue=source.getActionItem(pos).GetTvTitle();
                    io.setHighLight(true);
                    // ShowInputDlg receives the InputObject through the view's tag, so the tag
                    // must be set before the call.
                    tvValue.setTag(io);
                    ShowInputDlg(tvValue);
                }
            }
        });
        qa.show(v, false);
    }
}
