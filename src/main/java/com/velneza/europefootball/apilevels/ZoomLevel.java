package com.velneza.europefootball.apilevels;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;

import com.velneza.europefootball.Utils;

public abstract class ZoomLevel {
	public abstract void setDefaultZoom(WebSettings ws, int zoomLevel);
	
	//Defined Zoom Levels
	public static final int ZOOM_CLOSE = 1;
	public static final int ZOOM_FAR = 2;
	public static final int ZOOM_MEDIUM = 3;
	
	/**
	 * Below SDK 7 the zoom setting is skipped entirely; from 7 on it goes to
	 * WebSettings.setDefaultZoom.
	 */
	public static ZoomLevel getInstance() {
		if (Utils.getSDKVersion() < Build.VERSION_CODES.ECLAIR_MR1) {
			return PreEclair.Holder.sInstance;
		} else {
			return EclairAndBeyond.Holder.sInstance;
		}
	}
	
	/**
	 * Implementation of the ZoomLevel that is to be used on Pre Eclair devices
	 *
	 */
	private static class PreEclair extends ZoomLevel {
		@Override
		public void setDefaultZoom(WebSettings ws, int zoomLevel) {
			// It does not support Zoomin so 
			// this just dummy method that does nothing
			
			// No actual implementation
			return;
		}
		
		/**
		 * Holds the shared instance of the implementation
		 *
		 */
		private static class Holder {
			private static final PreEclair sInstance = new PreEclair();
		}
	}

	/**
	 * Implementation of the ZoomLevel that is to be used on Eclair and above devices
	 *
	 */
	private static class EclairAndBeyond extends ZoomLevel {
		@Override
		public void setDefaultZoom(WebSettings ws, int zoomLevel) {
			// It does support default zoom so call the appropriate method
			ZoomDensity zoomVal;
			switch (zoomLevel) {
			case ZOOM_CLOSE:
				zoomVal=ZoomDensity.CLOSE;
				break;
			case ZOOM_FAR:
				zoomVal=ZoomDensity.FAR;
				break;
			// Any other value, ZOOM_MEDIUM included, falls to MEDIUM.
			default:
				zoomVal=ZoomDensity.MEDIUM;
				break;
			}
			ws.setDefaultZoom(zoomVal);
		}

		/**
		 * Holds the shared instance of the implementation
		 *
		 */
		private static class Holder {
			private static final EclairAndBeyond sInstance = new EclairAndBeyond();
		}
	}
}
