package com.calnolor.sitehawk;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Each layout the code inflates holds the views the code looks up, of the types it casts them to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/**
	 * Short aliases keep the LAYOUTS table readable.
	 */
	private static final Class<?> TV = TextView.class, B = Button.class, ET = EditText.class, IV = ImageView.class,
			LL = LinearLayout.class, LV = ListView.class;
	/**
	 * Six arrow ids shared by several popups; a row holding this array checks all six as
	 * ImageViews.
	 */
	private static final Object[] ARROWS = { R.id.arrow_up, IV, R.id.arrow_down, IV, R.id.arrow_up_left, IV,
			R.id.arrow_up_right, IV, R.id.arrow_down_left, IV, R.id.arrow_down_right, IV };

	// layout, then pairs of view id and type; then, after CHILDREN, a view id (0: the root) and the
	// types of its first children, which the code reaches by index
	private static final Object CHILDREN = new Object();
	/**
	 * Each row begins with a layout resource, followed by id/type pairs where id 0 means the
	 * inflated root. A CHILDREN marker is followed by a parent id and then the expected types of
	 * its children at indexes 0, 1 and so on.
	 */
	private static final Object[][] LAYOUTS = {
		{ R.layout.activity_main, R.id.flchartview, FrameLayout.class, R.id.llexternalchartDTF, LL,
			R.id.llexternalchartFREQ, RelativeLayout.class, R.id.battaryImage, IV, R.id.battaryState, TV,
			R.id.battaryLeval, TV, R.id.battaryState0, TV, R.id.data, TV, R.id.time, TV, R.id.longitude0, TV,
			R.id.latitude0, TV, R.id.longitude, TV, R.id.latitude, TV, R.id.tvTemp, TV, R.id.tvVol, TV,
			R.id.tvCalibrationStatus, TV, R.id.tvLimitResult, TV, R.id.tvDataMemStatus, TV, R.id.AVG, LL,
			R.id.AVG_title, TV, R.id.AVG_content, TV, R.id.llexternaltraces, LL, R.id.llexternaltraces2, LL,
			R.id.lllegendmarkers, LL, R.id.llconnecting, LL, R.id.ivDeviceAnim, IV, R.id.tvConnecting, TV,
			R.id.fileName, LL, R.id.chart, View.class,
			CHILDREN, R.id.llexternalchartFREQ, TV, TV, TV, TV, TV, CHILDREN, R.id.llexternalchartDTF, TV, TV, TV },
		{ R.layout.action, R.id.pause, IV, R.id.mainTitle, TV },
		{ R.layout.actionbar_spinner_dropdown_item, 0, TV },
		{ R.layout.trace_item, 0, LL, CHILDREN, 0, TV, TV, TV, TV, TV, TV },
		{ R.layout.marker_item, 0, LL, R.id.tv_zero, TV, R.id.tv_one, TV, R.id.tv_two, TV, R.id.tv_three, TV,
			R.id.tv_four, TV, R.id.tv_five, TV, R.id.imageView1, IV },
		{ R.layout.callback_file_item, 0, LL, CHILDREN, 0, TV, TV },
		{ R.layout.popup_horizontal, R.id.tracks, ViewGroup.class, R.id.scroller, ScrollView.class,
			R.id.arrow_up, IV, R.id.arrow_down, IV },
		{ R.layout.popup_vertical, R.id.scrollerListView, LV, ARROWS },
		{ R.layout.popupnt_vertical, R.id.scrollerListViewNt, LV, R.id.tvSeperator1, TV, ARROWS },
		{ R.layout.action_item_horizontal, R.id.iv_icon, IV, R.id.tv_title, TV },
		{ R.layout.action_item_vertical, 0, LL, CHILDREN, 0, IV, TV },
		{ R.layout.action_item_vertical_mh, 0, LL, CHILDREN, 0, IV, TV },
		{ R.layout.horiz_separator, 0, View.class },
		{ R.layout.input_keyboard_view, R.id.etinputnumber, ET, R.id.etinputunit, ET, R.id.title, TV,
			R.id.keyboard_view, KeyboardView.class, ARROWS },
		{ R.layout.calcompsel, R.id.lvCalComps, LV, R.id.btnEditCalComp, B, R.id.btnCalCompCancel, B,
			R.id.btnCalCompOk, B, ARROWS },
		{ R.layout.calcompslist_item, R.id.tvCalCompIndex, TV, R.id.tvCalCompName, TV },
		{ R.layout.input_dialog, R.id.title, TV, R.id.value, ET, R.id.size, ET, R.id.keyboard_view,
			KeyboardView.class, R.id.buttonCancel, B, R.id.buttonEnter, B },
		{ R.layout.cablelist, R.id.btnCableAdd, B, R.id.btnCableDel, B, R.id.btnCableOk, B, R.id.btnCableSave, B,
			R.id.btnCableRecall, B, R.id.btnCableCancel, B, R.id.textView0, TV, R.id.textView1, TV,
			R.id.textView2, TV, R.id.textView3, TV, R.id.textView4, TV, R.id.lvCalist, LV },
		{ R.layout.cablepar, R.id.cindex, TV, R.id.cname, TV, R.id.cvelocity, TV, R.id.closs, TV, R.id.cfre, TV },
		{ R.layout.calcomponent, R.id.lvCalComp, LV, R.id.tvCalCompName, TV },
		{ R.layout.calcomplist_item, R.id.cclistdstyle, TV, R.id.cclishort, TV, R.id.ccliopen, TV,
			R.id.ccliload, TV, R.id.cclidirect, TV },
		{ R.layout.sitename_dialog, R.id.sitename, TV, R.id.btnappok, B, R.id.btnappcancel, B },
		{ R.layout.system, R.id.lltracecolors, LL, R.id.tvLimitColor, TV, R.id.btnEditLimitColor, B,
			R.id.etFontSize, ET, R.id.etLineWidth, ET, R.id.cbFullScreen, CheckBox.class, R.id.cbgps, CheckBox.class,
			R.id.radioLanguage0, RadioButton.class, R.id.radioLanguage1, RadioButton.class,
			R.id.radioLanguage2, RadioButton.class, R.id.volumeSeek, SeekBar.class, R.id.btnSysCancel, B,
			R.id.btnSysOk, B },
		{ R.layout.startactivity, R.id.imageViewAnim, IV, R.id.tvInitialInfo, TV },
		{ R.layout.popdialog, R.id.dlgtitle, TV, R.id.dlgContent, TV, R.id.btnappok, B, R.id.btnappcancel, B },
		{ R.layout.popdialog_reset, R.id.dlgtitle, TV, R.id.dlgContent, TV, R.id.btnappok, B, R.id.btnappcancel, B,
			R.id.radioMeter, RadioButton.class, R.id.radioFeet, RadioButton.class, R.id.cbunit, CheckBox.class },
		{ R.layout.upgrade, R.id.dlgtitle, TV, R.id.etUpCode, ET, R.id.btnappok, B, R.id.btnappcancel, B },
		{ R.layout.about, R.id.softVersion, TV, R.id.textAppname, TV, R.id.viewEsn, TV, R.id.textBattryLevel, TV },
		{ R.layout.updatedlg, 0, View.class },
		{ R.layout.update_notification, R.id.notice_title, TV, R.id.notice_percent, TV,
			R.id.notice_progress, ProgressBar.class },
	};

	@Test
	public void layoutsHoldTheViewsTheCodeLooksUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		for (Object[] row : LAYOUTS) {
			// The layout's resource name is used only to make failure messages readable.
			String name = ctx.getResources().getResourceEntryName((Integer) row[0]);
			// Inflating with no parent is enough to build the view tree for lookups and casts.
			View root = LayoutInflater.from(ctx).inflate((Integer) row[0], null);
			View parent = null;
			for (int i = 1; i < row.length; i++) {
				if (row[i] == CHILDREN) {
					// ++i moves past the parent id, so the loop below starts at the first child
					// type.
					parent = find(root, (Integer) row[++i], name);
					// Children are checked while the next entry is a Class; the next marker, id or
					// end of row stops the loop.
					for (int k = 0; i + 1 < row.length && row[i + 1] instanceof Class; k++)
						assertType(name + " child " + k, ((ViewGroup) parent).getChildAt(k), (Class<?>) row[++i]);
				} else if (row[i] instanceof Object[]) {
					for (int k = 0; k < ARROWS.length; k += 2)
						assertType(name, find(root, (Integer) ARROWS[k], name), IV);
				} else {
					// A normal id/type pair; ++i consumes the type, so the outer loop goes on at
					// the next id.
					assertType(name, find(root, (Integer) row[i], name), (Class<?>) row[++i]);
				}
			}
		}
		// the rows of the colour list: label, sample, edit button (SystemDialog)
		ViewGroup colors = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.system, null).findViewById(R.id.lltracecolors);
		// SystemDialog reaches the first five colour rows by index, so each must be label, sample,
		// then button.
		for (int k = 0; k < 5; k++) {
			ViewGroup rowView = (ViewGroup) colors.getChildAt(k);
			assertType("colour row", rowView.getChildAt(0), TV);
			assertType("colour row", rowView.getChildAt(1), TV);
			assertType("colour row", rowView.getChildAt(2), B);
		}
	}

	@Test
	public void menuTitlesAreTheOnesTheSelectionCompares() {
		Context ctx = RuntimeEnvironment.getApplication();
		// A PopupMenu is used only to get a real Menu to inflate into.
		Menu menu = new PopupMenu(ctx, new View(ctx)).getMenu();
		new MenuInflater(ctx).inflate(R.menu.activity_main, menu);
		int[][] items = { { R.id.item6, R.string.MainActivity_STR_257 }, { R.id.item7, R.string.MainActivity_STR_258 },
				{ R.id.item8, R.string.MainActivity_STR_261 }, { R.id.item9, R.string.MainActivity_STR_256 },
				{ R.id.item10, R.string.MainActivity_STR_259 }, { R.id.item12, R.string.MainActivity_STR_260 } };
		for (int[] item : items)
			assertEquals(ctx.getString(item[1]), menu.findItem(item[0]).getTitle().toString());
	}

	@Test
	public void unitKeysSitWhereTheKeyboardsRelabelThem() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<Keyboard.Key> keys = new Keyboard(ctx, R.xml.symbols_unit).getKeys();
		// The positions of the five unit keys in symbols_unit.
		int[] at = { 4, 9, 14, 19, 22 };
		for (int u = 0; u < at.length; u++) {
			// Unit keys carry consecutive codes from 58000 and an empty label, which the keyboards
			// fill in at run time.
			assertEquals(58000 + u, keys.get(at[u]).codes[0]);
			assertEquals("", keys.get(at[u]).label.toString());
		}
		for (int xml : new int[] { R.xml.qwerty, R.xml.symbols, R.xml.symbols_nounit })
			assertTrue(new Keyboard(ctx, xml).getKeys().size() > 10);
	}

	private static View find(View root, int id, String layout) {
		// Id 0 selects the root itself; any other id must be found in the tree, or the message
		// names the missing id.
		View v = id == 0 ? root : root.findViewById(id);
		assertNotNull(layout + ": no view " + (id == 0 ? "root" : root.getResources().getResourceEntryName(id)), v);
		return v;
	}

	private static void assertType(String where, View v, Class<?> type) {
		assertNotNull(where + ": missing", v);
		// isInstance accepts subclasses, so a view only has to be castable to the expected type.
		assertTrue(where + ": " + v.getClass().getSimpleName() + " is no " + type.getSimpleName(), type.isInstance(v));
	}
}
