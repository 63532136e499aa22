// Stand-in for the Naga NIO library's socket observer (name n as the code extends it).
package naga;

public abstract class n {
    /** The connection opened. */
    public abstract void a();

    /** The connection broke, or could not be made. */
    public abstract void a(Exception e);

    /** A packet was sent. */
    public abstract void b();

    /** A packet arrived. */
    public abstract void a(byte[] data);
}
