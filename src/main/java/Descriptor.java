/** Holds an owner reference, a name and a type reference. */
public final class Descriptor {

    String name             = "";
    ClassRef type           = null;
    ClassRef owner;
    
    /**
     * The first argument becomes owner and the third becomes type, whatever the parameter names
     * say.
     */
    public Descriptor(ClassRef paramTypes,String methodName,ClassRef returnType){
        owner	= paramTypes;
        name	= methodName;
        type	= returnType;
    }
}
