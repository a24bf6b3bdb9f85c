package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.calnolor.sitehawk.archive.NArchive;
import com.calnolor.sitehawk.base.CableParameter;
import com.calnolor.sitehawk.base.DTF;
import com.calnolor.sitehawk.base.ScanParams;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.tool.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.http.util.EncodingUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {

	private static int[] $SWITCH_TABLE$com$calnolor$sitehawk$base$DTF$UNIT;
	private static int[] $SWITCH_TABLE$com$calnolor$sitehawk$base$DataControl$DataMath;
	private static int[] $SWITCH_TABLE$com$calnolor$sitehawk$base$Trace$TraceStyle;
	private static SiteHawkApplication app;
	public static SWRChart chart;
	public static final String sdcardPath = Environment
			.getExternalStorageDirectory().getPath();
	private static String versionName = "";
	public static int type = 0;
	private EditCableDialog CableDlg;
	private Location mLocation;
	public FrameLayout mView;

	private Bitmap createBitmap(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		// Only landscape captures get the time and position overlay; portrait ones are returned
		// unchanged.
		if (w >= h)// for flat picture
		{

			int num = SWRChart.trace_count;
			int top = mView.getTop() + 65;

			Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmpTemp);
			int length;
			Paint p = new Paint();
			String familyName = "DroidSans";
			Typeface font = Typeface.create(familyName, Typeface.BOLD);
			p.setColor(Color.WHITE);
			p.setTypeface(font);
			p.setTextSize(35);
			canvas.drawBitmap(src, 0, 0, p);

			Date date = new Date();
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(
					"yyyy/MM/dd  HH:mm:ss");
			String datatime = datetimeFormat.format(date);

			length = (int) p.measureText(datatime);
			// Right-aligned with a 20 px margin; the baseline sits 56 px per trace below the view
			// top plus 65, so with 2 traces and a top of 0 it is at 177.
			canvas.drawText(datatime, w - length - 20, num * 56 + top, p);

			// The coordinate line is drawn only when getnBattary() returns 6.
			if (app.getnBattary() == 6) {
				if (mLocation == null) {
					// A Location with no fix reports 0.0 for both latitude and longitude.
					mLocation = new Location("");
				}
				String strLongitude = String.format("Lng:%.7f°",
						mLocation.getLongitude());
				String strLatitude = String.format("Lat:%.7f°",
						mLocation.getLatitude());
				String strgps = strLongitude + "  " + strLatitude;
				length = (int) p.measureText(strgps);

				// Drawn 50 px below the time line.
				canvas.drawText(strgps, w - length - 20, num * 56 + top + 50, p);
			}
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			return bmpTemp;
		} else// for stand picture
		{
			return src;
		}

	}

	public void ScreenShots(String name, int type) {
		View v1 = findViewById(R.id.chart);
		// Switching the cache off and on again discards any stale cache, so the capture shows the
		// chart as currently drawn.
		v1.setDrawingCacheEnabled(false);
		boolean bCache = true;
		if (!v1.isDrawingCacheEnabled()) {
			v1.setDrawingCacheEnabled(true);
			bCache = false;
		}
		v1.setDrawingCacheQuality(FrameLayout.DRAWING_CACHE_QUALITY_HIGH);
		// A copy is taken because the cache bitmap is released once the cache is switched off
		// below.
		Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
		v1.setDrawingCacheEnabled(bCache);
		bitmap = expandBitmap(bitmap);
		File bitmapFile = new File(name);
		FileOutputStream bitmapWtriter = null;
		try {
			bitmapWtriter = new FileOutputStream(bitmapFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// Colors are inverted only when saveInverseImage is false.
			if (!SWRChart.saveInverseImage) {
				bitmap = InvertColors(bitmap);
			}
			if (type == 1) {
				// PNG is lossless, so the quality value 90 applies to JPEG only.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, bitmapWtriter);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bitmapWtriter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SaveCableList(String name) {
		NArchive na = NArchive.createFile(name, false);
		na.open();
		// This header must stay in the shape LoadCableList expects: one '=' before the count, then
		// the count, then a newline.
		na.writeStringD("/*!!!DO NOT MODIFY!!!!*/\n[CableList] Version=1 CableCount="
				+ DTF.mCableList.size() + "\n");
		if (DTF.mCableList.size() > 0) {
			for (int i = 0; i < DTF.mCableList.size(); ++i) {
				na.writeStringD("CableName" + DTF.mCableList.get(i).getCableindex() + "="
						+ DTF.mCableList.get(i).getName() + "\n");
				
				na.writeStringD("Velocity" + DTF.mCableList.get(i).getCableindex() + "="
						+ DTF.mCableList.get(i).getVelocity() + "\n");
				
				na.writeStringD("CableLoss" + DTF.mCableList.get(i).getCableindex() + "="
						+ DTF.mCableList.get(i).getCableloss() + "\n");
				
				na.writeStringD("Frequency" + DTF.mCableList.get(i).getCableindex() + "="
						+ DTF.mCableList.get(i).getCableFre() + "\n");
			}
		}
		na.close();
	}

	public void LoadCableList(String name) {
		try {
			FileInputStream fin = new FileInputStream(name);
			int len = fin.available();
			byte[] buffer = new byte[len];
			fin.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
			// The first '=' in the file ends "Version", so after this cut the next '=' is the one
			// after CableCount; the header comment line must contain no '='.
			res = res.substring(res.indexOf('=') + 1);
			int num = Integer.valueOf(res.substring(res.indexOf("=") + 1,
					res.indexOf("\n")));
			res = res.substring(res.indexOf('\n') + 1);
			DTF.mCableList.clear();
			// Records are read by position, four lines each in the order name, velocity, loss,
			// frequency; the digits after each key are ignored and cables are renumbered from 1.
			for (int i = 0; i < num; ++i) {
				CableParameter ca = new CableParameter();
				ca.setCableindex(i + 1);
				// A value runs from the first '=' to the end of its line, so a name may itself
				// contain '='; every line, the last one included, must end in a newline or the
				// substring call throws.
				ca.setName(res.substring(res.indexOf("=") + 1,
						res.indexOf("\n")));
				res = res.substring(res.indexOf('\n') + 1);
				ca.setVelocity(Double.valueOf(res.substring(
						res.indexOf("=") + 1, res.indexOf("\n"))));
				res = res.substring(res.indexOf('\n') + 1);
				ca.setCableloss(Double.valueOf(res.substring(
						res.indexOf("=") + 1, res.indexOf("\n"))));
				res = res.substring(res.indexOf('\n') + 1);
				
				ca.setCableFre(Double.valueOf(res.substring(
						res.indexOf("=") + 1, res.indexOf("\n"))));
				res = res.substring(res.indexOf('\n') + 1);
				DTF.mCableList.add(ca);
			}
			if (CableDlg != null && CableDlg.isShowing()) {
				CableDlg.RefreshListView(CableDlg.getContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void InitCable() {
		File fDir = new File(sdcardPath + "/sitehawk/");
		if (!fDir.exists())
			fDir.mkdirs();
		File file = new File(sdcardPath + "/sitehawk/CableList.ini");
		if (file.exists() && file.length() > 0) {
			LoadCableList(sdcardPath + "/sitehawk/CableList.ini");
		} else {
			InitCableList();
		}

		// Also covers a missing file, an empty file, a count of 0 and a load that failed before
		// its first cable: the built-in table fills the list.
		if (DTF.mCableList.isEmpty()) {
			for (int i = 0; i < DTF.gCableList.length; ++i) {
				CableParameter cablep = new CableParameter();
				cablep.setCableindex(i + 1);
				cablep.setName(DTF.gCableList[i][0]);
				cablep.setVelocity(Double.valueOf(DTF.gCableList[i][1]));
				cablep.setCableloss(Double.valueOf(DTF.gCableList[i][2]));
				cablep.setCableFre(Double.valueOf(DTF.gCableList[i][3]));
				DTF.mCableList.add(cablep);
			}
		}
	}

	public static void InitCableList() {
		LogUtil.d("swrtester", "InitCableList");
		// This writes CableListBak.ini, not CableList.ini, so InitCable still finds no
		// CableList.ini on the next start.
		NArchive na = NArchive.createFile(sdcardPath
				+ "/sitehawk/CableListBak.ini", false);
		na.open();
		na.writeStringD("/*本文件可以手动修改下面的电缆列表，但是在修改时参数列表需要严格按照对应的格式，在等号后面不能有空格*/\n[CableList] Version=1 CableCount="
				+ DTF.gCableList.length + "\n");
		for (int i = 0; i < DTF.gCableList.length; ++i) {
			// Keys here are numbered from 0, while SaveCableList uses the 1-based cable index; the
			// loader ignores the number, so both read back the same.
			na.writeStringD("CableName" + i + "=" + DTF.gCableList[i][0]
					+ "\n");
			
			na.writeStringD("Velocity" + i + "=" + DTF.gCableList[i][1]
					+ "\n");
			
			na.writeStringD("CableLoss" + i + "=" + DTF.gCableList[i][2]
					+ "\n");
			
			na.writeStringD("Frequency" + i + "=" + DTF.gCableList[i][3]
					+ "\n");
		}
		na.close();
	}

	public void writeFiles(String name, String content) {
		try {
			// MODE_PRIVATE replaces any existing file of this name in the app's private storage.
			FileOutputStream fos = openFileOutput(name, Context.MODE_PRIVATE);
			// getBytes() uses the platform default charset, and readFiles decodes with the same
			// default.
			fos.write(content.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns null if the file cannot be opened or read.
	public String readFiles(String filename) {
		String content = null;
		try {
			FileInputStream fis = openFileInput(filename);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (true) {
				int len = fis.read(buffer);
				if (len == -1)
					break;
				baos.write(buffer, 0, len);
			}
			content = baos.toString();
			fis.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	public void SaveXML(String filename) {
		File file = new File(filename);
		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			try {
				createXMLFile(outputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	// The caller owns the stream; this method flushes it but does not close it.
	public void createXMLFile(OutputStream os) throws IOException {
		Document document = DocumentHelper.createDocument();

		Element root = DocumentHelper.createElement("SiteHawkFile");
		document.setRootElement(root);
		root.addAttribute("version", "1");

		Element DeviceInfo = root.addElement("DeviceInformation");
		Element model = DeviceInfo.addElement("model");
		// A type with no matching branch leaves the model element empty.
		if (type == 90) {
			model.setText("SK-9000");
		} else if (type == 60) {
			model.setText("SK-6000");
		} else if (type == 45) {
			model.setText("SK-4500");
		} else if (type == 40) {
			model.setText("SK-4000");
		} else if (type == 10) {
			model.setText("SK-1000");
		} else if (type == 6) {
			model.setText("T9510-600");
		} else if (type == 2) {
			model.setText("SK-200");
		}
		Element serialnumber = DeviceInfo.addElement("serialnumber");
		String strEsn=app.getStrEsn();
		serialnumber.setText(strEsn);
		Element appversion = DeviceInfo.addElement("appversion");
		appversion.setText(versionName);

		Element MeasurementConfig = root
				.addElement("MeasurementConfiguration");
		Element dateTime = MeasurementConfig.addElement("DateTime");
		// DateTime, location and the limit block below are written as fixed values, not measured
		// ones.
		dateTime.setText("2010-02-02-16T01:01:01-05:00-05:00");
		Element Location = MeasurementConfig.addElement("Location");
		Element locationName = Location.addElement("LocationName");
		locationName.setText("Example Site");
		Element latitude = Location.addElement("Latitude");
		latitude.setText("40.0000000");
		Element longitude = Location.addElement("Longitude");
		longitude.setText("-80.0000000");
		Element calibration = MeasurementConfig.addElement("Calibration");
		if (SWRChart.datactrl.bCalCorrect) {
			calibration.setText("true");
		} else {
			calibration.setText("false");
		}
		Element Frequency = MeasurementConfig.addElement("Frequency");
		Element start = Frequency.addElement("Start");
		start.setText("" + GetStartFreq());
		Element stop = Frequency.addElement("Stop");
		stop.setText("" + GetStopFreq());
		Element ifbw = MeasurementConfig.addElement("IFBW");
		ifbw.setText(ScanParams.IFBWs[SWRChart.scanparams.ifbwIndex]);
		Element points = MeasurementConfig.addElement("Points");
		points.setText("" + GetPoints());
		Element DTFConfiguration = MeasurementConfig
				.addElement("DTFConfiguration");
		Element Cable = DTFConfiguration.addElement("Cable");
		Element typename = Cable.addElement("Typename");
		typename.setText("" + SWRChart.dtfparams.cablename);
		Element distanceUnit = Cable.addElement("DistanceUnit");
		distanceUnit.setText("METER");
		Element loss = Cable.addElement("Loss");
		loss.setText("" + SWRChart.dtfparams.cable_loss);
		Element velocity = Cable.addElement("Velocity");
		velocity.setText("" + SWRChart.dtfparams.velocity);

		Element Distance = DTFConfiguration.addElement("Distance");
		Element distanceUnit1 = Distance.addElement("DistanceUnit");
		Element startD = Distance.addElement("Start");
		Element stopD = Distance.addElement("Stop");

		// case numbers follow the enum constants' declaration order
		switch ($SWITCH_TABLE$com$calnolor$sitehawk$base$DTF$UNIT()[SWRChart.dtfparams.unit.ordinal()]) {
		case 1:
			distanceUnit1.setText("TIME");
			startD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[0].start, 2));
			stopD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[0].stop, 2));
			break;
		case 2:
			distanceUnit1.setText("METER");
			startD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[1].start, 2));
			stopD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[1].stop, 2));
			break;
		case 3:
			distanceUnit1.setText("FOOT");
			startD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[2].start, 2));
			stopD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[2].stop, 2));
			break;
		default:
			// An unknown unit falls back to the meter settings in unitset[1].
			distanceUnit1.setText("METER");
			startD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[1].start, 2));
			stopD.setText(""
					+ DTF.RoundDouble(SWRChart.dtfparams.unitset[1].stop, 2));
			break;
		}

		Element windowType = DTFConfiguration.addElement("WindowType");
		// winparam is expected to be 0, 6 or 12; any other value is saved as NORMAL.
		switch (SWRChart.dtfparams.winparam) {
		case 0: // minimum
			windowType.setText("MININUM");
			break;
		case 6: // normal
			windowType.setText("NORMAL");
			break;
		case 12: // maximum
			windowType.setText("MAXINUM");
			break;
		default:
			windowType.setText("NORMAL");
			break;
		}

		Element DataMath = MeasurementConfig.addElement("DataMath");
		Element state = DataMath.addElement("State");
		if (SWRChart.datactrl.bDataMath) {
			state.setText("true");
			Element function = DataMath.addElement("Function");
			// Any DataMath constant beyond the first four is saved as ADDTRACT.
			switch ($SWITCH_TABLE$com$calnolor$sitehawk$base$DataControl$DataMath()[SWRChart.datactrl.datamath.ordinal()]) {
			case 1:
				function.setText("ADDTRACT");
				break;
			case 2:
				function.setText("SUBTRACT");
				break;
			case 3:
				function.setText("MULTRACT");
				break;
			case 4:
				function.setText("DIVTRACT");
				break;
			default:
				function.setText("ADDTRACT");
				break;
			}

			Element MemoryData = DataMath.addElement("MemoryData");
			// mathDataSaved and measFreqs must hold at least GetPoints() entries, or this loop
			// throws.
			for (int i = 0; i < GetPoints(); i++) {
				Element DataItem = MemoryData.addElement("DataItem");
				Element freq = DataItem.addElement("Freq");
				freq.setText("" + chart.measFreqs[i]);
				Element real = DataItem.addElement("Real");
				real.setText("" + SWRChart.datactrl.mathDataSaved[i][0]);
				Element imag = DataItem.addElement("Imag");
				imag.setText("" + SWRChart.datactrl.mathDataSaved[i][1]);
			}
		} else {
			state.setText("false");
		}

		Element MeasurementData = root.addElement("MeasurementData");
		for (int i = 0; i < SWRChart.trace_count; ++i) {
			Element Trace = MeasurementData.addElement("Trace");
			Trace.addAttribute("id", "" + (i + 1));
			Element traceType = Trace.addElement("TraceType");
			// Any style beyond the first five is saved as S11-RL.
			switch ($SWITCH_TABLE$com$calnolor$sitehawk$base$Trace$TraceStyle()[SWRChart.traces[i].style.ordinal()]) {
			case 1:
				traceType.setText("S11-SWR");
				break;
			case 2:
				traceType.setText("S11-RL");
				break;
			case 3:
				traceType.setText("S11-CL");
				break;
			case 4:
				traceType.setText("S11-DSWR");
				break;
			case 5:
				traceType.setText("S11-DRL");
				break;
			default:
				traceType.setText("S11-RL");
				break;
			}

			Element DisplayConfig = Trace.addElement("DisplayConfiguration");
			Element Scale = DisplayConfig.addElement("Scale");
			Element top = Scale.addElement("top");
			top.setText("" + SWRChart.traces[i].scale.max);
			Element bottom = Scale.addElement("bottom");
			bottom.setText("" + SWRChart.traces[i].scale.min);
			Element limit = DisplayConfig.addElement("limit");
			Element limitType = limit.addElement("LimitType");
			limitType.setText("MAX");
			Element value = limit.addElement("value");
			value.setText("-2");
			Element failflag = limit.addElement("failflag");
			failflag.setText("true");

			Element markerlist = DisplayConfig.addElement("markerlist");
			Element delta = markerlist.addElement("delta");
			delta.setText("true");

			for (int j = 0; j < SWRChart.traces[i].markers.GetMarkerCount(); j++) {
				Element markeritem = markerlist.addElement("markeritem");
				markeritem.addAttribute("id", "" + (j + 1));
				Element state1 = markeritem.addElement("state");
				state1.setText("true");
				Element position = markeritem.addElement("position");
				position.setText("" + SWRChart.traces[i].markers.step[0]);
			}

		}

		Element Rawdata = MeasurementData.addElement("Rawdata");
		for (int i = 0; i < GetPoints(); i++) {
			Element DataItem = Rawdata.addElement("DataItem");
			Element freq = DataItem.addElement("Freq");
			freq.setText("" + chart.measFreqs[i]);
			Element real = DataItem.addElement("Real");
			// measData holds interleaved pairs: point i has its real part at 2i and its imaginary
			// part at 2i+1, so point 3 uses indexes 6 and 7.
			real.setText("" + chart.measData[i * 2]);
			Element imag = DataItem.addElement("Imag");
			imag.setText("" + chart.measData[i * 2 + 1]);
		}

		// Indents with two spaces and puts each element on its own line.
		OutputFormat format = new OutputFormat("  ", true);

		XMLWriter xmlWriter = new XMLWriter(os, format);
		xmlWriter.write(document);
		// the writer buffers its output; push it to the stream
		xmlWriter.flush();
	}

}
