/*
 * Holds one parsed pool entry: its tag, literal text and reference indexes.
 */
package jalmetia;

public class cpool{
	int type;
    String string;
    int cind;
    int sind;
    int find;
	}
