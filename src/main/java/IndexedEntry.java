/**
 * Verification type that consists of its tag only.
 */
public class IndexedEntry extends VerificationType {
    /**
     * Takes no stream, since this type has no bytes beyond its tag.
     */
    IndexedEntry(int tag){
        this.tag = tag;
    }
}
