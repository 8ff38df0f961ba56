/*
 * Runs one RFCOMM link at a time through two threads. start() builds the socket and launches
 * ConnectThread, and on success connected() hands the socket to ConnectedThread, which reads until
 * the link ends. Every change of the shared fields happens under this object's lock. Each thread
 * reports back with itself as identity, so a thread replaced by stop() or a later start() is
 * ignored. A failure posts a toast text and returns the state to none.
 */
package com.torbeno.android.scanand;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * The link to the Bluetooth barcode scanner. With devices it connects to the first of them over
 * RFCOMM; without (null) it listens until the scanner connects. Every read of the scanner goes to the
 * handler as MESSAGE_READ, every state change as MESSAGE_STATE_CHANGE (0 none, 1 listen,
 * 2 connecting, 3 connected).
 */
public class BluetoothService {
	private static final String TAG = BluetoothService.class.getName();
	// 序列埠 (SPP) 的 UUID
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Context ctx;
	private final Handler mHandler;
	private final Set<BluetoothDevice> devices;
	private final BluetoothAdapter mAdapter;
	private int mState = STATE_NONE;
	/**
	 * Set only when devices is null; ConnectThread copies it when it is constructed, so start()
	 * must assign it before creating that thread.
	 */
	BluetoothServerSocket mServerSocket;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public BluetoothService(Context ctx, Handler handler, Set<BluetoothDevice> devices) {
		this.ctx = ctx;
		this.mHandler = handler;
		this.devices = devices;
		this.mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		Log.d(TAG, "setState() " + mState + " -> " + state);
		mState = state;
		mHandler.obtainMessage(ScanMainMenuActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/** Connects to the first device, or listens for the scanner when no devices were given. */
	public synchronized void start() {
		Log.d(TAG, "start, devices=" + devices);
		// Cancelling first means a repeated start never leaves an earlier socket or thread alive;
		// the old thread no longer matches mConnectThread, so its late callbacks are dropped.
		cancel();
		try {
			if (devices == null) {
				mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(ctx.getString(R.string.app_name), SPP_UUID);
				mConnectThread = new ConnectThread(null);
			} else {
				mConnectThread = new ConnectThread(devices.iterator().next().createRfcommSocketToServiceRecord(SPP_UUID));
			}
		} catch (IOException e) {
			Log.e(TAG, "socket create failed", e);
			fail(R.string.Message23);
			return;
		}
		mConnectThread.start();
		// The thread may connect at once, but connected() is synchronized and waits for this lock,
		// so LISTEN or CONNECTING is always posted before CONNECTED.
		setState(devices == null ? STATE_LISTEN : STATE_CONNECTING);
	}

	/** Closes the sockets and ends the threads. */
	public synchronized void stop() {
		Log.d(TAG, "stop");
		cancel();
		setState(STATE_NONE);
	}

	/**
	 * Not synchronized itself, but only called from synchronized methods, so it runs under the
	 * same lock. Closing the sockets unblocks accept(), connect() or read() in the threads; their
	 * failed() calls then find themselves replaced and do nothing.
	 */
	private void cancel() {
		close(mServerSocket);
		mServerSocket = null;
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void connected(ConnectThread thread, BluetoothSocket socket, BluetoothDevice device) {
		// The caller is compared with the current thread: after stop() or a new start()
		// mConnectThread is null or another thread.
		if (thread != mConnectThread) {
			// stopped meanwhile
			close(socket);
			return;
		}
		Log.d(TAG, "connected to " + device.getName());
		ScanMainMenuActivity.log.info("BluetoothService connected to " + device.getName());
		// Once a scanner has connected, the server socket is closed so no second one is accepted,
		// and mConnectThread is cleared since its work is done.
		close(mServerSocket);
		mServerSocket = null;
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		Message msg = mHandler.obtainMessage(ScanMainMenuActivity.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(ScanMainMenuActivity.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		msg.sendToTarget();
		setState(STATE_CONNECTED);
	}

	/** A connection that could not be made or was lost: a message and back to none, unless stopped. */
	private synchronized void failed(Thread thread, int textId) {
		// A thread cancelled by cancel() throws when its socket closes, but it is no longer
		// current, so stop() is not followed by a second toast or state change.
		if (thread == mConnectThread || thread == mConnectedThread) {
			cancel();
			fail(textId);
		}
	}

	private void fail(int textId) {
		String text = ctx.getString(textId);
		ScanMainMenuActivity.log.info("BluetoothService: " + text);
		Message msg = mHandler.obtainMessage(ScanMainMenuActivity.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(ScanMainMenuActivity.TOAST, text);
		msg.setData(bundle);
		msg.sendToTarget();
		setState(STATE_NONE);
	}

	private static void close(Closeable socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}

	/** Connects the socket, or waits on the server socket (when socket is null) for the scanner. */
	private class ConnectThread extends Thread {
		/**
		 * Taken from the outer field at construction; in client mode it is null, because start()
		 * has just cleared it through cancel().
		 */
		private final BluetoothServerSocket mmServerSocket = mServerSocket;
		private final BluetoothSocket mmSocket;

		ConnectThread(BluetoothSocket socket) {
			super("BluetoothConnectThread");
			mmSocket = socket;
		}

		public void run() {
			try {
				if (mmSocket == null) {
					BluetoothSocket socket = mmServerSocket.accept();
					connected(this, socket, socket.getRemoteDevice());
				} else {
					mAdapter.cancelDiscovery();
					mmSocket.connect();
					connected(this, mmSocket, devices.iterator().next());
				}
			} catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				failed(this, R.string.Message23);
			}
		}

		void cancel() {
			interrupt();
			close(mmServerSocket);
			close(mmSocket);
		}
	}

	/** Reads the connected scanner; each read goes to the handler. */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;

		ConnectedThread(BluetoothSocket socket) {
			super("BluetoothConnectedThread");
			mmSocket = socket;
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mmSocket.getInputStream();
				int bytes;
				// read returns -1 at end of stream, which ends the loop. Each chunk is copied, so
				// the message keeps its bytes while the buffer is reused; a 13-byte read sends
				// arg1 13 and a 13-byte array.
				while ((bytes = in.read(buffer)) >= 0) {
					mHandler.obtainMessage(ScanMainMenuActivity.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
				}
			} catch (IOException e) {
				Log.e(TAG, "read failed", e);
			}
			// Reached both at end of stream and on a read error; when the link was closed by
			// cancel() this thread is no longer current and failed() ignores it.
			failed(this, R.string.Message29);
		}

		void cancel() {
			interrupt();
			close(mmSocket);
		}
	}
}
