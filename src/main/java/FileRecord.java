/*
 * Holds a file's path, descriptive strings, notes and an enabled flag, and converts them to and
 * from a byte array. `toBytes` writes the nine strings in a fixed order as modified UTF-8 and then
 * the boolean. The byte-array constructor reads them back in the same order, so the two sequences
 * must change together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class FileRecord {
  public String path="/";
  public String name="";
  public String author="";
  public String description="";
  public String url="";
  public String version="";
  public String language="";
  public String category="";
  private String notes="";
  public boolean enabled=false;
  public FileRecord() {
  }
  public final byte[] toBytes() {
    ByteArrayOutputStream o=new ByteArrayOutputStream();
    DataOutputStream d=new DataOutputStream(o);
    byte[] result=null;
    try {
      d.writeUTF(path);
      d.writeUTF(name);
      d.writeUTF(author);
      d.writeUTF(description);
      d.writeUTF(url);
      d.writeUTF(version);
      d.writeUTF(language);
      d.writeUTF(category);
      d.writeUTF(notes);
      d.writeBoolean(enabled);
      // `result` is captured before closing. If a `writeUTF` throws, for example on a string whose
      // encoding exceeds 65535 bytes, `toBytes` returns null.
      result=o.toByteArray();
      d.close();
      o.close();
    } catch(Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  public FileRecord(byte[] data) {
    DataInputStream i=new DataInputStream(new ByteArrayInputStream(data));
    try {
      path=i.readUTF();
      name=i.readUTF();
      author=i.readUTF();
      description=i.readUTF();
      url=i.readUTF();
      version=i.readUTF();
      language=i.readUTF();
      category=i.readUTF();
      notes=i.readUTF();
      enabled=i.readBoolean();
      i.close();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
}
