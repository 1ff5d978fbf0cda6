// Stand-in (stubs/) for the runtime's Bluetooth serial port: hands on to Android's Bluetooth classes.
package anywheresoftware.b4a.objects;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

public class Serial {
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private String eventName;
	private volatile BluetoothSocket socket;

	public void Initialize(String eventName) {
		this.eventName = eventName.toLowerCase(BA.cul);
	}

	/** The bonded devices' names and addresses. */
	public Map GetPairedDevices() {
		Map devices = new Map();
		devices.Initialize();
		for (BluetoothDevice device : adapter().getBondedDevices())
			devices.Put(device.getName(), device.getAddress());
		return devices;
	}

	/** Connects off the main thread, then raises <event name>_connected(success) on it. */
	public void Connect(final BA ba, String address) {
		final BluetoothDevice device = adapter().getRemoteDevice(address);
		new Thread(new Runnable() {
			public void run() {
				boolean success = false;
				try {
					BluetoothSocket s = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
					s.connect();
					socket = s;
					success = true;
				} catch (IOException e) {
					ba.setLastException(e);
				}
				ba.raiseEventFromDifferentThread(Serial.this, null, 0, eventName + "_connected", false, new Object[] {success});
			}
		}).start();
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void Disconnect() throws IOException {
		if (socket != null)
			socket.close();
		socket = null;
	}

	private static BluetoothAdapter adapter() {
		return ((BluetoothManager) BA.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** The screens raise no events of the adapter's state, so it only takes their names. */
	public static class BluetoothAdmin {
		public void Initialize(BA ba, String eventName) {
		}
	}
}
