/*
 * Supplies the new schema's view names and SQL, where nullpunkte live in
 * sd_kd_vermessung_nullpunkte and are linked to sd_metadaten rows of kategorie 1. Its views
 * already carry Lage and Landkreis as columns of p, so both join fragments are empty.
 */
package luwa.marlin.configuration.stammdaten;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.stream.Stream;

import luwa.marlin.logging.Logger;

public class NeueStammdaten implements Stammdaten {

    @Override
    public String dasaView() {
        return "v_sd_pegeldaten_dasa";
    }

    @Override
    public String pegeldatenView() {
        return "mv_sd_pegeldaten";
    }

    @Override
    public String pegelnullpunktView() {
        return "v_sd_pegeldaten_pnp";
    }

    @Override
    public String abflussnullpunktView() {
        return "v_sd_pegeldaten_anp";
    }

    @Override
    public String lageName() {
        return "p.lage_gewaesser";
    }

    @Override
    public String landkreisName() {
        return "p.landkreis";
    }

    @Override
    public Stream<String> deleteStatementsNullpunkte() {
        // Nullpunkte are deleted first so that none is left referring to a removed metadata row.
        // The first delete covers nullpunkte under any of the station's metadata, while the second
        // removes only kategorie 1 metadata.
        return Stream.of(
                "DELETE FROM sd_kd_vermessung_nullpunkte WHERE metadaten_id IN (SELECT sm.id FROM sd_metadaten sm WHERE sm.messstelle_nr=?)",
                "DELETE FROM sd_metadaten WHERE messstelle_nr=? AND kategorie_id=1"
        );
    }

    @Override
    public void copyNullpunkte(Connection connection, long target, long source, boolean isOracle) throws SQLException {
        // Creates the kategorie 1 metadata row for the target with today's date and a fixed
        // creator and remark; its id comes from SD_METADATEN_SEQ on Oracle and from
        // sd_metadaten_id_seq otherwise.
        String meta = "insert into SD_METADATEN (ID, MESSSTELLE_NR, ERFASST_AM, ERSTELLER_NR, BEMERKUNG, KATEGORIE_ID) values (" +
                (isOracle ? "SD_METADATEN_SEQ.nextval" : "nextval('sd_metadaten_id_seq')") +
                ", ?, CURRENT_DATE, 4253, 'Initiale Befüllung', 1) ";
        // Copies the source station's rows from mv_sd_nullpunkte and attaches them to a kategorie
        // 1 metadata row of the target. Both surveying-system names are turned into numbers
        // through SL_VERMESSUNGSSYSTEM, and a name without a match gives a null number. If several
        // such metadata rows exist, fetch first 1 row only picks one, with no ORDER BY to decide
        // which.
        String nullpunkt = "insert into sd_kd_vermessung_nullpunkte " +
                "(ID, METADATEN_ID, GUELTIG_VON, PEGELNULLPUNKT, PEGELNULLPUNKT_VERMESSUNGSERGEBNIS, ABFLUSSNULLPUNKT, ABFLUSSNULLPUNKT_VERMESSUNGSERGEBNIS, ABFLUSSNULL_VERMESSUNGSERGEBNIS_ENTSPRICHT_W, ABSTICHNULLPUNKT, ABSTICHNULLPUNKT_VERMESSUNGSERGEBNIS, VERMESSUNGSSYSTEM_VERMESSUNGSERGEBNIS_NR, VERMESSUNGSSYSTEM_NR) " +
                "(select " +
                (isOracle ?
                        "SD_NULLPUNKTE_SEQ.nextval" :
                        "nextval('sd_kd_vermessung_nullpunkte_id_seq')") +
                ", (select id from SD_METADATEN where KATEGORIE_ID = 1 and MESSSTELLE_NR = ? fetch first 1 row only) as METADATEN_ID, CURRENT_DATE as GUELTIG_VON, PEGELNULLPUNKT, PEGELNULLPUNKT_VERMESSUNGSERGEBNIS, ABFLUSSNULLPUNKT, ABFLUSSNULLPUNKT_VERMESSUNGSERGEBNIS, ABFLUSSNULL_VERMESSUNGSERGEBNIS_ENTSPRICHT_W, ABSTICHNULLPUNKT, ABSTICHNULLPUNKT_VERMESSUNGSERGEBNIS, sysver.VERMESSUNGSSYSTEM_NR, sys.VERMESSUNGSSYSTEM_NR from mv_sd_nullpunkte " +
                "LEFT OUTER join SL_VERMESSUNGSSYSTEM sys on sys.VERMESSUNGSSYSTEM = mv_sd_nullpunkte.VERMESSUNGSSYSTEM " +
                "LEFT OUTER join SL_VERMESSUNGSSYSTEM sysver on sysver.VERMESSUNGSSYSTEM = mv_sd_nullpunkte.VERMESSUNGSSYSTEM_VERMESSUNGSERGEBNIS " +
                "where MESSSTELLE_NR = ?) ";

        // Must run before the nullpunkt insert, whose subquery otherwise finds no metadata id for
        // the target.
        Logger.log().info("Nullpunkt-Metadaten einfügen: " + meta);
        try (PreparedStatement insertValue = connection.prepareStatement(meta)) {
            insertValue.setLong(1, target);
            insertValue.execute();
        }

        Logger.log().info("Nullpunkte einfügen: " + nullpunkt);
        try (PreparedStatement insertValue = connection.prepareStatement(nullpunkt)) {
            // Parameter 1 is the target number in the metadata subquery and parameter 2 is the
            // source in the where clause.
            insertValue.setLong(1, target);
            insertValue.setLong(2, source);
            insertValue.execute();
        }
    }

    @Override
    public String joinLandkreis() {
        return "";
    }

    @Override
    public String joinLage() {
        return "";
    }

}
