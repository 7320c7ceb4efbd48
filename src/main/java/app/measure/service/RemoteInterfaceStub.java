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
    protected RemoteInterfaceStub(String s)
    {
        // Lets queryLocalInterface return this object for the descriptor, so callers in the same
        // process skip parceling.
        attachInterface(this, s);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected abstract boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel1, int i2);

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes above the user range go to the framework first; user codes must carry this interface's token.
        if (i > 16777215) {
            // If the framework does not handle a high code, it still reaches dispatchTransaction
            // without a token check.
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            // Throws SecurityException when the caller's token does not match this descriptor.
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(i, parcel, parcel2, i2);
    }
}
