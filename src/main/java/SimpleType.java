/**
 * Verification type that consists of its tag only.
 */
public class SimpleType extends VerificationType {
    /**
     * Takes no stream, since this type has no bytes beyond its tag.
     */
    SimpleType(int tag){
        this.tag = tag;
    }
}
