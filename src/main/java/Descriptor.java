/** Holds an owner reference, a name and a type reference. */
public final class Descriptor {

    String name             = "";
    ClassInfo type           = null;
    ClassInfo owner;
    
    /**
     * The first argument becomes owner and the third becomes type, whatever the parameter names
     * say.
     */
    public Descriptor(ClassInfo paramTypes,String methodName,ClassInfo returnType){
        owner	= paramTypes;
        name	= methodName;
        type	= returnType;
    }
}
