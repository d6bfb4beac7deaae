/*
 * Finds nearby Bluetooth devices, searches each for a service whose attribute 256 equals name,
 * lists matches on a RoomListScreen and opens a stream to the chosen one. run blocks on this
 * object's monitor while the DiscoveryListener callbacks fill devices and records and notify it.
 * handle connects to the record at selectedIndex, retryConnect probes channels around a known URL,
 * and sendMessage writes through whichever ConnectionThread they started. execute tears everything
 * down and wakes run.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class BluetoothSearch extends ReplyThread implements DiscoveryListener, ActionHandler {
	byte data[];
	String connectionUrl;
	int selectedIndex;
	/**
	 * Checked by run's device loop and by both discovery callbacks; once true they stop
	 * collecting.
	 */
	private volatile boolean cancelled;
	/**
	 * Matched service records, in the order they were offered to addRoom; handle indexes it with
	 * selectedIndex.
	 */
	private Vector records;
	private Vector devices = new Vector();
	private ServiceRecord selectedRecord;
	boolean connecting;
	ConnectionThread streamHandler;
	
	public BluetoothSearch(String tag, String url, BluetoothSession connectionCallback) {
		super(tag, url, connectionCallback);
		records = new Vector();
	}
	
	/**
	 * Inquiry, then one service search per found device, each step that started blocked on wait()
	 * until its completion callback calls notifyAll.
	 */
	public final void run() {
		cancelled = false;
		connecting = false;
		selectedIndex = -1;
		devices.removeAllElements();
		records.removeAllElements();
		boolean inquiryStarted = false;
		try {
			DiscoveryAgent discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			discoveryAgent.startInquiry(10390323, this);
			inquiryStarted = true;
		} catch(Throwable ex) {
			// On failure no callback will arrive, so the wait below is skipped.
			ex.printStackTrace();
		}
		synchronized(this) {
			try {
				if(inquiryStarted) {
					wait();
				}
			} catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
		if(devices != null) {
			// Searches run one device at a time, each waiting for serviceSearchCompleted;
			// cancelled ends the loop before the next device.
			for(int i = 0, num = devices.size(); i < num && !cancelled; i++) {
				RemoteDevice dev = (RemoteDevice)devices.elementAt(i);
				try {
					LocalDevice local = LocalDevice.getLocalDevice();
					DiscoveryAgent discoveryAgent = local.getDiscoveryAgent();
					int[] attributes = {256, 258};
					discoveryAgent.searchServices(attributes, BluetoothSession.SERVICE_UUIDS, dev, this);
				} catch(Throwable ex) {
					ex.printStackTrace();
					// No callback follows a failed search either, so its wait is skipped.
					continue;
				}
				synchronized(this) {
					try {
						wait();
					} catch(Throwable ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		// Once every device has been searched, a showing room list is told to enter its selected
		// room.
		if(super.owner != null && ((BluetoothSession)owner).listener != null) {
			Widget3 w = GameCanvas.getInstance().currentScreen;
			if(w != null && w instanceof RoomListScreen) {
				((RoomListScreen)w).enterSelectedRoom();
			}
		}
	}
	
	public final void handle() {
		if(selectedIndex >= 0) {
			selectedRecord = (ServiceRecord)records.elementAt(selectedIndex);
			StreamConnection stream = null;
			try {
				// Security value 0 asks for no authentication or encryption, and false does not
				// require the master role.
				connectionUrl = selectedRecord.getConnectionURL(0, false);
				stream = (StreamConnection)Connector.open(connectionUrl);
				streamHandler = new ConnectionThread(this, stream);
				new Thread(streamHandler).start();
				
				// Any failure while opening or starting the stream reports <Fail> instead;
				// connecting is cleared either way.
				handleReply("<Ok>");
			} catch(Throwable ex) {
				handleReply("<Fail>");
				ex.printStackTrace();
			}
			connecting = false;
		}
	}
	
	protected final void cancelSearch() {
		try {
			cancelled = true;
			// Waking run first lets its wait return and, with cancelled set, its device loop exit
			// before the agent is told to cancel.
			synchronized(this) {
				notifyAll();
			}
			DiscoveryAgent discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			discoveryAgent.cancelServiceSearch(10390323);
			discoveryAgent.cancelInquiry(this);
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	public final void retryConnect(String connectionUrl) {
		try {
			// Stops any old stream and discards devices and records before probing.
			execute();
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
		// The URL must hold a ':' before a ';'. For '...:7;...' pos1 is the ';', pos2 the last
		// colon (character 58) in front of it, and channel is 7.
		int pos1 = connectionUrl.indexOf(";");
		String tmp = connectionUrl.substring(0, pos1);
		int pos2 = tmp.lastIndexOf(58);
		int channel = Integer.parseInt(connectionUrl.substring(pos2 + 1, pos1));
		try {
			Thread.sleep(3000L);
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
		StreamConnection stream = null;
		// try the channels around the one in the URL
		int offset = -5;
		// Offsets -5 to 4 try ten channels, 2 to 11 for channel 7; the first that opens is kept in
		// connectionUrl. If all fail, streamHandler stays null and sendMessage does nothing.
		while(offset < 5) {
			String url = connectionUrl.substring(0, pos2 + 1) + (channel + offset) + connectionUrl.substring(pos1);
			try {
				stream = (StreamConnection)Connector.open(url);
				streamHandler = new ConnectionThread(this, stream);
				new Thread(streamHandler).start();
				this.connectionUrl = url;
				break;
			} catch(Throwable ex) {
				ex.printStackTrace();
				offset++;
			}
		}
		
	}
	
	public final void sendMessage(byte port, Packet2 message) {
		if(streamHandler != null && message != null) {
			try {
				streamHandler.send(port, message);
			} catch(Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public final void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
		if(!cancelled) {
			devices.addElement(btDevice);
		}
	}
	
	public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		if(cancelled) {
			return;
		}
		
		for(int i = 0; i < servRecord.length; i++) {
			String data = null;
			DataElement serviceName = servRecord[i].getAttributeValue(256);
			// Records whose attribute 256 is not of type 32, or differs from name, are passed
			// over.
			if(serviceName != null && serviceName.getDataType() == 32) {
				data = (String) serviceName.getValue();
				if(!name.equals(data)) {
					continue;
				}
				// Attribute 258 becomes the room's label, "UnKnow" if empty; if it is absent or
				// not type 32 the rest of the batch is dropped. At most one record per callback is
				// kept.
				DataElement serviceUrl = servRecord[i].getAttributeValue(258);
				if(serviceUrl != null && serviceUrl.getDataType() == 32) {
					data = (String) serviceUrl.getValue();
					if(data == null || data.length() <= 0) {
						data = "UnKnow";
					}
				} else {
					break;
				}
				if(records != null) {
					records.addElement(servRecord[i]);
				}
				
				if(super.owner != null && ((BluetoothSession)owner).listener != null) {
					Widget3 w = GameCanvas.getInstance().currentScreen;
					if(w != null && w instanceof RoomListScreen) {
						((RoomListScreen)w).addRoom(data);
					}
				}
				break;
			}
		}
	}
	
	public final void serviceSearchCompleted(int transID, int responseCode) {
		// Both completion callbacks wake whichever wait run is in.
		synchronized(this) {
			notifyAll();
		}
	}
	
	public final void inquiryCompleted(int discType) {
		synchronized(this) {
			notifyAll();
		}
	}
	
	public final void execute() {
		if(streamHandler != null) {
			streamHandler.stop();
			streamHandler = null;
		}
		if(devices != null) {
			devices.removeAllElements();
			devices = null;
		}
		if(records != null) {
			records.removeAllElements();
			records = null;
		}
		
		cancelSearch();
		synchronized(this) {
			notifyAll();
		}
	}
}
