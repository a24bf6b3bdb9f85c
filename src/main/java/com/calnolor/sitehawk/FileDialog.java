/*
 * Lists the files of the wanted types in SWRFile.filePath, lets the user pick or type a name, and
 * on Save or Load hands the full path of each chosen type to doFile, which calls the matching
 * MainActivity method. The three-argument form works on the one type in mExt. The one-argument
 * form passes null, always saves, and gathers its types from the ticked boxes. When any target
 * already exists, a second dialog asks first, and its confirm button then does the saving.
 */
package com.calnolor.sitehawk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.sitehawk.base.SWRFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Saves or loads a file of one type in SWRFile.filePath (sitehawk/ on the external storage) and
 * hands the full path to the MainActivity method that does the work. The one-argument form saves
 * one name in every type whose box is ticked.
 */
public class FileDialog extends Dialog implements View.OnClickListener {
	private Context m_context;
	private String mExt;
	private boolean mSave;

	private EditText etFileName;
	private ListView lvFiles;
	private Button btnCancel, btnSave;

	// The boxes of savefile in layout order, with the type each stands for.
	private static final int[] cbIds = { R.id.cb_cst, R.id.cb_sta, R.id.cb_csv, R.id.cb_s1p,
			R.id.cb_png, R.id.cb_jpeg, R.id.cb_xml };
	/**
	 * Parallel to cbIds: the box at index i saves type cbExts[i]. The spelling here must match
	 * doFile exactly, because doFile compares with equals while hasExt ignores case.
	 */
	private static final String[] cbExts = { ".cst", ".sta", ".csv", ".s1p", ".png", ".jpeg", ".XML" };
	private CheckBox[] cbTypes = new CheckBox[cbIds.length];

	public FileDialog(Context context, String ext, boolean save) {
		super(context, R.style.SWRDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.savefile);
		m_context = context;
		mExt = ext;
		mSave = save;
		initCtr();
		initEvent();
	}

	public FileDialog(Context context) {
		this(context, null, true);
	}

	private void initCtr() {
		etFileName = (EditText) findViewById(R.id.et_FileName);
		lvFiles = (ListView) findViewById(R.id.lv_files);
		btnCancel = (Button) findViewById(R.id.bt_cancelFile);
		btnSave = (Button) findViewById(R.id.bt_saveFile);
		((TextView) findViewById(R.id.tv_directory)).setText(SWRFile.filePath);
		for (int i = 0; i < cbIds.length; i++) {
			cbTypes[i] = (CheckBox) findViewById(cbIds[i]);
			// The boxes belong to the one-argument form only.
			if (mExt != null)
				cbTypes[i].setVisibility(View.GONE);
		}
		if (!mSave)
			btnSave.setText(R.string.File_Load);

		// Only plain files of a wanted type are listed, sorted by name. listFiles gives null when
		// the folder is missing or unreadable, which leaves the list empty.
		List<String> names = new ArrayList<String>();
		File[] files = new File(SWRFile.filePath).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && hasExt(f.getName()))
					names.add(f.getName());
			}
		}
		Collections.sort(names);
		lvFiles.setAdapter(new ArrayAdapter<String>(m_context, R.layout.filelist_item, R.id.file_name, names));
	}

	private void initEvent() {
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = (String) parent.getItemAtPosition(position);
				// The one-argument form adds every ticked type itself, so it takes the bare name.
				if (mExt == null)
					name = name.substring(0, name.lastIndexOf('.'));
				etFileName.setText(name);
			}
		});
	}

	// Whether a file of this name is one this dialog works on.
	private boolean hasExt(String name) {
		if (mExt != null)
			return name.toLowerCase().endsWith(mExt.toLowerCase());
		for (String ext : cbExts) {
			if (name.toLowerCase().endsWith(ext.toLowerCase()))
				return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_cancelFile:
				dismiss();
				break;
			case R.id.bt_saveFile:
				String name = etFileName.getText().toString().trim();
				// A blank name does nothing and leaves the dialog open; so does a save with no box
				// ticked.
				if (name.length() == 0)
					break;
				final List<String> exts = new ArrayList<String>();
				if (mExt != null) {
					exts.add(mExt);
				} else {
					for (int i = 0; i < cbTypes.length; i++) {
						if (cbTypes[i].isChecked())
							exts.add(cbExts[i]);
					}
				}
				if (exts.isEmpty())
					break;
				final String base = SWRFile.filePath + name;
				// A load uses only mExt. It closes the dialog only when the file exists; otherwise
				// the dialog stays open and nothing is done.
				if (!mSave) {
					if (new File(path(base, mExt)).exists()) {
						doFile(path(base, mExt), mExt);
						dismiss();
					}
					break;
				}
				String existing = null;
				// When several targets exist, existing ends as the last one in exts order, and
				// only that name is shown in the question; confirming still replaces all of them.
				for (String ext : exts) {
					if (new File(path(base, ext)).exists())
						existing = path(base, ext);
				}
				if (existing == null) {
					saveAll(base, exts);
					break;
				}
				// Ask before replacing a file.
				final Dialog ask = new Dialog(m_context, R.style.SWRDialog);
				ask.requestWindowFeature(Window.FEATURE_NO_TITLE);
				ask.setContentView(R.layout.replace_file_dialog);
				((TextView) ask.findViewById(R.id.replaceInfoText)).setText(
						m_context.getString(R.string.ReplaceInfoText) + "\n" + new File(existing).getName());
				ask.findViewById(R.id.btnConfirmFile).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ask.dismiss();
						// The question is closed first, then every type is saved and the file
						// dialog dismissed, the same as the path with no existing file.
						saveAll(base, exts);
					}
				});
				ask.findViewById(R.id.btnCancelFile).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ask.dismiss();
					}
				});
				ask.show();
				break;
			default:
				break;
		}
	}

	// The name as typed, with the type added unless it already ends with it.
	private static String path(String base, String ext) {
		// Case is ignored. With base "/x/trace" and ".csv" the result is "/x/trace.csv"; a typed
		// "trace.CSV" stays as it is; with ".png" also ticked, that same name becomes
		// "trace.CSV.png".
		if (base.toLowerCase().endsWith(ext.toLowerCase()))
			return base;
		return base + ext;
	}

	private void saveAll(String base, List<String> exts) {
		for (String ext : exts)
			doFile(path(base, ext), ext);
		dismiss();
	}

	// Hands the path to the MainActivity method that saves or loads this type.
	private void doFile(String name, String ext) {
		// The dialog's Context must be the MainActivity, or this cast throws ClassCastException. A
		// type that matches no branch does nothing.
		MainActivity act = (MainActivity) m_context;
		if (ext.equals(".ini")) {
			if (mSave)
				act.SaveCableList(name);
			else
				act.LoadCableList(name);
		} else if (ext.equals(".sta") || ext.equals(".cst")) {
			if (mSave)
				act.SaveStateFile(name, ext.equals(".cst"));
			else
				act.LoadStateFile(name);
		} else if (ext.equals(".s1p")) {
			act.SaveS1p(name);
		} else if (ext.equals(".csv")) {
			act.SaveCsv(name);
		} else if (ext.equals(".png")) {
			act.SavePic(name, 1);
		} else if (ext.equals(".jpeg")) {
			act.SavePic(name, 2);
		} else if (ext.equals(".XML")) {
			act.SaveXML(name);
		}
	}
}
