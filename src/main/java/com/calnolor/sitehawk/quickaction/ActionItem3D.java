package com.calnolor.sitehawk.quickaction;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

public class ActionItem3D {
	public static enum ActionItemType {AIT_BUTTON, AIT_SWITCH, AIT_CHOOSER, AIT_VALUE}
	private ActionItemType actionItemType = ActionItemType.AIT_BUTTON;
	private Bitmap thumb;
	private String title;
	private int icon;
	private int actionId = -1;
	private boolean selected;
	private boolean sticky;
	
	private TextView tvTitle = null;
	private ImageView ivIcon = null;

	
	public ActionItemType GetActionItemType()
	{
		return actionItemType;
	}

	
	public void SetTvTitle(TextView tv)
	{
		tvTitle = tv;
	}
	
	public TextView GetTvTitle()
	{
		return tvTitle;
	}
	
	public void SetIvIcon(ImageView iv)
	{
		ivIcon = iv;
	}
	
	public ImageView GetIvIcon()
	{
		return ivIcon;
	}
	/**
	 * Constructor
	 */
	public ActionItem3D() {
		this(-1, null, -1, ActionItemType.AIT_BUTTON);
	}
	
	
	/**
	 * Constructor
	 */
	public ActionItem3D(int actionId, String title) {
		this(actionId, title, -1, ActionItemType.AIT_BUTTON);
	}
	
	/**
	 * Constructor
	 * 
	 * @param actionId Action id for case statements
	 * @param title Title
	 * @param icon Icon to use
	 */
	public ActionItem3D(int actionId, String title, int icon) {
		this.title = title;
		this.icon = icon;
		this.actionId = actionId;
		actionItemType = ActionItemType.AIT_BUTTON;
	}
	
	/**
	 * Constructor
	 * 
	 * @param actionId Action id for case statements
	 * @param title Title
	 * @param icon Icon to use
	 * @param ait Action item type
	 */
	public ActionItem3D(int actionId, String title, int icon, ActionItemType ait) {
		this.title = title;
		this.icon = icon;
		this.actionId = actionId;
		actionItemType = ait;
	}
	
	/**
	 * Constructor
	 * 
	 * @param icon action icon resource id
	 */
	public ActionItem3D(int icon) {
		this(-1, null, icon, ActionItemType.AIT_BUTTON);
	}

	/**
	 * Constructor
	 * 
	 * @param actionId Action id for this action
	 * @param icon action icon resource id
	 */
	public ActionItem3D(int actionId, int icon) {
		this(actionId, null, icon, ActionItemType.AIT_BUTTON);
	}
	
	/**
	 * Set action title
	 * 
	 * @param title action title
	 */
	public void setTitle(String title) {
		this.title = title;
		if (tvTitle != null)
			tvTitle.setText(title);
	}

	/**
	 * Get action title
	 * 
	 * @return action title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Set action icon
	 * 
	 * @param icon action icon resource id
	 */
	public void setIcon(int icon) {
		if (ivIcon != null)
			ivIcon.setImageResource(icon);
		this.icon = icon;
	}

	/**
	 * Get action icon
	 * 
	 * @return action icon resource id
	 */
	public int getIcon() {
		return this.icon;
	}

	/**
	 * Set action id
	 * 
	 * @param actionId Action id for this action
	 */
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	/**
	 * Get action id
	 * 
	 * @return Action id for this action
	 */
	public int getActionId() {
		return actionId;
	}

	/**
	 * Set sticky status of button
	 * 
	 * @param sticky true for sticky
	 */
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	/**
	 * Get sticky status of button
	 * 
	 * @return true if button is sticky
	 */
	public boolean isSticky() {
		return sticky;
	}

	/**
	 * Set selected flag; 
	 * 
	 * @param selected Flag to indicate the item is selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Check if item is selected
	 * 
	 * @return true or false
	 */
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * Set thumb
	 * 
	 * @param thumb Thumb image
	 */
	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}

	/**
	 * Get thumb image
	 * 
	 * @return Thumb image
	 */
	public Bitmap getThumb() {
		return this.thumb;
	}
}
