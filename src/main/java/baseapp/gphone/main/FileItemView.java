/*
 * Row view for a FileItem: a horizontal layout with an icon on the left and white label text
 * beside it, drawn over the dialog_bar_blue background drawable.
 */
package baseapp.gphone.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import connect4.gphone.main.R;

public class FileItemView extends LinearLayout {
	
  private ImageView icon_;
  private TextView text_;

  /**
   * Copies the item's icon and text only once, here. Later changes to the FileItem do not show
   * unless setText or setIcon is called.
   */
  public FileItemView(Context c, FileItem item) {
    super(c);
    
    this.setOrientation(LinearLayout.HORIZONTAL);
    
    icon_ = new ImageView(c);
    // With no icon the ImageView stays empty but still takes its 50-pixel minimum size, so labels
    // line up across rows.
    if(item.getIcon()!=null)
    	icon_.setImageDrawable(item.getIcon());
    icon_.setPadding(0, 2, 5, 0);
    icon_.setMinimumHeight(50);
    icon_.setMinimumWidth(50);
    icon_.setMaxHeight(50);
    icon_.setMaxWidth(50);
    addView(icon_, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

    text_ = new TextView(c);
    text_.setTextColor(Color.WHITE);
    // Size is in scaled pixels, so it follows the user's font-size setting.
    text_.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    text_.setText(item.getText());
    text_.setPadding(0, 10, 0, 0);
    addView(text_, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    
    // set cell design with selector (default: blue)
    setBackgroundResource(R.drawable.dialog_bar_blue);
  }
  
  public void setText(String words) {
    text_.setText(words);
  }
  
  public void setIcon(Drawable icon) {
    icon_.setImageDrawable(icon);
  }
}
