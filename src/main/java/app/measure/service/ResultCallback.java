/*
 * Turns binder transactions from the service into onResult calls, so a subclass only has to handle
 * the answered Bundle.
 */
package app.measure.service;

import android.os.Bundle;
import android.os.Parcel;

/**
 * The binder stub the service answers through: transaction 1 carries one Bundle, possibly null,
 * to onResult.
 */
public abstract class ResultCallback extends RemoteInterfaceStub
{
    public ResultCallback()
    {
        super("com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    public abstract void onResult(Bundle bundle);

    @Override
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags)
    {
        // Returning false tells the binder that this transaction code was not handled here.
        if (code != 1)
        {
            return false;
        }
        // readTypedObject gives null when the sender wrote a null Bundle, and writeNoException
        // tells a waiting caller that the call succeeded.
        onResult(parcel.readTypedObject(Bundle.CREATOR));
        reply.writeNoException();
        return true;
    }
}
