/*
 * Client side of a binder interface. Subclasses get a request parcel that starts with the
 * interface token, write their arguments into it, then pass it to transactAndRead. That method
 * makes a synchronous call and rethrows any exception the remote side wrote into the reply.
 */
package app.measure.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for binder proxies that send calls to an
 * {@link IInterface} living in another process.
 */
public abstract class RemoteInterfaceProxy implements IInterface
{
    private final IBinder binder;

    private final String descriptor;

    protected RemoteInterfaceProxy(IBinder binder, String descriptor)
    {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    protected final Parcel newRequestParcel()
    {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final void transactAndRead(int code, Parcel parcel) throws RemoteException
    {
        Parcel reply = Parcel.obtain();
        try
        {
            binder.transact(code, parcel, reply, 0);
            reply.readException();
        }
        finally
        {
            // Both parcels are recycled here, so a caller must not touch the request parcel after
            // this returns.
            parcel.recycle();
            reply.recycle();
        }
    }

    @Override
    public final IBinder asBinder()
    {
        return binder;
    }
}
