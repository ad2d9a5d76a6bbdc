/*
 * Supplies the old schema's view names and SQL fragments, and copies a station's three kinds of
 * nullpunkt rows from one station number to another. The column expressions rely on the aliases
 * lage and lkr that joinLage and joinLandkreis introduce. Both joins rely on the enclosing query
 * naming its station table p, so these fragments only work when used together in one query.
 */
package luwa.marlin.configuration.stammdaten;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import luwa.marlin.logging.Logger;

public class AlteStammdaten implements Stammdaten {
    @Override
    public String dasaView() {
        return "ohyd.v_pegeldaten_dasa";
    }

    @Override
    public String pegeldatenView() {
        return "v_pegeldaten";
    }

    @Override
    public String pegelnullpunktView() {
        return "v_pegeldaten_pnp";
    }

    @Override
    public String abflussnullpunktView() {
        return "v_messtelle_abflussnullpunkt";
    }

    @Override
    public String lageName() {
        return "lage.lage AS lage_gewaesser";
    }

    @Override
    public String landkreisName() {
        return "lkr.landkreis_name AS landkreis";
    }

    @Override
    public Stream<String> deleteStatementsNullpunkte() {
        // Each delete has a single parameter, the station number.
        return Stream.of("delete from ohyd.messtelle_nullpunkt where messtellen_nr=?",
                "delete from ohyd.messtelle_abflussnullpunkt where messtellen_nr=?",
                "delete from ohyd.messtelle_abstichnullpunkt where messtellen_nr=?");
    }

    @Override
    public void copyNullpunkte(Connection connection, long target, long source, boolean isOracle) throws SQLException {
        // Each insert reselects the source station's rows and writes them under the target number.
        // Parameter 1 is the target in the select list and parameter 2 is the source in the where
        // clause, so with target 42 and source 7 every row of station 7 reappears as a new row for
        // 42. New ids come from each table's sequence, as seq.nextval on Oracle and as
        // nextval('seq') otherwise.
        List<String> statements = Arrays.asList(
                "insert into ohyd.messtelle_nullpunkt (id, messtellen_nr, aenderungsdatum, aenderung_von, anlagedatum, anlage_von, dimension, eingemessen_am, gueltig_von_datum, messtellen_nullpunkt, np_genauigkeit, vermessungssystem) (select " + (isOracle ? "ohyd.messtelle_nullpunkt_seq.nextval" : "nextval('ohyd.messtelle_nullpunkt_seq')") + ", ?, aenderungsdatum, aenderung_von, anlagedatum, anlage_von, dimension, eingemessen_am, gueltig_von_datum, messtellen_nullpunkt, np_genauigkeit, vermessungssystem from ohyd.messtelle_nullpunkt where messtellen_nr=?)",
                "insert into ohyd.messtelle_abflussnullpunkt (id, messtellen_nr, abflussnullpunkt, abflussnull_entspricht_w, aenderungsdatum, aenderung_von, anlagedatum, anlage_von, anp_genauigkeit, dimension, eingemessen_am, gueltig_von_datum, schwellenniveau, vermessungssystem) (select " + (isOracle ? "ohyd.messtelle_abflussnullpunkt_seq.nextval" : "nextval('ohyd.messtelle_abflussnullpunkt_seq')") + ", ?, abflussnullpunkt, abflussnull_entspricht_w, aenderungsdatum, aenderung_von, anlagedatum, anlage_von, anp_genauigkeit, dimension, eingemessen_am, gueltig_von_datum, schwellenniveau, vermessungssystem from ohyd.messtelle_abflussnullpunkt where messtellen_nr=?)",
                "insert into ohyd.messtelle_abstichnullpunkt (id, messtellen_nr, abstich_nullpunkt, abstich_ort, aenderungsdatum, aenderung_von, anlagedatum, anlage_von, dimension, eingemessen_am, gueltig_von_datum, np_genauigkeit, vermessungssystem) (select " + (isOracle ? "ohyd.messtelle_abstichnullpunkt_seq.nextval" : "nextval('ohyd.messtelle_abstichnullpunkt_seq')") + ", ?, abstich_nullpunkt, abstich_ort, aenderungsdatum, aenderung_von, anlagedatum, anlage_von, dimension, eingemessen_am, gueltig_von_datum, np_genauigkeit, vermessungssystem from ohyd.messtelle_abstichnullpunkt where messtellen_nr=?)");

        // The statements run one at a time, and an SQLException from any of them ends the loop.
        // Rows already inserted by that point are subject only to the connection's own commit
        // behaviour.
        for (String statement : statements) {
            Logger.log().info("Nullpunkte einfügen: " + statement);
            // try-with-resources closes each statement before the next one is prepared.
            try (PreparedStatement insertValue = connection.prepareStatement(statement)) {
                insertValue.setLong(1, target);
                insertValue.setLong(2, source);
                insertValue.execute();
            }
        }
    }

    @Override
    public String joinLandkreis() {
        return "LEFT OUTER JOIN sl_landkreis lkr ON p.landkreis_nr=lkr.landkreis_nr ";
    }

    @Override
    public String joinLage() {
        return "LEFT OUTER JOIN sl_lage lage ON p.lage_nr=lage.lage_nr ";
    }

}
