/*
 * Binder proxy whose two methods marshal the same arguments into a data parcel: a wrapped binder,
 * a key string, an offset and a second wrapped binder. Each sends a transaction and reads back a
 * strong binder converted to a RemoteObject. Only the transaction code differs: 2 for markers, 3
 * for ground overlays.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteCreatorProxy extends RemoteProxy {
    public RemoteCreatorProxy(IBinder binder, String remoteImplCreator, byte variant) {
        super(binder, remoteImplCreator, variant);
    }

    public final RemoteObject createMarker(ObjectWrapper context, String key, int entityOffset, ObjectWrapper kvPairs) throws RemoteException {
        // The write order must match the order the remote side reads the parcel.
        Parcel createMarker = obtainData();
        ParcelUtil.writeBinder(createMarker, context);
        createMarker.writeString(key);
        createMarker.writeInt(entityOffset);
        ParcelUtil.writeBinder(createMarker, kvPairs);
        // The same argument layout is sent with code 2 here and code 3 in createGroundOverlay.
        Parcel reply = transact(createMarker, 2);
        RemoteObject result = ObjectWrapper.asInterface(reply.readStrongBinder());
        // The reply is recycled only after the binder has been read from it.
        reply.recycle();
        return result;
    }

    public final RemoteObject createGroundOverlay(ObjectWrapper context, String key, int entityOffset, ObjectWrapper kvPairs) throws RemoteException {
        Parcel createMarker = obtainData();
        ParcelUtil.writeBinder(createMarker, context);
        createMarker.writeString(key);
        createMarker.writeInt(entityOffset);
        ParcelUtil.writeBinder(createMarker, kvPairs);
        Parcel reply = transact(createMarker, 3);
        RemoteObject result = ObjectWrapper.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
