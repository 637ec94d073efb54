public final class FloatType extends SimpleType {

    /**
     * Float_variable_info: the tag only.
     */
    FloatType(int tag) {
        super(tag);
    }
}
