import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

abstract class IndexPairInfo extends PoolEntry {
  final int firstIndex;
  final int secondIndex;
  private final int hash;

  IndexPairInfo(DataInputStream in) throws IOException {
    this.firstIndex=in.readUnsignedShort();
    this.secondIndex=in.readUnsignedShort();
    // Includes the class hash so subclasses with equal indices usually hash apart.
    this.hash=this.getClass().hashCode()*31^this.firstIndex*37^this.secondIndex*41;
  }
  IndexPairInfo(int value1,int value2) {
    this.firstIndex=value1;
    this.secondIndex=value2;
    this.hash=this.getClass().hashCode()*31^firstIndex*37^secondIndex*41;
  }
  public final void write(DataOutputStream out) throws IOException {
    // size() is written as the tag byte, then each index as two big-endian bytes.
    out.writeByte(this.size());
    out.writeShort(this.firstIndex);
    out.writeShort(this.secondIndex);
  }
  public int hashCode() {
    return this.hash;
  }
  public boolean equals(Object o) {
    if(o==this) return true;
    if(!(o instanceof IndexPairInfo)) return false;
    // Keeps entries of different subclasses with the same indices unequal.
    if(this.size()!=((IndexPairInfo)o).size()) return false;
    if(this.firstIndex!=((IndexPairInfo)o).firstIndex) return false;
    if(this.secondIndex!=((IndexPairInfo)o).secondIndex) return false;
    return true;
  }
}
