package com.velneza.europefootball.apilevels;

import android.app.Activity;
import android.os.Build;

import com.velneza.europefootball.Utils;

public abstract class AnimationFadeInAndOut {
	public abstract void overridePendingTransition(Activity act, int anim1, int anim2);
	
	/**
	 * SDK 4 or lower gets a no-op; later versions call Activity.overridePendingTransition. Each
	 * instance sits in its own Holder, so only the chosen one is created, once, on first use.
	 */
	public static AnimationFadeInAndOut getInstance() {
		if (Utils.getSDKVersion() <= Build.VERSION_CODES.DONUT) {
			return PreEclair.Holder.sInstance;
		} else {
			return EclairAndBeyond.Holder.sInstance;
		}
	}
	
	/**
	 * Implementation of the AnimationFadeInAndOut that is to be used on Pre Eclair devices
	 *
	 */
	private static class PreEclair extends AnimationFadeInAndOut {
		/**
		 * Ignores both animation ids on purpose.
		 */
		@Override
		public void overridePendingTransition(Activity act, int anim1, int anim2) {
			// It does not support transitions so 
			// this just dummy method that does virtually nothing
			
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
	 * Implementation of the AnimationFadeInAndOut that is to be used on Eclair and above devices
	 *
	 */
	private static class EclairAndBeyond extends AnimationFadeInAndOut {
		@Override
		public void overridePendingTransition(Activity act, int anim1, int anim2) {
			// It does support transitions so call the appropriate method
			act.overridePendingTransition(anim1, anim2);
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
