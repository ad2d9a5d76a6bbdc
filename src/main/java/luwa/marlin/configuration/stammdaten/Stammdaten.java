/*
 * Hides the differences between the old and new base-data schemas behind view names, SQL fragments
 * for queries that alias the station table as p, and nullpunkt delete and copy SQL.
 */
package luwa.marlin.configuration.stammdaten;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.stream.Stream;

public interface Stammdaten {

    String dasaView();

    String pegeldatenView();

    String pegelnullpunktView();

    String abflussnullpunktView();

    String lageName();

    String landkreisName();

    Stream<String> deleteStatementsNullpunkte();

    void copyNullpunkte(Connection connection, long target, long source, boolean isOracle) throws SQLException;

    String joinLandkreis();

    String joinLage();

}
