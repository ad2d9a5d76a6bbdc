/*
 * Holds a user's numeric id and its organisational units, kept as one unparsed string.
 */
package luwa.marlin.ship_library.model;

public class Benutzer {

  private final long id;
  private final String organisationseinheiten;

  public Benutzer(long id, String organisationseinheiten) {
    this.id = id;
    this.organisationseinheiten = organisationseinheiten;
  }

  public long id() {
    return id;
  }

  public String organisationseinheiten() {
    return organisationseinheiten;
  }
}
