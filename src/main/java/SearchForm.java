/*
 * On its own thread, started by the constructor, reads an archive entry by entry and checks each
 * .class entry's bytes for the term with ClassSearch.containsString. Matching entries with
 * relative names are written, with their parent folders, under a folder named after the archive.
 * Progress lines are appended and removed as it goes; setting stopped ends the loop early and
 * skips the summary.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Form;

public final class SearchForm extends Form implements Runnable {
	private String rootPath, searchTerm;
	
	boolean stopped = false;
	
	public SearchForm(String rootPath,String searchTerm) {
		super("Tìm kiếm ...");
		this.rootPath = rootPath; this.searchTerm = searchTerm;
		new Thread(this).start();
	}
	
	/**
	 * A path ending in / becomes a directory if absent and yields null; otherwise any existing
	 * file is deleted and recreated, so the returned stream starts empty.
	 */
	private static OutputStream createFile(String path) throws IOException {
		FileConnection fc = (FileConnection)Connector.open("file://"+path);
		if(path.endsWith("/")) {
			if(!fc.exists()) fc.mkdir(); fc.close(); return null;
		}else if(!fc.exists()) fc.create(); else { fc.delete(); fc.create(); }
		OutputStream os = fc.openOutputStream();
		fc.close(); return os;
	}
	
	/**
	 * After turning backslashes into slashes, rejects names that start with / or contain a ..
	 * segment; a/../b fails at its second segment.
	 */
	private static boolean isRelativeEntry(String name) {
		String n = name.replace('\\','/');
		if(n.startsWith("/")) return false;
		int start = 0;
		while(start <= n.length()) {
			int end = n.indexOf('/',start);
			if(end == -1) end = n.length();
			if(n.substring(start,end).equals("..")) return false;
			start = end+1;
		}
		return true;
	}
	
	public final void run() {
		DataInputStream inputstr = null; OutputStream outputstr = null;
		
		ArchiveReader ra = null;
		
		try {
			FileConnection fc = (FileConnection)Connector.open("file://"+rootPath);
			
			final InputStream input = fc.openInputStream(); fc.close();
			
			ra = new ArchiveReader(new StreamReader(input));
			
			int total = 0; Utf8Decoder entry;
			
			append("Đường dẫn tập tin:"+rootPath+"Tìm kiếm:"+searchTerm+"Tiến độ hiện tại:");
			
			// The last four characters are dropped, so /e/a.jar gives /e/a_unpack/.
			final String dest = rootPath.substring(0,rootPath.length()-4)+"_unpack/"; // Strip the file extension
			
			while((entry = ra.next()) != null) {
				if(stopped) break; final String entryName = entry.text;
				if(!entryName.endsWith("/")) { // Skip folders
					setTitle(entryName);
				if(entryName.endsWith(".class")) {
					append(" "+entryName+"Tìm kiếm ...");
					
					byte[] b = new byte[4096];
					ByteArrayOutput baos = new ByteArrayOutput(8192);
					int read;
					while((read = ra.read(b,0,b.length)) != -1) baos.write(b,0,read);
					// Uses buf with count directly, since the buffer is usually longer than the
					// data written.
					byte[] data = baos.buf; int cnt = baos.count;
					inputstr = new DataInputStream(new ByteArrayInputStream(data,0,cnt));
					if(jalmetia.ClassSearch.containsString(inputstr,searchTerm) && isRelativeEntry(entryName)) {
						createFile(dest);
						
						if(entryName.indexOf('/') != -1) {
							String[] paths = ByteEncoder.split(entryName,"/");
							String parent = "";
							for(int i = 0;i < paths.length-1;i++) {
								parent += paths[i]+"/"; createFile(dest+parent);
							}
						}
						append("\n "+entryName+"Chiết xuất ...");
						outputstr = createFile(dest+entryName);
						
						outputstr.write(data,0,cnt); outputstr.close();
						
						// Removes the extraction line at index 2; delete(1) below then removes the
						// entry's search line, leaving only the header appended before the loop.
						delete(2);
						
						total++;
					}
					delete(1);
				}
				}
			}
			// A stopped search leaves entry set and shows no summary
			if(entry == null) {
				deleteAll();
				append(total == 0?"Không có kết quả tìm kiếm":"Chứa các ký tự: \""+searchTerm+"\" File của "+total+"Một đường d\u00e2\u0303n giải nén:"+dest);
				ra.close();
			}
		}catch(Exception ex) {
			deleteAll(); append(ex.getMessage());
		}finally {
			try {
				ra.close();
				inputstr.close();
				outputstr.close();
			}catch(Exception ex) { }
		}
		setTitle(searchTerm);
	}
}
