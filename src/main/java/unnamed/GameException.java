/*
 * Checked game error whose message is given directly or copied from a wrapped cause.
 */
package unnamed;

public final class GameException extends Exception {

  public GameException(String message) {
    super(message);
  }
  
  public GameException(Throwable cause) {
    super(cause.getMessage());
  }

}
