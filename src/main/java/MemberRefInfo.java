/*
 * Holds a constant-pool entry that names a class index and a name-and-type index, filled either
 * from two unsigned shorts read off a stream or from given values. It writes back in the same
 * layout, with tag() first. The hash is fixed at construction, and equality compares tag() and
 * both indices.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract class MemberRefInfo extends PoolEntry {
  final int classIndex;
  final int nameAndTypeIndex;
  /**
   * Computed once from the runtime class and both indices; this works because those indices are
   * final.
   */
  private final int hash;

  MemberRefInfo(DataInputStream in) throws IOException {
    this.classIndex=in.readUnsignedShort();
    this.nameAndTypeIndex=in.readUnsignedShort();
    this.hash=this.getClass().hashCode()*31^this.classIndex*37^this.nameAndTypeIndex*41;
  }
  MemberRefInfo(int classIndex,int nameAndTypeIndex) {
    this.classIndex=classIndex;
    this.nameAndTypeIndex=nameAndTypeIndex;
    this.hash=this.getClass().hashCode()*31^classIndex*37^nameAndTypeIndex*41;
  }
  public final void write(DataOutputStream out) throws IOException {
    // tag() is written as the tag byte, then each index as two big-endian bytes.
    out.writeByte(this.tag());
    out.writeShort(this.classIndex);
    out.writeShort(this.nameAndTypeIndex);
  }
  public int hashCode() {
    return this.hash;
  }
  /**
   * Two entries read from different pool slots compare equal when their tag and both indices
   * match.
   */
  public boolean equals(Object o) {
    if(o==this) return true;
    if(!(o instanceof MemberRefInfo)) return false;
    if(this.tag()!=((MemberRefInfo)o).tag()) return false;
    if(this.classIndex!=((MemberRefInfo)o).classIndex) return false;
    if(this.nameAndTypeIndex!=((MemberRefInfo)o).nameAndTypeIndex) return false;
    return true;
  }
}
