/*
 * Pairs a main object, fixed at construction, with a settable text string.
 */
package jalmetia;

public class mainb {
    main owner;
    String text;
    public void setText(String txt){text=txt;}
    public String getText(){return text;}
    public mainb(main own){owner=own;}
}
