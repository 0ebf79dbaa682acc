package baseapp.gphone.main;

import android.graphics.Bitmap;

// Interface callback for images downloading
public interface OnImgDownloadListener {
	/**
	 * Receives the downloaded image; bmp may be null if decoding failed.
	 */
	public void OnImgDownload(Bitmap bmp);
}
