/*
 * Builds the connection settings for the gauge-data PostgreSQL database from environment variables
 * and turns them into a DataSource. fromSystemEnvironment reads the process environment, while
 * from accepts any Environment. Each variable that is unset falls back to a local default.
 */
package luwa.marlin.database;

import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;

import luwa.marlin.configuration.Environment;

/**
 * Verbindungsdaten der Pegeldatenbank aus den MARLIN_PEGELDATEN_DB_*-Variablen;
 * ohne sie die lokale Datenbank, die stubs/prepare-db.sh einrichtet.
 */
public final class PegeldatenDatenbank {
    private final String url;
    private final String user;
    private final String password;

    private PegeldatenDatenbank(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public static PegeldatenDatenbank fromSystemEnvironment() {
        return from(Environment.fromSystem());
    }

    /**
     * Package-private, so an Environment other than the system one can be supplied. URL and user
     * use the two-argument valueOf with a default, while the password goes through the Optional
     * form and orElse.
     */
    static PegeldatenDatenbank from(Environment environment) {
        return new PegeldatenDatenbank(
                environment.valueOf("MARLIN_PEGELDATEN_DB_URL", "jdbc:postgresql://localhost:5432/pegeldaten"),
                environment.valueOf("MARLIN_PEGELDATEN_DB_USER", "marlin"),
                environment.valueOf("MARLIN_PEGELDATEN_DB_PASSWORD").orElse("marlin"));
    }

    /**
     * Each call creates a new, unpooled PGSimpleDataSource that only stores the three values, so
     * no connection is opened until getConnection is called.
     */
    public DataSource createAsDataSource() {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setURL(url);
        dataSource.setUser(user);
        dataSource.setPassword(password);
        return dataSource;
    }
}
