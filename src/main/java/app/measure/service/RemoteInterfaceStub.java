package app.measure.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for binder stubs that receive calls for an
 * {@link IInterface} from another process.
 */
public abstract class RemoteInterfaceStub extends Binder implements IInterface
{
    protected RemoteInterfaceStub(String descriptor)
    {
        // Lets queryLocalInterface return this object for the descriptor, so callers in the same
        // process skip parceling.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the user range go to the framework first; user codes must carry this interface's token.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            // If the framework does not handle a high code, it still reaches dispatchTransaction
            // without a token check.
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException when the caller's token does not match this descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(code, data, reply, flags);
    }
}
