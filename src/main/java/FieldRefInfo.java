/*
 * A constant-pool member reference that reports tag 9. It is built either from a stream or from a
 * class index and a name-and-type index, and toString prints both indexes.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class FieldRefInfo extends MemberRefInfo {

    FieldRefInfo(DataInputStream data) throws IOException {
        super(data);
    }

    FieldRefInfo(int classIndex, int nameAndTypeIndex) {
        super(classIndex, nameAndTypeIndex);
    }

    @Override
    public final int tag() {
        return 9;
    }

    @Override
    public final String toString() {
        return new StringBuffer("FieldRef_Info: class=").append(classIndex)
                .append(" , nameAndType=").append(nameAndTypeIndex).toString();
    }

}
