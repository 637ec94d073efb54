/*
 * Keeps the app's settings, download tasks, cookies and cut list in record stores, and drives the
 * settings and cookie screens. Each of those four sets of data sits in record 1 of its own store,
 * written as a run of DataOutputStream values and read back until the stream runs out. The
 * constructor sets the static instance and display, then loads settings, downloads and cookies, so
 * both statics must be set before any screen is shown. The settings and cookie screens route their
 * commands to commandAction, which picks a branch by command type and, on the cookie screens, by
 * priority. Backup copies every record store into one file, and import replays that file into
 * record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public abstract class NhokTapYeu extends MIDlet implements CommandListener {

	/**
	 * Shared by the settings form and the cookie list; in both it returns to previousScreen, so
	 * Back from the cookie list skips the settings form.
	 */
	private static final Command backCommand = new Command(
	    "Back ", Command.BACK, 1);

	public static NhokTapYeu instance;
	public static Display display;
	/**
	 * Host to cookie string, filled by loadSettings and edited in memory by the cookie screens;
	 * changes reach the store only through the Save command.
	 */
	private static Hashtable cookies = new Hashtable();

	private List cookieList;
	/**
	 * -1 while the cookie editor is adding a new host, otherwise the row of cookieList being
	 * edited.
	 */
	private int editIndex;

	private static Displayable previousScreen;

	/**
	 * Record 1 of the download store holds every task from DownloadManager, field after field; any
	 * failure is swallowed and the store keeps what it had.
	 */
	public static void saveDownloads() {
		Enumeration enumeration = DownloadManager.getAllTasks();
		try {
			RecordStore rs = RecordStore.openRecordStore("chen_download_rms",
			    true);
			// With no tasks, the existing record is emptied to zero bytes, which loadDownloads
			// treats as empty; with no tasks and no record yet, an empty record is added below.
			if (enumeration.hasMoreElements() == false && rs.getNumRecords() > 0) {
				rs.setRecord(1, new byte[0], 0, 0);
				rs.closeRecordStore();
				return;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			while (enumeration.hasMoreElements()) {
				// The field order here must match the read order in loadDownloads.
				DownloadInfo o = (DownloadInfo) enumeration.nextElement();
				dos.writeUTF(o.url);
				dos.writeUTF(o.fileName);
				dos.writeUTF(o.savePath);
				dos.writeUTF(o.referer);
				dos.writeInt(o.totalBytes);
				dos.writeInt(o.downloadedBytes);
				dos.writeBoolean(o.resumable);
				dos.writeBoolean(o.finished);
			}
			dos.flush();
			dos.close();

			byte[] data = baos.toByteArray();

			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			}
			else {
				rs.addRecord(data, 0, data.length);
			}

			rs.closeRecordStore();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Rebuilds DownloadManager from the stored tasks; finished ones are added as finished, the
	 * rest are wrapped in a new DownloadThread and added as active.
	 */
	private static void loadDownloads() {
		try {
			RecordStore rs = RecordStore.openRecordStore("chen_download_rms",
			    false);
			byte[] recordData;

			// Two bytes is the size of one empty UTF string, so a record of two bytes or fewer
			// holds no complete task.
			if ((recordData = rs.getRecord(1)) != null && recordData.length > 2) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
				    recordData));
				try {
					// Ends when readUTF or readInt hits the end of the data and throws; a task cut
					// off part way is dropped.
					while (true) {
						DownloadInfo o = new DownloadInfo();
						o.url = dis.readUTF();
						o.fileName = dis.readUTF();
						o.savePath = dis.readUTF();
						o.referer = dis.readUTF();
						o.totalBytes = dis.readInt();
						o.downloadedBytes = dis.readInt();
						o.resumable = dis.readBoolean();
						o.finished = dis.readBoolean();
						if (o.finished) {
							DownloadManager.addFinishedTask(o);
						}
						else {
							DownloadManager.addActiveTask(new DownloadThread(o));
						}
					}
				}
				catch (Exception e) {
				}
				dis.close();
			}
			rs.closeRecordStore();
		}
		catch (Exception e) {
		}
	}

	public static String getCookie(String key) {
		return (String) cookies.get(key);
	}

	/**
	 * Writes the map as key, value UTF pairs into record 1, using the same clear-when-empty rule
	 * as saveDownloads.
	 */
	private static void saveCookies() {
		try {
			RecordStore rs = RecordStore.openRecordStore("chen_cookie_rms", true);
			if (cookies.isEmpty() && rs.getNumRecords() > 0) {
				rs.setRecord(1, new byte[0], 0, 0);
				rs.closeRecordStore();
				return;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			Enumeration enumeration = cookies.keys();
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				dos.writeUTF(key);
				dos.writeUTF((String) cookies.get(key));
			}
			dos.flush();
			dos.close();

			byte[] data = baos.toByteArray();

			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			}
			else {
				rs.addRecord(data, 0, data.length);
			}

			rs.closeRecordStore();
		}
		catch (Exception e) {
		}
	}

	/**
	 * The form's field order (backup path, download path, menu key) is read back by index in
	 * commandAction. The HELP, STOP and EXIT types are used here to mean cookie manager, backup
	 * and import.
	 */
	public static void showSettings(Displayable nextDisplayable) {
		NhokTapYeu.previousScreen = nextDisplayable;
		Form form = new Form("Setting");
		form.setCommandListener(instance);
		form.addCommand(new Command("Save ", Command.OK, 1));
		form.addCommand(backCommand);
		form.addCommand(new Command("Cookie manage", Command.HELP, 1));
		form.addCommand(new Command("Backup records", Command.STOP, 1));
		form.addCommand(new Command("Import backups", Command.EXIT, 1));
		form.append(new TextField("Backup path", DownloadThread.backupPath,
		    256, TextField.ANY));
		form.append(new TextField("Download path", DownloadThread.baseDir,
		    256, TextField.ANY));
		form.append(new TextField("The key value of the menu ",
		    String.valueOf(EditorCanvas.menuKey), 10, TextField.ANY));
		display.setCurrent(form);
	}

	/**
	 * If the store is missing, opening it throws before deleteAll, so the list keeps its contents.
	 */
	public static void loadCutList(List list) {
		try {
			RecordStore rs = RecordStore.openRecordStore("chen_cut_rms", false);
			byte[] recordData;

			if ((recordData = rs.getRecord(1)) != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
				    recordData));
				list.deleteAll();
				try {
					while (true) {
						list.append(dis.readUTF(), null);
					}
				}
				catch (Exception e) {
				}
				dis.close();
			}
			rs.closeRecordStore();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Writes the new item first and then copies the old ones, so the list is newest first;
	 * duplicates are kept, and null or empty items are ignored.
	 */
	public static void addCutItem(String item) {
		if (item != null && item.length() > 0) {
			try {
				RecordStore rs = RecordStore.openRecordStore("chen_cut_rms", true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeUTF(item);

				if (rs.getNumRecords() > 0) {
					byte[] recordData;
					if ((recordData = rs.getRecord(1)) != null) {
						DataInputStream dis = new DataInputStream(
						    new ByteArrayInputStream(recordData));
						try {
							while (true) {
								dos.writeUTF(dis.readUTF());
							}
						}
						catch (Exception e) {
						}
						dis.close();
					}
					dos.flush();
					dos.close();
					rs.setRecord(1, baos.toByteArray(), 0, baos.size());
				}
				else {
					dos.flush();
					dos.close();
					rs.addRecord(baos.toByteArray(), 0, baos.size());
				}
				rs.closeRecordStore();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Rewrites record 1, replacing every entry equal to oldItem with newItem, or dropping those
	 * entries when newItem is null.
	 */
	public static void updateCutItem(String oldItem, String newItem) {
		if (oldItem == null || oldItem.length() <= 0) {
			return;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore("chen_cut_rms", false);
			if (rs.getNumRecords() > 0) {
				byte[] recordData;
				if ((recordData = rs.getRecord(1)) == null) {
					rs.closeRecordStore();
					return;
				}
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
				    recordData));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				try {
					String key;
					while (true) {
						key = dis.readUTF();
						if (oldItem.equals(key)) {
							if (newItem != null) {
								dos.writeUTF(newItem);
							}
						}
						else {
							dos.writeUTF(key);
						}
					}
				}
				catch (Exception e) {
				}
				dis.close();
				dos.close();
				rs.setRecord(1, baos.toByteArray(), 0, baos.size());
			}
			rs.closeRecordStore();
		}
		catch (Exception e) {
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		switch (command.getCommandType()) {
			case Command.OK:
				Form form = (Form) displayable;
				DownloadThread.backupPath = ((TextField) form.get(0)).getString();
				DownloadThread.baseDir = ((TextField) form.get(1)).getString();
				// A non-numeric key keeps the old one; the paths are saved either way.
				try {
					EditorCanvas.menuKey = Integer.parseInt(((TextField) form.get(2)).getString());
				}
				catch (NumberFormatException e) {
				}
				// Layout is backupPath, baseDir, then menuKey as an int, the order loadSettings
				// reads.
				try {
					RecordStore rs = RecordStore.openRecordStore("chen_set_rms", true);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					dos.writeUTF(DownloadThread.backupPath);
					dos.writeUTF(DownloadThread.baseDir);
					dos.writeInt(EditorCanvas.menuKey);
					dos.close();

					byte[] data = baos.toByteArray();

					if (rs.getNumRecords() > 0) {
						rs.setRecord(1, data, 0, data.length);
					}
					else {
						rs.addRecord(data, 0, data.length);
					}
					rs.closeRecordStore();
				}
				catch (Exception e) {
				}
				display.setCurrent(previousScreen);
				break;

			case Command.BACK:
				display.setCurrent(previousScreen);
				break;

			case Command.HELP:
				// Rows come from the map's keys, so their order follows the Hashtable and not
				// insertion; selecting a row runs Edit.
				List list = cookieList = new List("Cookie manage", List.IMPLICIT);
				list.setCommandListener(this);
				list.addCommand(new Command("Add ", Command.SCREEN, 18));
				Command iCommand = new Command("Edit", Command.SCREEN, 20);
				list.addCommand(iCommand);
				list.setSelectCommand(iCommand);
				list.addCommand(new Command("Delete", Command.SCREEN, 19));
				list.addCommand(new Command("Save ", Command.SCREEN, 21));
				list.addCommand(backCommand);

				Enumeration enumeration = cookies.keys();
				while (enumeration.hasMoreElements()) {
					list.append((String) enumeration.nextElement(), null);
				}
				list.setCommandListener(this);
				display.setCurrent(list);
				break;
			case Command.STOP:
				backupRecords();
				break;
			case Command.EXIT:
				importBackups();
				break;
			// Comes from the cookie editor: priority 22 is Confirm and 23 is Cancel, and both
			// return to the cookie list.
			case Command.ITEM:
				if (command.getPriority() == 22) {
					form = (Form) displayable;
					String host = ((TextField) form.get(0)).getString();
					String cookie = ((TextField) form.get(1)).getString();

					// When editing, the old host key is removed before the put, so renaming a host
					// leaves no stale entry; if the host is unchanged the value is just replaced.
					if (editIndex >= 0) {
						cookies.remove(cookieList.getString(editIndex));
						cookieList.set(editIndex, host, null);
					}
					else {
						cookieList.append(host, null);
					}
					cookies.put(host, cookie);
				}
				display.setCurrent(cookieList);
				break;
			case Command.SCREEN:
				list = (List) displayable;
				// Priorities 18 Add, 19 Delete, 20 Edit and 21 Save, as set on the cookie list.
				switch (command.getPriority()) {
					case 18:
						editIndex = -1;
						showCookieEditor("", "");
						break;
					case 21:
						saveCookies();
						break;
					case 19:
						// With no row selected, getSelectedIndex gives -1, getString throws and
						// the catch skips the delete; deletes change only the map until Save.
						try {
							cookies.remove(list.getString(list.getSelectedIndex()));
							cookieList.delete(list.getSelectedIndex());
						}
						catch (Exception e) {
						}
						break;
					case 20:
						try {
							editIndex = list.getSelectedIndex();
							showCookieEditor(list.getString(editIndex),
							    (String) cookies.get(list.getString(editIndex)));
						}
						catch (Exception e) {
						}
						break;
				}

				break;
		}
	}

	/**
	 * The host field is read as field 0 and the cookie field as field 1 by the Confirm branch.
	 */
	private void showCookieEditor(String host, String cookie) {
		Form form = new Form("Edit Cookie");
		form.append(new TextField("Host\uff1a", host, 512, TextField.ANY));
		form.append(new TextField("Cookie\uff1a", cookie, 512, TextField.ANY));
		form.setCommandListener(this);
		form.addCommand(new Command("Confirm ", Command.ITEM, 22));
		form.addCommand(new Command("Cancel", Command.ITEM, 23));
		display.setCurrent(form);
	}

	/**
	 * Sets the statics before loadSettings, which falls back to instance.getAppProperty when the
	 * settings store is missing.
	 */
	public NhokTapYeu() {
		instance = this;
		display = Display.getDisplay(this);
		loadSettings();
	}

	/**
	 * The settings, download and cookie stores are read in three independent steps, so a missing
	 * settings store does not stop downloads or cookies from loading.
	 */
	private static void loadSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore("chen_set_rms", false);
			byte[] recordData;

			// Reads the layout written by the OK branch of commandAction.
			if ((recordData = rs.getRecord(1)) != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
				    recordData));
				DownloadThread.backupPath = dis.readUTF();
				DownloadThread.baseDir = dis.readUTF();
				EditorCanvas.menuKey = dis.readInt();
				dis.close();
			}
			rs.closeRecordStore();
		}
		catch (Exception e) {
			// Reached when the settings store does not exist yet. The menu key falls back to the
			// "menukey" app property, or to the 0 key if that is absent or not a number.
			try {
				EditorCanvas.menuKey = Integer.parseInt(instance.getAppProperty("menukey"));
			}
			catch (Exception ex) {
				EditorCanvas.menuKey = Canvas.KEY_NUM0;
			}
		}
		loadDownloads();
		try {
			RecordStore rs = RecordStore.openRecordStore("chen_cookie_rms", false);
			byte[] recordData;

			if ((recordData = rs.getRecord(1)) != null && recordData.length > 2) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
				    recordData));
				try {
					// Reads host, cookie pairs until the data ends; a key without its value is
					// dropped.
					while (true) {
						cookies.put(dis.readUTF(), dis.readUTF());
					}
				}
				catch (Exception e) {
				}
				dis.close();
			}
			rs.closeRecordStore();
		}
		catch (Exception e) {
		}

		// Defaults apply only when the paths are still null after loading, for example when the
		// settings store did not exist.
		if (DownloadThread.backupPath == null) {
			DownloadThread.backupPath = "file:///E:/BackUP.rms";
		}
		if (DownloadThread.baseDir == null) {
			DownloadThread.baseDir = "file:///E:/download";
		}
	}

	/**
	 * File layout: for each record store, its name as UTF, then for each record its id and byte
	 * length as ints followed by the bytes, then an int 0. Record ids start at 1, so 0 cannot be
	 * mistaken for an id.
	 */
	private static void backupRecords() {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(DownloadThread.backupPath,
			    Connector.WRITE);
			// truncate throws when the file does not exist yet, and then the file is created
			// instead.
			try {
				fc.truncate(0);
			}
			catch (Exception ex) {
				fc.create();
			}
		}
		catch (Throwable ex) {
		}
		DataOutputStream dos;
		try {
			// If opening the file failed above, fc is null, this throws, and the method returns
			// without any alert.
			dos = fc.openDataOutputStream();
		}
		catch (Exception ex) {
			try {
				fc.close();
			}
			catch (Exception e) {
			}
			return;
		}
		try {
			String[] recordAll = RecordStore.listRecordStores();
			if (recordAll.length > 0) {
				int max = recordAll.length;
				for (int count = 0; count < max; ++count) {
					String record = recordAll[count];
					dos.writeUTF(record);
					RecordStore rs = RecordStore.openRecordStore(record, false);
					RecordEnumeration rse = rs.enumerateRecords(null, null, false);
					while (rse.hasNextElement()) {
						int id = rse.nextRecordId();
						byte[] data = rs.getRecord(id);
						dos.writeInt(id);
						// Null or empty records are written with length 0 and no bytes, which
						// import skips over.
						if (data != null && data.length > 0) {
							dos.writeInt(data.length);
							dos.write(data);
							dos.flush();
						}
						else {
							dos.writeInt(0);
						}
					}
					dos.writeInt(0);
					rs.closeRecordStore();
				}
			}
		}
		catch (Throwable er) {
			display.setCurrent(new Alert("fail " + er.toString()));
			return;
		}
		finally {
			try {
				dos.flush();
				dos.close();
				fc.close();
			}
			catch (Exception ex) {
			}
		}
		display.setCurrent(new Alert("ok"));

	}

	/**
	 * Reads the whole backup into memory and, for each store name, opens or creates that store and
	 * writes each record under its saved id.
	 */
	private static void importBackups() {
		FileConnection fc;
		try {
			fc = (FileConnection) Connector.open(DownloadThread.backupPath,
			    Connector.READ);
		}
		catch (Throwable ex) {
			return;
		}
		try {
			InputStream is = fc.openInputStream();
			// The buffer is sized from fileSize, and the loop below calls read until that many
			// bytes are in, since one read may return fewer.
			byte[] data = new byte[(int) fc.fileSize()];
			int size = data.length, len;
			while (size > 0) {
				len = is.read(data, data.length - size, size);
				size -= len;
			}
			is.close();
			fc.close();
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			String record;
			// bytes starts empty and serves as the source for the zero-length filler records;
			// addRecord uses a length of 0, so later contents do not matter.
			for (byte[] bytes = new byte[0];;) {
				try {
					record = dis.readUTF();
				}
				catch (Exception ex) {
					dis.close();
					break;
				}
				RecordStore rs = RecordStore.openRecordStore(record, true);
				int id;
				// Stops at the 0 written after each store's records.
				while ((id = dis.readInt()) > 0) {
					len = dis.readInt();
					// fill the gap so that the record id exists before it is set
					while (rs.getNextRecordID() <= id) {
						rs.addRecord(bytes, 0, 0);
					}
					// A zero length leaves the record empty, or as it was if it already existed.
					if (len > 0) {
						bytes = new byte[len];
						dis.readFully(bytes);
						rs.setRecord(id, bytes, 0, bytes.length);
					}
				}
				rs.closeRecordStore();
			}
		}
		catch (Throwable throwable) {
			display.setCurrent(new Alert("fail " + throwable.toString()));
			return;
		}
		display.setCurrent(new Alert("ok"));
	}

}
