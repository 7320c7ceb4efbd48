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

    protected RemoteInterfaceProxy(IBinder binder, String string)
    {
        this.binder = binder;
        descriptor = string;
    }

    protected final Parcel newRequestParcel()
    {
        Parcel parcel = Parcel.obtain();
        // The token must come first and match the descriptor the receiving stub enforces, or that
        // side rejects the call.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final void transactAndRead(int code, Parcel parcel) throws RemoteException
    {
        Parcel parcel1 = Parcel.obtain();
        try
        {
            // Flags 0 makes a blocking two-way call. readException rethrows any exception the
            // remote side wrote into the reply.
            binder.transact(code, parcel, parcel1, 0);
            parcel1.readException();
        }
        finally
        {
            // Both parcels are recycled even on failure, so callers must not touch the request
            // afterward. The reply is never returned.
            parcel.recycle();
            parcel1.recycle();
        }
    }

    @Override
    public final IBinder asBinder()
    {
        return binder;
    }
}
