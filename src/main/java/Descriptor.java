/** Holds an owner reference, a name and a type reference. */
public final class Descriptor {

    String name             = "";
    ClassInfo type           = null;
    ClassInfo owner;
    
    public Descriptor(ClassInfo owner,String name,ClassInfo type){
        this.owner	= owner;
        this.name	= name;
        this.type	= type;
    }
}
