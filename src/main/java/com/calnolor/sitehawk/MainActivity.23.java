package com.calnolor.sitehawk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.calnolor.sitehawk.base.SWRFile;
import com.calnolor.sitehawk.chart.SWRChart;
import com.calnolor.sitehawk.quickaction.ActionItem3D;
import com.calnolor.sitehawk.quickaction.QuickAction3D;
import com.calnolor.sitehawk.tool.SpectrumValue;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * app main activity
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends Activity {
	// ShowMoreMenu reads this when building the menu and again on every click, so it must be
	// assigned before the menu opens.
	private static SiteHawkApplication app;

	// This is evaluated once, when the class loads.
	static public final String sdcardPath = Environment.getExternalStorageDirectory().getPath();

	/* whether the spectrum menu item is shown */
	public static boolean bSpectrum = false;

	private QuickAction3D qaback;

	// This gives the anonymous listeners a plain reference to this activity.
	public Activity act = this;

	/* on item click file action */
	public void ShowFileAction( View v) {
		final QuickAction3D qa = new QuickAction3D(this, 1, false);
		ActionItem3D item;

		// Item positions 0 to 12 are fixed here. The click handler and GetActionListTitleView(1),
		// (2), (9) and (10) rely on this order.
		if ( SWRChart.swrFile.saveType == SWRFile.SaveType.ST_STATUS_AND_CAL)
			item = new ActionItem3D( 0, act.getString(R.string.MainActivity_STR_236).toString(), R.drawable.chooser1, ActionItem3D.ActionItemType.AIT_CHOOSER);
		else
			item = new ActionItem3D( 0, act.getString(R.string.MainActivity_STR_237).toString(), R.drawable.chooser2, ActionItem3D.ActionItemType.AIT_CHOOSER);
		item.setSticky(true);
		qa.addActionItem(item);

		if ( SWRChart.swrFile.saveType == SWRFile.SaveType.ST_STATUS)
			item = new ActionItem3D( 1, act.getString(R.string.MainActivity_STR_238).toString(), R.drawable.save);
		else
			item = new ActionItem3D( 1, act.getString( R.string.MainActivity_STR_238_1).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		if ( SWRChart.swrFile.saveType == SWRFile.SaveType.ST_STATUS)
			item = new ActionItem3D( 2, act.getString(R.string.MainActivity_STR_239).toString(), R.drawable.load);
		else
			item = new ActionItem3D( 2, act.getString(R.string.MainActivity_STR_239_1).toString(), R.drawable.load);
		item.setSticky(true);
		qa.addActionItem(item);

		// The s1pType ordinal indexes the s1p_type array, so the array needs one entry per enum
		// constant, in declaration order.
		item = new ActionItem3D( 3, act.getString(R.string.MainActivity_STR_241).toString() + " " +
									getResources().getStringArray(R.array.s1p_type)[ SWRChart.swrFile.s1pType.ordinal()],
								R.drawable.valueedit, ActionItem3D.ActionItemType.AIT_VALUE);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 4, act.getString(R.string.MainActivity_STR_242).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 5, act.getString(R.string.MainActivity_STR_243).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 6, act.getString(R.string.MainActivity_STR_244).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 7, act.getString(R.string.MainActivity_STR_245).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 8, act.getString(R.string.MainActivity_STR_246).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		if ( SWRChart.saveInverseImage)
			item = new ActionItem3D( 9, act.getString(R.string.SaveInvertImageON).toString(), R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH);
		else
			item = new ActionItem3D( 9, act.getString(R.string.SaveInvertImageOFF).toString(), R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH);
		item.setSticky(true);
		qa.addActionItem(item);

		if ( SWRChart.siteName)
			item = new ActionItem3D( 10, act.getString(R.string.SiteNameON).toString(), R.drawable.switchon, ActionItem3D.ActionItemType.AIT_SWITCH);
		else
			item = new ActionItem3D( 10, act.getString(R.string.SiteNameOFF).toString(), R.drawable.switchoff, ActionItem3D.ActionItemType.AIT_SWITCH);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 11, act.getString(R.string.DeleteUserFile).toString(), R.drawable.delmarker);
		item.setSticky(true);
		qa.addActionItem(item);

		item = new ActionItem3D( 12, act.getString(R.string.MainActivity_STR_247).toString(), R.drawable.save);
		item.setSticky(true);
		qa.addActionItem(item);

		qa.setOnWinShownListener( new QuickAction3D.OnWinShownListener() {
			@Override
			public void onShown(QuickAction3D source) {
				TextView sp = (TextView)source.getRootView().findViewById(R.id.tvSeperator1);
				sp.setVisibility(View.VISIBLE);
				ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)sp.getLayoutParams();
				// The separator spans the popup with 4 px on each side (width minus 8, left margin
				// 4). It sits 15 px below the bottom of item 2, splitting the save/load pair from
				// the export items.
				param.width = source.getRootView().getWidth() - 8;
				param.leftMargin = 4;
				int[] loc = new int[2];
				source.GetActionListTitleView( 2).getLocationInWindow( loc);
				param.topMargin = loc[1] + source.GetActionListTitleView( 2).getHeight() + 15;
			}
		});

		qa.setOnActionItemClickListener( new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				// The dialog stays null for switch toggles, the s1p type submenu and the delete
				// screen, and only a built dialog is shown.
				FileDialog dlg = null;
				switch( pos) {
				// This flips between the two save types and retitles items 1 and 2 (save and load)
				// so their labels match the new format.
				case 0:			// change load and save file format
					if ( SWRChart.swrFile.saveType == SWRFile.SaveType.ST_STATUS) {
						SWRChart.swrFile.saveType = SWRFile.SaveType.ST_STATUS_AND_CAL;
						source.getActionItem(pos).setIcon( R.drawable.chooser1);
						source.getActionItem(pos).GetTvTitle().setText( act.getString( R.string.MainActivity_STR_236).toString());
						source.GetActionListTitleView( 1).setText( act.getString(R.string.MainActivity_STR_238_1).toString());
						source.GetActionListTitleView( 2).setText( act.getString(R.string.MainActivity_STR_239_1).toString());
					} else {
						SWRChart.swrFile.saveType = SWRFile.SaveType.ST_STATUS;
						source.getActionItem(pos).setIcon( R.drawable.chooser2);
						source.getActionItem(pos).GetTvTitle().setText( act.getString( R.string.MainActivity_STR_237).toString());
						source.GetActionListTitleView( 1).setText( act.getString(R.string.MainActivity_STR_238).toString());
						source.GetActionListTitleView( 2).setText( act.getString(R.string.MainActivity_STR_239).toString());
					}
					QuickAction3D.HighLightEditValue( source.getActionItem(pos).GetTvTitle(), true);
					QuickAction3D.HighLightEditValue( source.GetActionListTitleView( 1), true);
					QuickAction3D.HighLightEditValue( source.GetActionListTitleView( 2), true);
					break;

				case 1:
					// The extension follows the current save type: .sta for ST_STATUS, .cst
					// otherwise. The third argument is true here (save item) and false in case 2
					// (load item).
					if ( SWRChart.swrFile.saveType == SWRFile.SaveType.ST_STATUS)
						dlg = new FileDialog( act, ".sta", true);
					else
						dlg = new FileDialog( act, ".cst", true);
					break;

				case 2:
					if ( SWRChart.swrFile.saveType == SWRFile.SaveType.ST_STATUS)
						dlg = new FileDialog( act, ".sta", false);
					else
						dlg = new FileDialog( act, ".cst", false);
					break;

				case 3:				// show s1p type action
					ShowS1pTypeAction( source.getActionItem(pos).GetTvTitle());
					break;

				case 4:
					dlg = new FileDialog( act, ".s1p", true);
					break;

				case 5:
					dlg = new FileDialog( act, ".csv", true);
					break;

				case 6:
					dlg = new FileDialog( act, ".png", true);
					break;

				case 7:
					dlg = new FileDialog( act, ".jpeg", true);
					break;

				case 8:
					dlg = new FileDialog(act, ".XML", true);
					break;

				case 9:				// change invert save image
					if ( SWRChart.saveInverseImage) {
						SWRChart.saveInverseImage = false;
						source.getActionItem(pos).setIcon( R.drawable.switchoff);
						source.getActionItem(pos).setTitle( act.getString( R.string.SaveInvertImageOFF).toString());
						QuickAction3D.HighLightEditValue(source.GetActionListTitleView( 9), true);
					} else {
						SWRChart.saveInverseImage = true;
						source.getActionItem(pos).setIcon( R.drawable.switchon);
						source.getActionItem(pos).setTitle( act.getString( R.string.SaveInvertImageON).toString());
						QuickAction3D.HighLightEditValue(source.GetActionListTitleView( 9), true);
					}
					break;

				case 10:			// change site name
					if ( SWRChart.siteName == true) {
						SWRChart.siteName = false;
						source.getActionItem(pos).setIcon( R.drawable.switchoff);
						source.getActionItem(pos).setTitle( act.getString( R.string.SiteNameOFF).toString());
						QuickAction3D.HighLightEditValue(source.GetActionListTitleView( 10), true);
					} else {
						SWRChart.siteName = true;
						source.getActionItem(pos).setIcon( R.drawable.switchon);
						source.getActionItem(pos).setTitle( act.getString( R.string.SiteNameON).toString());
						QuickAction3D.HighLightEditValue(source.GetActionListTitleView( 10), true);
					}
					break;

				case 11:
					Intent deleteintent = new Intent(MainActivity.this, FileTypeDlg.class);
					startActivity(deleteintent);
					break;

				case 12:
					dlg = new FileDialog( act);
					break;
				}

				if ( dlg != null)
					dlg.show();
			}
		});

		qa.show( v, false);
	}

	/* right more menu item action */
	public void ShowMoreMenu(View v) {
		final QuickAction3D qa = new QuickAction3D(this, 0);
		ActionItem3D item;
		// Each item's id comes from this counter in add order. The click handler therefore
		// switches on position, so any reordering above must be mirrored in both switches below.
		int index = 0;

		/* if it is connect bluetooth, then add location */
		if ( app.isbBluetooth()) {
			item = new ActionItem3D( index++, R.drawable.map);
			item.setSticky(true);
			qa.addActionItem(item);
		}

		// Language 0 selects the icons with Chinese text, and any other value selects the English
		// set. The spectrum menu uses the same test for its labels.
		if ( SWRChart.language == 0) {
			/* insert menu item icon to current view */
			if ( bSpectrum) {
				item = new ActionItem3D( index++, R.drawable.pinpu);
				item.setSticky(true);
				qa.addActionItem(item);
			}

			item = new ActionItem3D( index++, R.drawable.datactrl_zn);
			item.setSticky(true);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.config_zn);
			item.setSticky(true);
			qa.addActionItem(item);

			// Reset and camera are the only items in this menu not marked sticky.
			item = new ActionItem3D( index++, R.drawable.reset_zn);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.save_load_zn);
			item.setSticky(true);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.camera_zn);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.system_zn);
			item.setSticky(true);
			qa.addActionItem(item);
		} else {
			/* insert menu item icon to current view */
			if ( bSpectrum) {
				item = new ActionItem3D( index++, R.drawable.pinpu_eg);
				item.setSticky(true);
				qa.addActionItem(item);
			}

			item = new ActionItem3D( index++, R.drawable.datactrl);
			item.setSticky(true);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.config);
			item.setSticky(true);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.reset);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.save_load);
			item.setSticky(true);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.camera);
			qa.addActionItem(item);

			item = new ActionItem3D( index++, R.drawable.system);
			item.setSticky(true);
			qa.addActionItem(item);
		}

		qa.setOnActionItemClickListener( new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				/* neither location nor spectrum item is shown: positions start at the data item */
				if ( !app.isbBluetooth() && !bSpectrum) {
					switch( pos) {
					default:
						break;
					case 0:
						ShowDataAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 1:
						ShowScanParamsAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 2:
						SureReSet();
						break;

					case 3:
						ShowFileAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 4:
						// The file name is a 14-digit timestamp down to the second, so two
						// captures in the same second get the same path.
						String path = sdcardPath + "/sitehawk/";
						Date date = new Date();
						SimpleDateFormat d = new SimpleDateFormat( "yyyyMMddHHmmss");
						SavePic( path + d.format(date) + ".png", 1);

						// The toast shows a user-facing folder label, not sdcardPath. It reuses
						// the same Date, so the name shown matches the file written.
						String strpath = "Internal storage/sitehawk/";
						Toast.makeText( act, strpath + d.format(date) + ".png", Toast.LENGTH_LONG).show();
						break;

					case 5:
						ShowSystemAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;
					}
				} else {
					/* get user click position */
					switch( pos) {
					default:
						break;
					// Position 0 opens the location action when Bluetooth is connected, and
					// otherwise the spectrum action.
					case 0:

						/* show bluetooth item */
						if ( app.isbBluetooth()) {
							ShowLocationAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
							break;
						}

						/* show spectrum action */
						if ( bSpectrum)
							ShowFreqSpecAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 1:
						ShowDataAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 2:
						ShowScanParamsAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 3:
						SureReSet();
						break;

					case 4:
						ShowFileAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;

					case 5:
						String path = sdcardPath + "/sitehawk/";
						Date date = new Date();
						SimpleDateFormat d = new SimpleDateFormat( "yyyyMMddHHmmss");
						SavePic( path + d.format(date) + ".png", 1);

						String strpath = "Internal storage/sitehawk/";
						Toast.makeText( act, strpath + d.format(date) + ".png", Toast.LENGTH_LONG).show();
						break;

					case 6:
						ShowSystemAction( (View) source.getActionItem(pos).GetIvIcon().getParent());
						break;
					}
				}
			}
		});

		// This keeps a reference to the most recently opened more menu.
		qaback = qa;
		qa.show( v, false);
	}

	/* spectrum menu item action  */
	public void ShowFreqSpecAction( View v) {
		final QuickAction3D qa = new QuickAction3D(this, 1, false);

		// Both label arrays must have the same length and order. Each index is the action id
		// stored in SpectrumValue.
		String[] ZH = { "清除书写", "最大保持值", "最小保持值", "平均值"};
		String[] EG = { "Clear write", "Max hold", "Min hold", "AverageValue"};
		int getActionID = SpectrumValue.getInstance().getID();
		ActionItem3D item = null;

		if ( SWRChart.language == 0) {
			for ( int i = 0; i < ZH.length; i++ ) {
				// This marks the current spectrum mode. If the stored id is outside 0 to 3, no
				// item is marked.
				if ( i == getActionID)
					item = new ActionItem3D( i, ZH[i], R.drawable.itemsel);
				else
					item = new ActionItem3D( i, ZH[i], R.drawable.item);
				qa.addActionItem(item);
			}
		} else {
			for ( int i = 0; i < EG.length; i++ ) {
				if ( i == getActionID)
					item = new ActionItem3D( i, EG[i], R.drawable.itemsel);
				else
					item = new ActionItem3D( i, EG[i], R.drawable.item);
				qa.addActionItem(item);
			}
		}

		qa.setOnActionItemClickListener( new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				// The action id equals the array index, so it maps directly to the spectrum mode.
				SpectrumValue.getInstance().setID( actionId);
			}
		});

		qa.show( v, false);
	}

}
