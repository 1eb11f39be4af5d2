/*
 * Base handler whose default visit only rejects a null sink and whose encode closes the writer
 * with 8 and null.
 */
package unnamed;

public abstract class SessionHandler {

  public static final DefaultVisitor DEFAULT_INSTANCE = new DefaultVisitor();

  public void visit(Connection connection, Sink sink) {
    sink.getClass();
  }

  public void encode(Writer hpackBlockWriter) {
    hpackBlockWriter.close(8, null);
  }
}
