/*
 * Holds a CONSTANT_Methodref pool entry with tag 10. Reading, writing, hashing and equality come
 * from MemberRefInfo, so only the tag and the text form are defined here.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class MethodRefInfo extends MemberRefInfo {

    MethodRefInfo(DataInputStream data) throws IOException {
        super(data);
    }

    public final int tag() {
        return 10;
    }

    public final String toString() {
        return new StringBuffer("MethodRef_Info: class=").append(classIndex)
                .append(" , nameAndType=").append(nameAndTypeIndex).toString();
    }
}
