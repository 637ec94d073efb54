/**
 * Double_variable_info: the tag only.
 */
public final class DoubleType extends SimpleType {
   DoubleType(int tag) {
      super(tag);
   }
}
