/*
 * Binder interface between download clients and DownloadService, in the AIDL style. The stub
 * unpacks each transaction code into a call on the service, and the proxy packs the same arguments
 * in the same order for a remote binder. An entry travels as a presence int followed by its
 * parcel, a client as a strong binder, and a PendingIntent through its null-aware parcel helpers.
 * Stub and proxy must keep the transaction codes and the argument order in step.
 */
package com.bratebex.manager.move.app.service;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService extends IInterface
{
	/**
	 * Gives back the matching task's entry and registers the client, or returns null when no task
	 * matches.
	 */
	DownloadEntry queryTask(DownloadEntry entry, IDownloadClient client) throws RemoteException;
	void updateTask(DownloadEntry entry, IDownloadClient client) throws RemoteException;
	int addTaskWithListener(DownloadEntry entry, IDownloadClient client) throws RemoteException;
	void addTaskWithOptions(DownloadEntry entry, boolean notify, String title, PendingIntent intent) throws RemoteException;
	void addTaskWithIntent(DownloadEntry entry, PendingIntent intent) throws RemoteException;

	abstract class DownloadServiceStub extends Binder implements IDownloadService
	{
		private static final String DESCRIPTOR = "com.bratebex.manager.move.app.service.IDownloadService";

		public DownloadServiceStub()
		{
			// attachInterface lets queryLocalInterface return this object in the same process, so
			// asInterface skips the proxy.
			attachInterface(this, DESCRIPTOR);
		}

		public static IDownloadService asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}
			// Callers in the same process get the service object itself, and others get a Proxy
			// that sends transactions.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)) && ((iin instanceof IDownloadService)))
			{
				return (IDownloadService) iin;
			}
			return new DownloadServiceStub.Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		static DownloadEntry readEntry(Parcel data)
		{
			// The leading int is 0 for null and nonzero for an entry, matching writeEntry.
			return data.readInt() != 0 ? DownloadEntry.CREATOR.createFromParcel(data) : null;
		}

		static void writeEntry(Parcel data, DownloadEntry entry)
		{
			if (entry != null)
			{
				data.writeInt(1);
				entry.writeToParcel(data, 0);
			}
			else
			{
				data.writeInt(0);
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				// INTERFACE_TRANSACTION answers with the descriptor, which lets a caller check
				// which interface a binder serves.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_queryTask:
				{
					// enforceInterface checks the token that start wrote and throws
					// SecurityException on a mismatch.
					data.enforceInterface(DESCRIPTOR);
					DownloadEntry _arg0 = readEntry(data);
					// A client arrives as a binder and is wrapped again, and it is null when the
					// caller passed none.
					IDownloadClient _arg1 = IDownloadClient.Stub.asInterface(data.readStrongBinder());
					DownloadEntry _result = this.queryTask(_arg0, _arg1);
					reply.writeNoException();
					writeEntry(reply, _result);
					return true;
				}
				case TRANSACTION_updateTask:
				{
					data.enforceInterface(DESCRIPTOR);
					DownloadEntry _arg0 = readEntry(data);
					IDownloadClient _arg1 = IDownloadClient.Stub.asInterface(data.readStrongBinder());
					this.updateTask(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_addTaskWithListener:
				{
					data.enforceInterface(DESCRIPTOR);
					DownloadEntry _arg0 = readEntry(data);
					IDownloadClient _arg1 = IDownloadClient.Stub.asInterface(data.readStrongBinder());
					int _result = this.addTaskWithListener(_arg0, _arg1);
					reply.writeNoException();
					// The no-exception header comes first and then the result, the order in which
					// the proxy reads them.
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_addTaskWithOptions:
				{
					data.enforceInterface(DESCRIPTOR);
					DownloadEntry _arg0 = readEntry(data);
					// A boolean travels as an int, 1 for true, as addTaskWithOptions writes it.
					boolean _arg1 = data.readInt() != 0;
					String _arg2 = data.readString();
					PendingIntent _arg3 = PendingIntent.readPendingIntentOrNullFromParcel(data);
					this.addTaskWithOptions(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_addTaskWithIntent:
				{
					data.enforceInterface(DESCRIPTOR);
					DownloadEntry _arg0 = readEntry(data);
					PendingIntent _arg1 = PendingIntent.readPendingIntentOrNullFromParcel(data);
					this.addTaskWithIntent(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
			}
			// Codes not handled here go to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static final class Proxy implements IDownloadService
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

			/**
			 * Sends the transaction and rethrows any exception the service wrote into the reply.
			 * The data parcel is always recycled but the reply only on failure, so every caller
			 * must recycle the reply it gets back.
			 */
			private Parcel call(int code, Parcel _data) throws RemoteException
			{
				Parcel _reply = Parcel.obtain();
				try
				{
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					return _reply;
				}
				catch (RemoteException e)
				{
					_reply.recycle();
					throw e;
				}
				finally
				{
					_data.recycle();
				}
			}

			/**
			 * Every call begins with the interface token and then the entry, the order onTransact
			 * reads them in.
			 */
			private Parcel start(DownloadEntry entry)
			{
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				writeEntry(_data, entry);
				return _data;
			}

			public final DownloadEntry queryTask(DownloadEntry entry, IDownloadClient client) throws RemoteException
			{
				Parcel _data = start(entry);
				// A null client is sent as a null binder, which the stub turns back into null.
				_data.writeStrongBinder(client != null ? client.asBinder() : null);
				Parcel _reply = call(TRANSACTION_queryTask, _data);
				DownloadEntry _result = readEntry(_reply);
				_reply.recycle();
				return _result;
			}

			public final void updateTask(DownloadEntry entry, IDownloadClient client) throws RemoteException
			{
				Parcel _data = start(entry);
				_data.writeStrongBinder(client != null ? client.asBinder() : null);
				call(TRANSACTION_updateTask, _data).recycle();
			}

			public final int addTaskWithListener(DownloadEntry entry, IDownloadClient client) throws RemoteException
			{
				Parcel _data = start(entry);
				_data.writeStrongBinder(client != null ? client.asBinder() : null);
				Parcel _reply = call(TRANSACTION_addTaskWithListener, _data);
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}

			public final void addTaskWithOptions(DownloadEntry entry, boolean notify, String title, PendingIntent intent) throws RemoteException
			{
				Parcel _data = start(entry);
				_data.writeInt(notify ? 1 : 0);
				_data.writeString(title);
				PendingIntent.writePendingIntentOrNullToParcel(intent, _data);
				call(TRANSACTION_addTaskWithOptions, _data).recycle();
			}

			public final void addTaskWithIntent(DownloadEntry entry, PendingIntent intent) throws RemoteException
			{
				Parcel _data = start(entry);
				PendingIntent.writePendingIntentOrNullToParcel(intent, _data);
				call(TRANSACTION_addTaskWithIntent, _data).recycle();
			}
		}

		/**
		 * Codes start at FIRST_CALL_TRANSACTION and follow the method order, and both ends must
		 * use the same numbers.
		 */
		static final int TRANSACTION_queryTask = Binder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_updateTask = Binder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_addTaskWithListener = Binder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_addTaskWithOptions = Binder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_addTaskWithIntent = Binder.FIRST_CALL_TRANSACTION + 4;
	}
}
