/*
 * Defines the callbacks a download service uses to tell a client, possibly in another process,
 * that a task was added, removed or changed state, with a Binder Stub on the receiving side and a
 * Proxy on the sending side. Stub.asInterface returns the local object when the binder lives in
 * the same process and a Proxy otherwise. Each Proxy method writes the interface token, a 1 or 0
 * marker for whether the entry is present, the entry's fields and any extra int, then blocks in
 * transact until the reply; Stub.onTransact reads them back in the same order and calls the
 * matching method.
 */
package com.bratebex.manager.move.app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadClient extends IInterface
{
	void onTaskAdded(DownloadEntry entry) throws RemoteException;
	void onTaskRemoved(DownloadEntry entry) throws RemoteException;
	void onTaskStateChanged(DownloadEntry entry, int state) throws RemoteException;

	abstract class Stub extends Binder implements IDownloadClient
	{
		public Stub()
		{
			// Registers this object under the descriptor so queryLocalInterface in asInterface
			// finds it for callers in the same process.
			attachInterface(this, "com.bratebex.manager.move.app.service.IDownloadClient");
		}

		public static IDownloadClient asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.bratebex.manager.move.app.service.IDownloadClient");
			// A local match skips parceling, so caller and implementation share the same
			// DownloadEntry objects.
			if (((iin != null)) && ((iin instanceof IDownloadClient)))
			{
				return (IDownloadClient) iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				// Answers the standard descriptor query with the string the constructor
				// registered.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString("com.bratebex.manager.move.app.service.IDownloadClient");
					return true;
				}
				case TRANSACTION_onTaskAdded:
				{
					// Throws unless the data starts with this descriptor's token, as written by
					// writeInterfaceToken in the Proxy.
					data.enforceInterface("com.bratebex.manager.move.app.service.IDownloadClient");
					DownloadEntry _arg0;
					// A 0 marker means the sender passed null, and null is handed to the
					// implementation.
					if ((data.readInt() != 0))
					{
						_arg0 = DownloadEntry.CREATOR.createFromParcel(data);
					}
					else
					{
						_arg0 = null;
					}
					onTaskAdded(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onTaskRemoved:
				{
					data.enforceInterface("com.bratebex.manager.move.app.service.IDownloadClient");
					DownloadEntry _arg0;
					if ((data.readInt() != 0))
					{
						_arg0 = DownloadEntry.CREATOR.createFromParcel(data);
					}
					else
					{
						_arg0 = null;
					}
					this.onTaskRemoved(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onTaskStateChanged:
				{
					data.enforceInterface("com.bratebex.manager.move.app.service.IDownloadClient");
					DownloadEntry _arg0;
					if ((data.readInt() != 0))
					{
						_arg0 = DownloadEntry.CREATOR.createFromParcel(data);
					}
					else
					{
						_arg0 = null;
					}
					int _arg1;
					// The state int follows the entry's fields, matching the write order in
					// Proxy.onTaskStateChanged.
					_arg1 = data.readInt();
					this.onTaskStateChanged(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
			}
			// Codes not listed here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static final class Proxy implements IDownloadClient
		{
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			private IBinder mRemote;

			public final IBinder asBinder()
			{
				return mRemote;
			}

			public final void onTaskAdded(DownloadEntry entry) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.bratebex.manager.move.app.service.IDownloadClient");
					if (entry != null)
					{
						_data.writeInt(1);
						entry.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_onTaskAdded, _data, _reply, 0);
					// Rethrows on this side any exception the remote implementation reported in
					// the reply.
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			public final void onTaskRemoved(DownloadEntry entry) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.bratebex.manager.move.app.service.IDownloadClient");
					if (entry != null)
					{
						_data.writeInt(1);
						entry.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_onTaskRemoved, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			public final void onTaskStateChanged(DownloadEntry entry, int state) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("com.bratebex.manager.move.app.service.IDownloadClient");
					if (entry != null)
					{
						_data.writeInt(1);
						entry.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					_data.writeInt(state);
					mRemote.transact(TRANSACTION_onTaskStateChanged, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are assigned by position from FIRST_CALL_TRANSACTION; Stub and Proxy share these
		 * constants, and a peer in another process must use the same numbering.
		 */
		static final int TRANSACTION_onTaskAdded = Binder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onTaskRemoved = Binder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onTaskStateChanged = Binder.FIRST_CALL_TRANSACTION + 2;
	}
}
