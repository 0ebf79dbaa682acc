/*
 * List entry pairing a label with an optional icon. It also carries flags for whether it can be
 * selected and whether its icon has been refreshed. Items order by their label text, so sorting a
 * list of them sorts by plain string comparison.
 */
package baseapp.gphone.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class FileItem implements Comparable<FileItem>{
    private String mText = "";
    private Drawable mIcon;
    private boolean mSelectable = true;
    
    /**
     * Starts false; only setIconUpdated changes it.
     */
    private boolean isIconUpdated;

    public FileItem(String text, Drawable icon) { 
    	this.mIcon = icon;
    	
        mText = text;
        
        isIconUpdated = false;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public String getText() { 
        return mText; 
    }

    public void setText(String text) { 
        mText = text; 
    }

    public void setIcon(Drawable icon) { 
        mIcon = icon;
    }
    
    public void setIcon(Bitmap bmp) { 
        mIcon = new BitmapDrawable(bmp);
    }

    public void clearIcon() {
    	mIcon = null;
    }

    public Drawable getIcon() { 
        return mIcon; 
    }

    /**
     * Case-sensitive String ordering, so "Zed" sorts before "apple". A null label here throws
     * IllegalArgumentException, and a null label on the other item throws NullPointerException.
     */
    public int compareTo(FileItem other) {
        if(mText != null) {
            return mText.compareTo(other.getText()); 
        }
        else {
        	throw new IllegalArgumentException();
        }
    }
    
    public void setIconUpdated(boolean isIconUpdated) {
    	this.isIconUpdated = isIconUpdated;
    }
    
    public boolean isIconUpdated() {
    	return isIconUpdated;
    }
}
