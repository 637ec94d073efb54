import java.io.DataInputStream;
import java.io.IOException;

public final class MethodRefInfo extends IndexPairInfo {

    MethodRefInfo(DataInputStream data) throws IOException {
        super(data);
    }

    public final int size() {
        return 10;
    }

    public final String toString() {
        return new StringBuffer("MethodRef_Info: class=").append(firstIndex)
                .append(" , nameAndType=").append(secondIndex).toString();
    }
}
