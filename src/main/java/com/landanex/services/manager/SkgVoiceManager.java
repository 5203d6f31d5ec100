package com.landanex.services.manager;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.landanex.services.ISkgService;
import com.landanex.services.ISkgVoice;

/**
 * Holds the voice interface fetched from the "skg_service" system service. All state is static, so
 * every instance and the static helpers share one binding.
 */
public class SkgVoiceManager {
	private SkgVoiceManager(){
		// Binding happens here, on rebind, and on a call made while no interface is held.
		bindSkgVoiceService();
	}
	private static volatile ISkgVoice mSkgVoiceService;
	private static volatile SkgVoiceManager mSkgVoiceManager = null;
	
	public static ISkgVoice getSkgVoiceService(){
		return mSkgVoiceService;
	}

	public static void clearSkgVoiceService() {
		mSkgVoiceService = null;
	}

	private static void bindSkgVoiceService() {
		IBinder binder = ServiceManager.getService("skg_service");
		if (binder == null) return;
		try {
			mSkgVoiceService = ISkgService.Stub.asInterface(binder).getSkgVoice();
			// The death link is on the voice binder of "skg_service", so binderDied below runs when
			// that process dies.
			mSkgVoiceService.asBinder().linkToDeath(deathRecipient, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The interface that the forwarding methods call. While none is held it binds again, and if the
	 * service still can't be had it throws, so the caller gets the method's fallback.
	 */
	private static ISkgVoice boundSkgVoiceService() throws RemoteException {
		if (mSkgVoiceService == null) bindSkgVoiceService();
		if (mSkgVoiceService == null) throw new RemoteException("skg_service is not available");
		return mSkgVoiceService;
	}

	public static void rebindSkgVoiceService() {
		bindSkgVoiceService();
	}

	public static SkgVoiceManager getInstance(){
		if (mSkgVoiceManager == null) {
			synchronized (SkgVoiceManager.class) {
				// Checked again under the lock so that two threads racing past the first check
				// construct only one instance.
				if (mSkgVoiceManager == null) {
					mSkgVoiceManager = new SkgVoiceManager();
				}
			}
		}
		return mSkgVoiceManager;
	}
	
	/**
	 * gain the balance
	 * @return balance
	 */
	public int getBalance() {
		try {
			return boundSkgVoiceService().getBalance();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// A failed remote call is only logged, and the caller gets 0, which looks like a real
		// reading.
		return 0;
	}
	
	/**
	 * gain the bass
	 * @return bass
	 */
	public int getBass() {
		try {
			return boundSkgVoiceService().getBass();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * gain the listening model
	 */
	public boolean getListeningModel() {
		try {
			return boundSkgVoiceService().getListeningModel();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * get value of outputDevice
	 */
	public int getOutputDevice() {
		try {
			return boundSkgVoiceService().getOutputDevice();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// This getter falls back to -1 on failure, not the 0 that the other getters return.
		return -1;
	}
	
	/**
	 * gain the treble
	 */
	public int getTreble() {
		try {
			return boundSkgVoiceService().getTreble();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * gain the volume
	 */
	public int getVolume() {
		try {
			return boundSkgVoiceService().getVolume();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * set up the balance
	 */
	public boolean setBalance(int balance) {
		try {
			return boundSkgVoiceService().setBalance(balance);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// False means either the service refused the value or the remote call failed. The caller
		// cannot tell which.
		return false;
	}
	
	/**
	 * set the bass
	 */
	public boolean setBass(int bass) {
		try {
			return boundSkgVoiceService().setBass(bass);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * set the listening model
	 */
	public void setListeningModel(boolean listeningModel) {
		try {
			boundSkgVoiceService().setListeningModel(listeningModel);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * set outputDevice
	 */
	public boolean setOutputDevice(int outputDevice) {
		try {
			return boundSkgVoiceService().setOutputDevice(outputDevice);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * set the treble
	 */
	public boolean setTreble(int treble) {
		try {
			return boundSkgVoiceService().setTreble(treble);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * set the volume
	 * @param volume  the value of volume to set 
	 */
	public boolean setVolume(int volume,boolean fromUser) {
		try {
			return boundSkgVoiceService().setVolume(volume, fromUser);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	// sound modes
		/**
		 * sound mode standard
		 */
		public static final int SOUND_MODE_STANDARD = 0x000;
		/**
		 * sound mode music
		 */
		public static final int SOUND_MODE_MUSIC	= 0x001;
		/**
		 * sound mode news
		 */
		public static final int SOUND_MODE_NEWS		= 0x002;
		/**
		 * sound mode movie
		 */
		public static final int SOUND_MODE_MOVIE	= 0x003;
		/**
		 * sound mode game
		 */
		public static final int SOUND_MODE_GAME		= 0x004;
		/**
		 * sound mode user define
		 */
		public static final int SOUND_MODE_CUSTOM	= 0x005;

		/**
		 * sound mode equalizer eq_120hz
		 */
		public static final int EQ_SOUND_MODE_EFFECT_120HZ = 0;
		/**
		 * sound mode equalizer eq_500hz
		 */
		public static final int EQ_SOUND_MODE_EFFECT_500HZ = 1;
		/**
		 * sound mode equalizer eq_1500hz
		 */
		public static final int EQ_SOUND_MODE_EFFECT_1500HZ = 2;
		/**
		 * sound mode equalizer eq_5khz
		 */
		public static final int EQ_SOUND_MODE_EFFECT_5KHZ = 3;
		/**
		 * sound mode equalizer eq_10khz
		 */
		public static final int EQ_SOUND_MODE_EFFECT_10KHZ = 4;

	/**
	 * Binder delivers this callback on a binder thread, not the main thread.
	 */
	private static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
		@Override
		public void binderDied() {
			Log.e("SkgVoiceManager", "------------deathRecipient binderDied------------");

			// Does nothing if the service was already cleared.
			if (getSkgVoiceService() != null) {
				getSkgVoiceService().asBinder().unlinkToDeath(this, 0);
				// Cleared before the pause, so getSkgVoiceService() returns null until the rebind
				// finishes.
				clearSkgVoiceService();
				try {
					// A 100 ms pause before asking ServiceManager again. An interrupt is only
					// logged, and the rebind still runs.
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				rebindSkgVoiceService();
			}
		}
	};
}
