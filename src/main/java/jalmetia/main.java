package jalmetia;

/** The owner that a mainb holds. */
public class main {
}
