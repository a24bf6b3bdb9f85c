/*
 * Shows a popup menu of action items anchored to a view, either as a horizontal strip or as a
 * vertical list. In horizontal mode, each added item is inflated into the track view as soon as it
 * is added. In vertical mode, items are only stored, and each show call binds them to a ListView
 * through a SimpleAdapter. show records the anchor and builds the list, positions the window with
 * showPos, registers show and dismiss callbacks, then shows the window and records it in the
 * static showDialogs list until it is dismissed. Row clicks are forwarded to the item click
 * listener, and the popup then closes unless the item is sticky.
 */
package com.calnolor.sitehawk.quickaction;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calnolor.sitehawk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickAction3D extends PopupWindows{

	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private ImageView mArrowDownLeft;
	private ImageView mArrowDownRight;
	private ImageView mArrowUpLeft;
	private ImageView mArrowUpRight;
	private LayoutInflater mInflater;
	private ViewGroup mTrack;
	private View mRootView;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;
	private OnWinShownListener mWinShownListener;
	/**
	 * Only looked up for horizontal layouts; stays null in vertical mode.
	 */
	private ScrollView mScroller = null;
	/**
	 * Only set for vertical layouts; null for horizontal ones and for the keyboard and calcompsel
	 * layouts, which disables the list-specific arrow handling.
	 */
	private ListView mActionList = null;
	/**
	 * The position reported to listeners is always an index into this list.
	 */
	private List<ActionItem3D> actionItems = new ArrayList<ActionItem3D>();
	/**
	 * Set only when show is asked to edit and the anchor's class is exactly TextView; the dismiss
	 * callback clears its background and may re-highlight it.
	 */
	private TextView tvEdit = null;
	private boolean mTransparent = true;
	/**
	 * Cached on the first showPos call, so the second positioning in onShow reuses the width
	 * measured before the window was shown.
	 */
	private int rootWidth=0;
	/**
	 * Child index in mTrack where the next view goes, counting separators; mChildPos counts items
	 * only. After three items the track holds item, separator, item, separator, item, so the third
	 * item was placed at index 4 while its pos is 2.
	 */
	private int mInsertPos;
	private int mOrientation;
	private int mAnimStyle;
	private int mChildPos;
	/**
	 * Controls whether dismissal re-highlights the edited TextView; set by the three-argument show
	 * and kept for later shows.
	 */
	private boolean bHighLight = true;
	/**
	 * Selects the taller row layout in inflateListView.
	 */
	private boolean bMoreHeight=false;

	/**
	 * Kept so the onShow callback can position the popup a second time.
	 */
	View vAnchor = null;
	Context context;
	
	// Restores the edited TextView's background when the popup is dismissed,
	// then forwards the dismissal to the registered listener.
	DialogInterface.OnDismissListener OnAutoDismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			if (tvEdit != null) {
				tvEdit.setBackgroundColor(Color.TRANSPARENT);
				if(bHighLight){
					HighLightEditValue(tvEdit,true);
				}
				
			}
			if (mDismissListener != null)
				mDismissListener.onDismiss();
			// Keeps the static list limited to windows that are still showing; show adds the entry
			// and this removes it.
			showDialogs.remove(mWindow);
		}
	};
	
	public View getRootView(){
		return mRootView;
	}
	
	/**
	 * Static, so it collects windows from every instance.
	 */
	public static List <DialogInterface> showDialogs = new ArrayList <DialogInterface> ();
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;
	
	/**
	 * Constructor for default vertical layout
	 * @param context  Context
	 */
	public QuickAction3D(Context context) {
		super(context);
		this.context = context;
		// No layout is inflated here, so setRootViewId must be called before items are added or
		// show runs, or mRootView stays null.
		mOrientation = VERTICAL;
		mInflater 	 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAnimStyle   = ANIM_AUTO;
		mChildPos	 = 0;
	}
	
	/**
	 * Constructor allowing orientation override
	 * @param context    Context
	 * @param orientation Layout orientation, can be vartical or horizontal
	 */
	public QuickAction3D(Context context, int orientation) {
		super(context);
		this.context = context;
		mOrientation = orientation;
		mInflater 	 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (mOrientation == HORIZONTAL) {
			setRootViewId(R.layout.popup_horizontal);
		} else {
			setRootViewId(R.layout.popup_vertical);
		}
		
		mAnimStyle   = ANIM_AUTO;
		mChildPos	 = 0;
	}
	
	public QuickAction3D(Context context, int orientation, boolean transparent) {
		super(context);
		this.context = context;
		mOrientation = orientation;
		// Must be assigned before setRootViewId, because that method reads mTransparent to choose
		// the list view id.
		mTransparent = transparent;
		mInflater 	 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (mOrientation == HORIZONTAL) {
			setRootViewId(R.layout.popup_horizontal);
		} else {
			if(transparent){
				setRootViewId(R.layout.popup_vertical);
			}else{
				setRootViewId(R.layout.popupnt_vertical);
			}
				
		}
		
		mAnimStyle   = ANIM_AUTO;
		mChildPos	 = 0;
	}
	
	/**
	 * Takes effect the next time show rebuilds the list.
	 */
	public void setActionItemMoreHeight(boolean m){
		bMoreHeight = m;
	}
	/**
	 * Get action item at an index
	 * @param index  Index of item (position from callback)
	 * @return  Action Item at the position
	 */
	public ActionItem3D getActionItem(int index) {
		return actionItems.get(index);
	}
	
	/**
	 * pos indexes the ListView's current child views; returns null until a vertical show has bound
	 * the list, and always in horizontal mode.
	 */
	public View getListItemView (int pos){
		return (mActionList!=null)?mActionList.getChildAt(pos):null;
	}
	
	/**
	 * Set root view.
	 * @param id Layout resource id
	 */
	public void setRootViewId(int id) {
		// Each call replaces the content view and re-resolves every arrow view from the new
		// layout.
		mRootView	= mInflater.inflate(id, null);
		if (mOrientation == HORIZONTAL) {
			mTrack 		= (ViewGroup) mRootView.findViewById(R.id.tracks);
		}
		mArrowDown 		= (ImageView) mRootView.findViewById(R.id.arrow_down);
		mArrowUp 			= (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDownLeft 		= (ImageView) mRootView.findViewById(R.id.arrow_down_left);
		mArrowDownRight 	= (ImageView) mRootView.findViewById(R.id.arrow_down_right);
		mArrowUpLeft	= (ImageView) mRootView.findViewById(R.id.arrow_up_left);
		mArrowUpRight	= (ImageView) mRootView.findViewById(R.id.arrow_up_right);
		
		// These two layouts skip the scroller and list lookup, so mActionList keeps its earlier
		// value, which is null on a fresh instance.
		if (id != R.layout.input_keyboard_view && id != R.layout.calcompsel) {
			if (mOrientation == HORIZONTAL) {
				mScroller 		= (ScrollView) mRootView.findViewById(R.id.scroller);
			} else {
				if(mTransparent){
					mActionList 	= (ListView) mRootView.findViewById(R.id.scrollerListView);
				}else{
					mActionList 	= (ListView) mRootView.findViewById(R.id.scrollerListViewNt);
				}
			}
		}
		
		// A vertical popup without a list uses only the plain up and down arrows, so the corner
		// pieces are hidden.
		if (mActionList == null && mOrientation == VERTICAL) {
			mArrowDownLeft.setVisibility(View.GONE);
			mArrowDownRight.setVisibility(View.GONE);
			mArrowUpLeft.setVisibility(View.GONE);
			mArrowUpRight.setVisibility(View.GONE);			
		}

		setContentView(mRootView);		
	}
	
	/**
	 * Set animation style
	 * @param mAnimStyle animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}
	
	/**
	 * Set listener on an item is clicked
	 * @param listener Listener
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}
	
	/**
	 * Add action item
	 * @param action {@link ActionItem3D}
	 */
	public void addActionItem(ActionItem3D action) {
		actionItems.add(action);
		
		// Vertical rows are built later by inflateListView, so only the data is kept here.
		if (mOrientation == VERTICAL) {
			return;
		}

		String title 	= action.getTitle();
		int icon		= action.getIcon();

		View container;
		if (mOrientation == HORIZONTAL) {
			container		= mInflater.inflate(R.layout.action_item_horizontal, null);
		} else {
			container		= mInflater.inflate(R.layout.action_item_vertical, null);
		}
		
		ImageView img 	= (ImageView) container.findViewById(R.id.iv_icon);
		TextView text	= (TextView) container.findViewById(R.id.tv_title);

		action.SetTvTitle(text);
		action.SetIvIcon(img);
		
		// An icon value of -1 means the item has no icon, and the ImageView is removed from
		// layout.
		if (icon != -1) {
			img.setImageResource(icon);
		} else {
			img.setVisibility(View.GONE);
		}
		
		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}
		
		// Captured per item; pos equals the item's index in actionItems because both advance once
		// per added item.
		final int pos =  mChildPos;
		final int actionId = action.getActionId();
		
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction3D.this, pos, actionId);
				}
				
				// Sticky items leave the popup open after the listener runs.
				if (!getActionItem(pos).isSticky()) {
					dismiss();
				}
			}
		});
	
		container.setFocusable(true);
		container.setClickable(true);
		
		// A separator goes before every item except the first, so separators only appear between
		// items.
		if (mOrientation == HORIZONTAL && mChildPos != 0) {
			View separator		= mInflater.inflate(R.layout.horiz_separator, null);
			RelativeLayout.LayoutParams params 				= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			separator.setLayoutParams(params);
			separator.setPadding(0,0,0,0);
			
			mTrack.addView(separator, mInsertPos);
			
			mInsertPos++;
		}
		
		mTrack.addView(container, mInsertPos);
		
		mChildPos++;
		mInsertPos++;
	}
	
	/**
	 * Measures each adapter row with no width limit and returns the largest width, or 0 for an
	 * empty adapter. The previous view is passed back as convertView, and a throwaway FrameLayout
	 * acts as the parent for inflation.
	 */
	public static int getWidestView(Context context, Adapter adapter) {
	    int maxWidth = 0;
	    View view = null;
	    FrameLayout fakeParent = new FrameLayout(context);
	    for (int i = 0, count = adapter.getCount(); i < count; i++) {
	        view = adapter.getView(i, view, fakeParent);
	        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	        int width = view.getMeasuredWidth();
	        if (width > maxWidth) {
	            maxWidth = width;
	        }
	    }
	    return maxWidth;
	}
	
	/**
	 * Rebuilt on every vertical show. The "title" key is bound to tv_title and the int "icon" to
	 * iv_icon, which SimpleAdapter treats as a drawable resource id.
	 */
	private void inflateListView() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        
        for (int i=0; i<actionItems.size(); i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("icon",  actionItems.get(i).getIcon());
            listItem.put("title", actionItems.get(i).getTitle());
            listItems.add(listItem);
        }
        int idActionItem = R.layout.action_item_vertical;
        if(bMoreHeight)
        	idActionItem = R.layout.action_item_vertical_mh;
        SimpleAdapter adapter = new SimpleAdapter(context, 
        															listItems, 
        															idActionItem,
				                                                    new String[] { "title", "icon" }, 
				                                                    new int[] { R.id.tv_title,  R.id.iv_icon});
        int iWidth = getWidestView(context,adapter);
        // Pads the widest row by 15 percent, truncated; a widest row of 200 px gives a list width
        // of 230.
        mActionList.getLayoutParams().width = (int)(iWidth*1.15);
        mActionList.setAdapter(adapter);
        mActionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> convertView, View v, int pos, long arg3) {
            	// Assumes each row is a LinearLayout with the icon at child 0 and the title at
            	// child 1, and points the item at the clicked row's views.
            	actionItems.get(pos).SetIvIcon((ImageView) ((LinearLayout)v).getChildAt(0));
            	actionItems.get(pos).SetTvTitle((TextView) ((LinearLayout)v).getChildAt(1));
                if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction3D.this, pos, actionItems.get(pos).getActionId());
				}
                // Button items are never highlighted; value items get only the text color, other
                // types also get a dark background.
                if(actionItems.get(pos).GetActionItemType()!= ActionItem3D.ActionItemType.AIT_BUTTON){
                	HighLightEditValue((TextView)((LinearLayout)v).getChildAt(1),actionItems.get(pos).GetActionItemType()!= ActionItem3D.ActionItemType.AIT_VALUE);
                }
                if (!getActionItem(pos).isSticky()) {
					dismiss();
				}
            }
        });
	}
	
	public ImageView GetActionListIconView (int pos){
		if(mActionList==null) return null;
		// Same row-layout assumption as the click handler; pos is a child index, and a missing
		// child makes the cast fail on null.
		return (ImageView) ((LinearLayout)mActionList.getChildAt(pos)).getChildAt(0);
	}
	
	public TextView GetActionListTitleView (int pos){
		if(mActionList==null) return null;
		return (TextView) ((LinearLayout)mActionList.getChildAt(pos)).getChildAt(1);
	}
	
	/**
	 * Colors everything after the first space cyan and, if asked, gives it a dark gray background.
	 * For "Speed 42 km", p is 6 and l is 11, so "42 km" is styled. Text without an inner space,
	 * such as "Speed", is left unchanged. The spans are rebuilt from the plain string each time,
	 * so repeated calls do not stack.
	 */
	public static void HighLightEditValue (TextView tv, boolean bSetBackground){
        String str = tv.getText().toString();
        String []strs = str.split(" ");
        if(strs.length > 1){
        	int p = str.indexOf(' ');
        	if(p!=-1) p = p+1;
        	int l = str.length();
        	SpannableStringBuilder builder = new SpannableStringBuilder(str);
        	if(bSetBackground){
        		BackgroundColorSpan bgColorSpan = new  BackgroundColorSpan(Color.DKGRAY);
            	builder.setSpan(bgColorSpan, p, l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        	ForegroundColorSpan fgColorSpan = new ForegroundColorSpan(Color.CYAN);
        	// EXCLUSIVE_INCLUSIVE makes text typed at the end pick up the foreground color too.
        	builder.setSpan(fgColorSpan, p, l, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        	tv.setText(builder);
        } 
	}
	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
	 * 
	 */
	public void showPos(View anchor){
		int xPos, yPos, arrowPos;
		
        int[] location 		= new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect 	= new Rect(location[0], location[1], location[0]+anchor.getWidth(), location[1]+anchor.getHeight());

		// The measured size drives both the above-or-below choice and the horizontal clamping.
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
        int rootHeight 		= mRootView.getMeasuredHeight();

        if (rootWidth == 0) {
        	rootWidth		= mRootView.getMeasuredWidth();
        }
        	
    	int screenWidth 	= mWindowManager.getDefaultDisplay().getWidth();
        int screenHeight 	= mWindowManager.getDefaultDisplay().getHeight();
    	
    	//automatically get X coord of popup (top left)

		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos 		= anchorRect.left - (rootWidth-anchor.getWidth());	
			xPos 		= (xPos < 0) ? 0 : xPos;

			arrowPos 	= anchorRect.centerX()-xPos;
			
		} else {
			// An anchor wider than the popup gets the popup centered under it; otherwise the popup
			// starts at the anchor's left edge.
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth/2);
			} else {
				xPos = anchorRect.left;
			}
			
			arrowPos = anchorRect.centerX()-xPos;
		}
		
		int dyTop		= anchorRect.top;
		int dyBottom	= screenHeight - anchorRect.bottom;
		
		// Chooses the side with more room; equal space places the popup below.
		boolean onTop	= (dyTop > dyBottom) ? true : false;
		// Fixed 60 px vertical offset, used both above and below the anchor.
		int nFix = 60;
		if (onTop) {
			// When the popup does not fit above, arrowPos -1 makes it centered on screen with no
			// pointer arrow, and the yPos set here is not applied.
			if (rootHeight > dyTop) {
				yPos = 15;
				arrowPos = -1;
			} else {
				yPos = anchorRect.top - rootHeight-nFix;	
			}
		} else {
			yPos = anchorRect.bottom-nFix;
			
			// The same -1 fallback applies when the popup does not fit below.
			if (rootHeight > dyBottom) {
				arrowPos = -1;
			}
		}

		// A popup above the anchor shows the down-pointing arrow, and one below shows the up
		// arrow.
		showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), arrowPos);
		
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		
		Window win 	= mWindow.getWindow();
		
		if(arrowPos != -1){
			// TOP|LEFT gravity makes x and y act as absolute screen offsets for the window.
			win.setGravity(Gravity.TOP|Gravity.LEFT);
			WindowManager.LayoutParams l = win.getAttributes();
	        l.x = xPos;
	        l.y = yPos;
	        win.setAttributes(l);
		}else{
			win.setGravity(Gravity.CENTER);
		}

	}

	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
	 * 
	 */
	public void show (View anchor, boolean bEdit, boolean highLight) {
		bHighLight = highLight;
		show(anchor, bEdit);
	}
	
	public void show (View anchor, boolean bEdit) { // true for EDIT
		vAnchor = anchor;
		// The superclass's preShow runs before the list is built and positioned.
		preShow();		
		
		if (mOrientation == VERTICAL && actionItems.size()>0) {
			inflateListView();
		}
		// getClass() equality means subclasses of TextView are never taken as the edit target.
		if(bEdit && anchor.getClass() == TextView.class) this.tvEdit = (TextView)anchor;
		
		// Positioned once before showing; onShow repeats it after the list has laid out its rows.
		showPos(vAnchor);

		mWindow.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface arg0) {
				if (mActionList != null)
				for(int i=0;i<mActionList.getChildCount();i++){
					// Child i is paired with action item i when applying the highlight.
					if(getActionItem(i).GetActionItemType() != ActionItem3D.ActionItemType.AIT_BUTTON){
						TextView textview = (TextView)((LinearLayout)mActionList.getChildAt(i)).getChildAt(1);
						HighLightEditValue(textview,true);
					}
				  		
				}
				if (vAnchor != null) {
					showPos(vAnchor);
				}
				// Called only after the second positioning, so the listener sees the final
				// placement.
				if (mWinShownListener != null){
					mWinShownListener.onShown(QuickAction3D.this);
				}
			}
		});
		mWindow.setOnDismissListener(OnAutoDismissListener);
		mWindow.show();
		
		// save the dialog to the list of shown dialogs.
		showDialogs.add(mWindow);
		return;
	}
	
	/**
	 * Set animattion style
	 * 
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
	 * 		  and vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		// Pointer position in screen x, taken as the anchor's center minus half the arrow width,
		// used only by ANIM_AUTO.
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth()/2;

		switch (mAnimStyle) {
		case ANIM_GROW_FROM_LEFT:
			mWindow.getWindow().getAttributes().windowAnimations = (onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
			break;			
									
		case ANIM_GROW_FROM_RIGHT:
			mWindow.getWindow().getAttributes().windowAnimations = (onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
			break;
								
		case ANIM_GROW_FROM_CENTER:
			mWindow.getWindow().getAttributes().windowAnimations = (onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
		break;
					
		case ANIM_REFLECT:
			mWindow.getWindow().getAttributes().windowAnimations = (onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect;
			break;
			
		case ANIM_AUTO:
			// Splits the screen into quarters; on a 1080 px screen, arrowPos 200 picks Left, 500
			// picks Center and 900 picks Right. Any style value other than 1 to 5 leaves the
			// window animation unchanged.
			if (arrowPos <= screenWidth/4) {
				mWindow.getWindow().getAttributes().windowAnimations = (onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
			} else if (arrowPos > screenWidth/4 && arrowPos < 3 * (screenWidth/4)) {
				mWindow.getWindow().getAttributes().windowAnimations = (onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
			} else {
				mWindow.getWindow().getAttributes().windowAnimations = (onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;		
			}
									
			break;
		}
	}
	
	/**
	 * Show arrow
	 * 
	 * @param whichArrow arrow type resource id
	 * @param requestedX distance from left screen
	 */
	private void showArrow(int whichArrow, int requestedX) {
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;
		
		// Without a pointer, both arrows are hidden, and for a transparent list the right edge
		// pieces are hidden while the left pieces span the list width from a 6 px margin, less 11
		// px.
		if(requestedX==-1){
			mArrowUp.setVisibility(View.GONE);
			mArrowDown.setVisibility(View.GONE);
			if (mActionList != null && mTransparent)
			{
				mArrowDownRight.setVisibility(View.GONE);
				mArrowUpRight.setVisibility(View.GONE);	
				ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowUpLeft.getLayoutParams();
				param.leftMargin = 6;
				param.width = mActionList.getWidth()-11;
				ViewGroup.MarginLayoutParams param1 = (ViewGroup.MarginLayoutParams) mArrowDownLeft.getLayoutParams();
				param1.leftMargin = 6;
				param1.width = mActionList.getWidth()-11;
			}
		
		}else{
			showArrow.setVisibility(View.VISIBLE);
			hideArrow.setVisibility(View.GONE);
			int arrowWidth;
			if(showArrow == mArrowUp){
				arrowWidth = mArrowUp.getMeasuredWidth();
			}else
				arrowWidth = mArrowDown.getMeasuredWidth();
				
			ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
			// Centers the pointer on requestedX.
			param.leftMargin = requestedX - arrowWidth/2;
			
			if (mActionList != null && mTransparent)
			{
				int winWidth = mActionList.getMeasuredWidth();
				
				// Splits the bottom edge around the pointer, with each piece overlapping it by 3
				// px, and stretches the top edge across the full width. With requestedX 250,
				// arrowWidth 40 and winWidth 400, the left piece covers 6 to 233, the pointer 230
				// to 270, and the right piece 267 to 395.
				if (whichArrow == R.id.arrow_down) {					
					mArrowDownLeft.setVisibility(View.VISIBLE);
					mArrowDownRight.setVisibility(View.VISIBLE);
					mArrowUpRight.setVisibility(View.GONE);
					
					ViewGroup.MarginLayoutParams param2 = (ViewGroup.MarginLayoutParams) mArrowUpLeft.getLayoutParams();
					param2.leftMargin = 6;
					param2.width = winWidth-11;
					
					ViewGroup.MarginLayoutParams param3 = (ViewGroup.MarginLayoutParams) mArrowDownLeft.getLayoutParams();
					
					param3.leftMargin = 6;
					param3.width = requestedX-(arrowWidth/2-3)-6;
					
					ViewGroup.MarginLayoutParams param4 = (ViewGroup.MarginLayoutParams) mArrowDownRight.getLayoutParams();
	
					param4.leftMargin = requestedX+arrowWidth/2-3;
					param4.width = winWidth-(requestedX+arrowWidth/2-3) - 5;
					
				} else {	
					// The mirrored case splits the top edge around the up arrow and stretches the
					// bottom edge across the full width.
					mArrowUpRight.setVisibility(View.VISIBLE);
					mArrowDownRight.setVisibility(View.GONE);
					
					ViewGroup.MarginLayoutParams param2 = (ViewGroup.MarginLayoutParams) mArrowDownLeft.getLayoutParams();
					param2.leftMargin = 6;
					param2.width = winWidth-11;
					
					ViewGroup.MarginLayoutParams param3 = (ViewGroup.MarginLayoutParams) mArrowUpLeft.getLayoutParams();
					param3.leftMargin = 6;
					param3.width = requestedX-(arrowWidth/2-3)-6;
					
					ViewGroup.MarginLayoutParams param4 = (ViewGroup.MarginLayoutParams) mArrowUpRight.getLayoutParams();
					param4.leftMargin = requestedX+arrowWidth/2-3;
					param4.width = winWidth-(requestedX+arrowWidth/2-3) - 5;
				}
			}
		}
	}
	
	/**
	 * Set listener on window dismissed.
	 * @param listener
	 */
	public void setOnDismissListener(QuickAction3D.OnDismissListener listener) {
		mDismissListener = listener;
	}
	
	public void setOnWinShownListener(OnWinShownListener listener) {
		mWinShownListener = listener;
	}
	
	/**
	 * Listener for item click
	 *
	 */
	public interface OnActionItemClickListener {
		/**
		 * pos is the item's index in actionItems, and actionId is the value taken from that item.
		 */
		public abstract void onItemClick(QuickAction3D source, int pos, int actionId);
	}
	
	/**
	 * Listener for window dismiss
	 * 
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}
	
	/**
	 * Invoked from onShow after the popup has been positioned again.
	 */
	public static interface OnWinShownListener{
		public void onShown(QuickAction3D source); 
	}
}
