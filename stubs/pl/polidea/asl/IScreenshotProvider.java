/*
 * Stand-in for the binder interface of the Android Screenshot Library (pl.polidea.asl), which no
 * registry serves: only the members this app calls. The service runs in the app's own process, so
 * a Stub is only ever handed over locally.
 */
package pl.polidea.asl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScreenshotProvider extends IInterface {
	/** Whether screenshots can be taken now. */
	boolean isAvailable() throws RemoteException;

	/** Takes a screenshot and returns the path of the saved file, or null. */
	String takeScreenshot() throws RemoteException;

	abstract class Stub extends Binder implements IScreenshotProvider {
		private static final String DESCRIPTOR = "pl.polidea.asl.IScreenshotProvider";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The provider behind a binder of this process, or null. */
		public static IScreenshotProvider asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			return (IScreenshotProvider) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
