/*
 * Reads a class file's constant pool from a stream and reports whether any resolved pool entry
 * contains the given text. containsString skips the header, fills the static constantPool array
 * with cpool records, then reuses slot 0 for the class and interface names so that they are
 * searched too. getcp turns an index into text by following an entry's cind, find or sind
 * references down to stored strings. The pool is static shared state, so getcp and getByteValues
 * read whatever containsString last loaded.
 */
package jalmetia;

import java.io.DataInputStream;
import java.util.Vector;

public class ClassSearch {
	static String empty = "";
    public static boolean containsString(DataInputStream in, String txt)
    {
        try{
            // Skips the four-byte magic number and the two two-byte version fields, leaving the
            // stream at the pool count.
            in.skip(4+4);
            constantPoolCount=in.readUnsignedShort();

        constantPool = new cpool[constantPoolCount];
        // The pool count is one more than the usable entries, and slot 0 is not read from the
        // stream, so the loop starts at 1.
        for (int i = 1; i < constantPoolCount; i++) {
            cpool entry = new cpool();

            entry.type = in.read();

            if (entry.type == 1) {
                int len2 = in.readUnsignedShort();
                byte[] blen2 = new byte[len2];
                in.readFully(blen2);
                entry.string = new String(blen2, "utf-8");
            } else if (entry.type == 3 || entry.type == 4) {
                    entry.string = empty + in.readInt();
            } else if (entry.type == 5 || entry.type == 6) {
                    entry.string = empty + in.readLong();
                    constantPool[i++] = entry; // Double slot wide, so increase i by 1
            } else if (entry.type == 7 || entry.type == 8 || entry.type == 16 || entry.type == 19 || entry.type == 20) {
                // These tags carry one two-byte index, which getcp follows through cind.
                entry.cind = in.readUnsignedShort();
            } else {
                // A method handle (15) starts with a one-byte kind, the others with a two-byte index.
                entry.find = entry.type == 15 ? in.read() : in.readUnsignedShort();
                entry.sind = in.readUnsignedShort();
            }
            constantPool[i] = entry;
        }

        in.readShort();                                             // access_flags
        int this_class = in.readUnsignedShort();                 // this_class
        in.readShort();                                             // super_class
        int interfaces_count = in.readUnsignedShort();           // interfaces_count
        constantPool[0] = new cpool();
        constantPool[0].type = 1;
        // For a class "A" implementing "B" and "C", slot 0 becomes "itfA: B C".
        constantPool[0].string = "itf" + getcp(this_class) + ":";
        for (int i = 0; i < interfaces_count; i++) {
            int interfaze = in.readUnsignedShort();
            constantPool[0].string = constantPool[0].string + " " + getcp(interfaze);
        }

        in.close();

        for(int i=0;i<constantPoolCount;i++){
            if(getcp(i).indexOf(txt) != -1) return true;
        }

        return false;
        }
        catch(Exception e){}
        return false;
    }
    static int constantPoolCount;
    static cpool[] constantPool;

    public static String getcp(int index) {
        return getcp(index, 0);
    }

    private static String getcp(int index, int depth) {
        // Each recursion raises depth by one, so a reference chain longer than the pool throws
        // instead of looping.
        if (constantPool == null || index < 0 || index >= constantPool.length
                || depth > constantPool.length)
            throw new IllegalArgumentException("Invalid constant pool reference: " + index);
        cpool entry = constantPool[index];
        switch (entry.type) {
            case 7:
            case 8:
            case 16:
            case 19:
            case 20:
                return getcp(entry.cind, depth + 1);
            case 15:
            case 17:
            case 18:
                return getcp(entry.sind, depth + 1);
            case 9:
            case 10:
            case 11:
            case 12:
                // A type 9 entry whose class resolves to "A" and whose type 12 entry resolves to
                // "f" and "I" gives "A/f/I".
                return getcp(entry.find, depth + 1) + "/" + getcp(entry.sind, depth + 1);
            default:
                return entry.string;
        }
    }


    public int[] getByteValues(int index)
    {
    	String constant=getcp(index);
    	// Uses the platform default charset, and each byte is sign-extended, so 0xC3 becomes -61.
    	byte[] b=constant.getBytes();
    	int[] res=new int[b.length];
    	for(int i=0;i<b.length;i++)
    		res[i]=b[i];
    	return res;
    }

    /**
     * Replaces element 0 with the chosen elements, each after "-"; indexes {2,5} holding "A" and
     * "B" give "-A-B".
     */
    public static void itf(Vector classes, int[] interfaces) {
        String interfaceList = empty;
        for (int i = 0; i < interfaces.length; i++) {
            interfaceList += "-" + (String)classes.elementAt(interfaces[i]);
        }
        classes.setElementAt(interfaceList, 0);
    }

}
