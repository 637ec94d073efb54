import java.io.DataInputStream;
import java.io.IOException;

public final class FieldRefInfo extends IndexPairInfo {

    FieldRefInfo(DataInputStream data) throws IOException {
        super(data);
    }

    FieldRefInfo(int _class, int nat) {
        super(_class, nat);
    }

    @Override
    public final int size() {
        return 9;
    }

    @Override
    public final String toString() {
        // Formats as "FieldRef_Info: class=<index> , nameAndType=<index>".
        return new StringBuffer("FieldRef_Info: class=").append(firstIndex)
                .append(" , nameAndType=").append(secondIndex).toString();
    }

}
