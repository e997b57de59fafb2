/*
 * Defines the binder contract for one billing call and both of its ends: Stub unpacks an incoming
 * transaction and hands it to sendBillingRequest, while Proxy packs a call into a parcel and sends
 * it over a remote binder. Both sides move a Bundle through writeBundle's layout and read it back
 * the same way, so a null Bundle crosses as the flag alone.
 */
package com.quavano.muneris.android.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The binder interface of the Android Market billing service. One call,
 * {@link #sendBillingRequest(Bundle)}, carries every billing request.
 */
public interface IMarketBillingService extends IInterface {

	public Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	/** The service side: the Market implements it, clients reach it with {@link #asInterface(IBinder)}. */
	public static abstract class Stub extends Binder implements IMarketBillingService {
		/**
		 * attachInterface registers this token and enforceInterface checks the incoming one
		 * against it, so the proxy and the stub must use the same string.
		 */
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
		static final int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** Returns the local service itself, or a proxy that calls a remote one. */
		public static IMarketBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// When the service lives in this process, the stub itself comes back and calls skip
			// parceling entirely.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMarketBillingService) {
				return (IMarketBillingService) local;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Any other code, such as the descriptor query, falls to Binder's default handling.
			if (code != TRANSACTION_sendBillingRequest) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			// The leading int is writeBundle's presence flag, and 0 means the caller sent null.
			Bundle result = sendBillingRequest(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
			// The no-exception marker must precede the result, because the proxy's readException
			// reads it first.
			reply.writeNoException();
			writeBundle(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			return true;
		}

		/**
		 * Layout shared by both sides: int 1 followed by the bundle, or int 0 alone for null.
		 */
		static void writeBundle(Parcel parcel, Bundle bundle, int flags) {
			if (bundle == null) {
				parcel.writeInt(0);
			} else {
				parcel.writeInt(1);
				bundle.writeToParcel(parcel, flags);
			}
		}

		private static class Proxy implements IMarketBillingService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			public Bundle sendBillingRequest(Bundle bundle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					writeBundle(data, bundle, 0);
					remote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
					// Rethrows an exception the remote side reported, before any result is read.
					reply.readException();
					return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				} finally {
					// Parcels come from a pool, and the finally block returns both even when
					// transact throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
