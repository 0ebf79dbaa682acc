package baseapp.gphone.main;

//Interface to show/hide views
public abstract class CustomViewHandler {
	
	/**
	 * resId names the view to show or hide.
	 */
	public abstract void showView(int resId);
	
	public abstract void hideView(int resId);
}
