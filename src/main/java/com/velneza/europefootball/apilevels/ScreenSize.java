package com.velneza.europefootball.apilevels;

import android.content.res.Configuration;
import android.os.Build;

import com.velneza.europefootball.Utils;

public abstract class ScreenSize {
	private static final String TAG = "ScreenSize Checker";
	
	//Defined Screen Sizes
    	/* Screen size for this device not defined. */
		public static final int UNDEFINED_SCREEN = Configuration.SCREENLAYOUT_SIZE_UNDEFINED;

		/**
		 * These mirror the Configuration values, so results compare directly against either set.
		 */
		public static final int NORMAL_SCREEN = Configuration.SCREENLAYOUT_SIZE_NORMAL;
		public static final int LARGE_SCREEN = Configuration.SCREENLAYOUT_SIZE_LARGE;

		public static final int SMALL_SCREEN = Configuration.SCREENLAYOUT_SIZE_SMALL;
    		    
	public abstract int getScreenSize(Configuration config);
	
	/**
	 * SDK 3 or lower always reports NORMAL_SCREEN; later versions read the size from
	 * Configuration. Holders create only the chosen instance.
	 */
	public static ScreenSize getInstance() {
		if (Utils.getSDKVersion() <= Build.VERSION_CODES.CUPCAKE) {
			return PreDonut.Holder.sInstance;
		} 
		else return DonutAndBeyond.Holder.sInstance;
	}
	
	/**
	 * Implementation of the ScreenSize that is to be used on older pre Donut devices
	 *
	 */
	private static class PreDonut extends ScreenSize {
		@Override
		public int getScreenSize(Configuration config) {
			// Pre Donut does not support different screen sizes
			// so it will return NORMAL_SCREEN which is the default
			Utils.DLog.i(TAG, "Normal screen");
			return NORMAL_SCREEN;
		}
		
		/**
		 * Holds the shared instance of the implementation
		 *
		 */
		private static class Holder {
				private static final PreDonut sInstance = new PreDonut();
			}
		}
	
	
	/**
	 * Implementation of the ScreenSize that is to be used on Donut and above devices
	 *
	 */
	private static class DonutAndBeyond extends ScreenSize {
		@Override
		public int getScreenSize(Configuration config) {
			// The mask keeps only the size bits; other layout flags share the same int.
			int screenLayout = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK; 

			switch(screenLayout){ 
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				Utils.DLog.i(TAG, "Small screen");
				return SMALL_SCREEN; 
				
			case Configuration.SCREENLAYOUT_SIZE_NORMAL: 
				Utils.DLog.i(TAG, "Normal screen");
				return NORMAL_SCREEN; 
				
			case Configuration.SCREENLAYOUT_SIZE_LARGE: 
				Utils.DLog.i(TAG, "Large screen");
				return LARGE_SCREEN; 
				
			// Any other size, including undefined and sizes beyond large, maps to
			// UNDEFINED_SCREEN.
			default:
				Utils.DLog.i(TAG, "Undefined screen");
				return UNDEFINED_SCREEN;  
			}
		}
		
		/**
		 * Holds the shared instance of the implementation
		 *
		 */
		private static class Holder {
			private static final DonutAndBeyond sInstance = new DonutAndBeyond();
			}
		}
}
