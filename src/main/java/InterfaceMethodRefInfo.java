import java.io.DataInputStream;
import java.io.IOException;

/**
 * InterfaceMethod_ref - ref by class index, and nameAndType index (in pool)
 */
public final class InterfaceMethodRefInfo extends MemberRefInfo
{
    /** Read the reference from the binary. */
    InterfaceMethodRefInfo(DataInputStream dis) throws IOException
    {
        super(dis);
    }

    /** Build the reference from a known classIndex, and nameAndTypeIndex */
    InterfaceMethodRefInfo(int classIndex, int nameAndTypeIndex)
    {
        // One index names a class entry, the other a name-and-type entry, both in the constant
        // pool.
        super(classIndex, nameAndTypeIndex);
    }

    public final int tag()
    {
        // Tag 11 is the class-file constant pool tag for an interface method reference.
        return 11;
    }

    public final String toString()
    {
        return("InterfaceMethodRef_Info: class=" + classIndex + " , nameAndType=" + nameAndTypeIndex);
    }
}
