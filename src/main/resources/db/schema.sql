-- Schema der Pegeldatenbank, soweit ship_library sie liest (PostgreSQL 15).
-- Nur die Spalten, die der Code liest oder filtert. Alle Zeitstempel sind MEZ-Ortszeit ohne
-- Sommerzeit als "timestamp" (ohne Zeitzone); die Anwendung bindet und liest sie mit GMT+1.
-- Ganzzahlige Kennzeichen (geloescht, komplett_gesperrt, status …) werden mit 0/1 usw.
-- verglichen und sind daher integer, nicht boolean. NULL im Wertfeld einer Zeitreihe ist eine Lücke.
-- Die Stammdaten-"Sichten" (v_pegeldaten …) sind hier Tabellen; berechnete Daten (Tages- und
-- Stundenmittel, Tagesmaxima) sind Sichten auf die Zeitreihen w und q.

-- Stammdaten (alte Stammdaten, AlteStammdaten)
CREATE TABLE v_pegeldaten (
    messtellen_nr bigint PRIMARY KEY,
    standort text,
    gewaesser text,
    bearbeitungsgebiet text,
    flussgebiet text,
    lage_gewaesser text,
    entfernung_muendung double precision,
    einzugsgebiet_oberirdisch double precision,
    pegeltyp text,
    pegeltyp_nr integer,
    messnetz text,
    messnetz_nr integer,
    status integer,                -- 1 aktiv, 2/3 aufgelassen, 4 W, 5 Q, 6 W und Q außer Betrieb
    betrieb_von_datum timestamp,
    betrieb_bis_datum timestamp,   -- NULL: in Betrieb
    gwd_nr integer,
    gwb_nr integer,
    landkreis_nr integer,
    lage_nr integer
);

-- Pegelnullpunkte; nullpunkt_nhn_hs170 NULL: keine Umrechnung nach DHHN2016 (HS170) bekannt
CREATE TABLE v_pegeldaten_pnp (
    messtellen_nr bigint,
    gueltig_von_datum timestamp,
    messtellen_nullpunkt double precision,
    vermessungssystem text NOT NULL,
    dimension text,
    nullpunkt_nhn_hs170 double precision,
    PRIMARY KEY (messtellen_nr, gueltig_von_datum)
);

CREATE TABLE v_messtelle_abflussnullpunkt (
    messtellen_nr bigint,
    gueltig_von_datum timestamp,
    abflussnull_entspricht_w double precision,  -- cm
    PRIMARY KEY (messtellen_nr, gueltig_von_datum)
);

CREATE TABLE sl_eigentuemer (gwd_nr integer PRIMARY KEY, gwd_langname text);
CREATE TABLE v_pegeldaten_betreiber (gwb_nr integer PRIMARY KEY, gwb_langname text);
CREATE TABLE sl_gwb (gwb_nr integer PRIMARY KEY, gwb_langname text);
CREATE TABLE sl_landkreis (landkreis_nr integer PRIMARY KEY, landkreis_name text);
CREATE TABLE sl_lage (lage_nr integer PRIMARY KEY, lage text);

-- Vor- und Nachname NOT NULL: PostgreSQL macht aus "Name || NULL" NULL
CREATE TABLE v_pegeldaten_users (
    id bigint PRIMARY KEY,
    organisationseinheiten text,
    last_name text NOT NULL,
    first_name text NOT NULL
);

CREATE TABLE v_pegeldaten_regionalisierung (
    messtellen_nr bigint PRIMARY KEY,
    hq2 double precision,
    hq5 double precision,
    hq10 double precision,
    hq20 double precision,
    hq50 double precision,
    hq100 double precision,
    hq200ber double precision
);

-- Ohne Zeile wird die Abflussspende gerechnet
CREATE TABLE konfiguration (messtellen_nr bigint PRIMARY KEY, abflussspende_rechnen boolean NOT NULL);

-- Zeitliche Auflösung der Zeitreihen; bis NULL: bis heute
CREATE TABLE aufloesungen (messtellen_nr bigint, von timestamp, bis timestamp, raster_minuten integer);

-- Sperrungen der Datenausgabe je Komponente ('w'/'q'); jüngste Zeile (erstellt_am) gilt in der Übersicht
CREATE TABLE datenausgabe_sperrung (
    messtellen_nr bigint,
    komponente text,
    ausgabe_von_datum timestamp,
    ausgabe_bis_datum timestamp,
    erstellt_am timestamp,
    komplett_gesperrt integer NOT NULL DEFAULT 0,
    grund_komplettsperrung text,
    CHECK (komplett_gesperrt = 0 OR grund_komplettsperrung IS NOT NULL)
);

-- Bemerkungen für das Deutsche Gewässerkundliche Jahrbuch (DGJ); bis NOT NULL, denn die
-- Jahrbuchseite vergleicht bis ohne NULL-Prüfung (offenes Ende: ferner Zeitpunkt)
CREATE TABLE verwaltung_dgj_allgemein (bemerkung text);
CREATE TABLE verwaltung_dgj_bemerkungstext (messtellen_nr bigint, von timestamp, bis timestamp NOT NULL, text text);

-- Zeitreihen je Parameter: Wert in Spalte w (cm) bzw. q (m³/s), NULL = Lücke
CREATE TABLE w (messtellen_nr bigint, zeit timestamp, w double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE q (messtellen_nr bigint, zeit timestamp, q double precision, PRIMARY KEY (messtellen_nr, zeit));
-- Tageshöchstwerte mit Eintrittszeit; fehlen sie im Zeitraum, liest der Code v_*_tagesmaxima
CREATE TABLE w_max (messtellen_nr bigint, zeit timestamp, w double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE q_max (messtellen_nr bigint, zeit timestamp, q double precision, PRIMARY KEY (messtellen_nr, zeit));
-- Scheitelwerte je hydrologischem Halbjahr (Winter Nov–Apr, Sommer Mai–Okt)
CREATE TABLE w_scheitel (messtellen_nr bigint, zeit timestamp, w double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE q_scheitel (messtellen_nr bigint, zeit timestamp, q double precision, PRIMARY KEY (messtellen_nr, zeit));
-- Unbearbeitete Werte des Hauptsystems
CREATE TABLE w_haupt (messtellen_nr bigint, zeit timestamp, w double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE q_haupt (messtellen_nr bigint, zeit timestamp, q double precision, PRIMARY KEY (messtellen_nr, zeit));
-- Redundanzsystem (die Namen sind im Code ungleich: w_redundanzsystem, q_redundanz)
CREATE TABLE w_redundanzsystem (messtellen_nr bigint, zeit timestamp, w double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE q_redundanz (messtellen_nr bigint, zeit timestamp, q double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE w_max_redundanz (messtellen_nr bigint, zeit timestamp, w double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE q_max_redundanz (messtellen_nr bigint, zeit timestamp, q double precision, PRIMARY KEY (messtellen_nr, zeit));
-- Hand- und Systemwerte von Haupt- und Redundanzsystem
CREATE TABLE w_hand_haupt (messtellen_nr bigint, zeit timestamp, w double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE q_hand_haupt (messtellen_nr bigint, zeit timestamp, q double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE w_system_haupt (messtellen_nr bigint, zeit timestamp, w double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE q_system_haupt (messtellen_nr bigint, zeit timestamp, q double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE w_hand_redundanz (messtellen_nr bigint, zeit timestamp, w double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE q_hand_redundanz (messtellen_nr bigint, zeit timestamp, q double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE w_system_redundanz (messtellen_nr bigint, zeit timestamp, w double precision, PRIMARY KEY (messtellen_nr, zeit));
CREATE TABLE q_system_redundanz (messtellen_nr bigint, zeit timestamp, q double precision, PRIMARY KEY (messtellen_nr, zeit));

-- Weitere Ganglinien: die Abfrage nennt die Spalten unqualifiziert, jede darf nur in einer Tabelle stehen
CREATE TABLE w_temp_reihen_definition (id bigint PRIMARY KEY, messtellen_nr bigint, name text, geloescht integer NOT NULL DEFAULT 0);
CREATE TABLE q_temp_reihen_definition (id bigint PRIMARY KEY, messtellen_nr bigint, name text, geloescht integer NOT NULL DEFAULT 0);
CREATE TABLE w_temp_reihen (reihen_nr bigint REFERENCES w_temp_reihen_definition, zeit timestamp, w double precision, PRIMARY KEY (reihen_nr, zeit));
CREATE TABLE q_temp_reihen (reihen_nr bigint REFERENCES q_temp_reihen_definition, zeit timestamp, q double precision, PRIMARY KEY (reihen_nr, zeit));

-- Tagesmittel: eine Zeile je Tag vom ersten bis zum letzten Wert der Messstelle (zeit = 00:00);
-- Tage ohne Wert ergeben NULL, damit Ausfalljahre und Lücken erkannt werden
CREATE VIEW v_w_tagesmittel AS
SELECT k.messtellen_nr, k.zeit, m.w
  FROM (SELECT messtellen_nr, generate_series(date_trunc('day', min(zeit)), max(zeit), interval '1 day') AS zeit
          FROM w GROUP BY messtellen_nr) k
  LEFT JOIN (SELECT messtellen_nr, date_trunc('day', zeit) AS zeit, avg(w) AS w
               FROM w GROUP BY messtellen_nr, date_trunc('day', zeit)) m
    ON m.messtellen_nr = k.messtellen_nr AND m.zeit = k.zeit;
CREATE VIEW v_q_tagesmittel AS
SELECT k.messtellen_nr, k.zeit, m.q
  FROM (SELECT messtellen_nr, generate_series(date_trunc('day', min(zeit)), max(zeit), interval '1 day') AS zeit
          FROM q GROUP BY messtellen_nr) k
  LEFT JOIN (SELECT messtellen_nr, date_trunc('day', zeit) AS zeit, avg(q) AS q
               FROM q GROUP BY messtellen_nr, date_trunc('day', zeit)) m
    ON m.messtellen_nr = k.messtellen_nr AND m.zeit = k.zeit;
CREATE VIEW v_w_tagesmittel_redundanz AS
SELECT k.messtellen_nr, k.zeit, m.w
  FROM (SELECT messtellen_nr, generate_series(date_trunc('day', min(zeit)), max(zeit), interval '1 day') AS zeit
          FROM w_redundanzsystem GROUP BY messtellen_nr) k
  LEFT JOIN (SELECT messtellen_nr, date_trunc('day', zeit) AS zeit, avg(w) AS w
               FROM w_redundanzsystem GROUP BY messtellen_nr, date_trunc('day', zeit)) m
    ON m.messtellen_nr = k.messtellen_nr AND m.zeit = k.zeit;
CREATE VIEW v_q_tagesmittel_redundanz AS
SELECT k.messtellen_nr, k.zeit, m.q
  FROM (SELECT messtellen_nr, generate_series(date_trunc('day', min(zeit)), max(zeit), interval '1 day') AS zeit
          FROM q_redundanz GROUP BY messtellen_nr) k
  LEFT JOIN (SELECT messtellen_nr, date_trunc('day', zeit) AS zeit, avg(q) AS q
               FROM q_redundanz GROUP BY messtellen_nr, date_trunc('day', zeit)) m
    ON m.messtellen_nr = k.messtellen_nr AND m.zeit = k.zeit;

-- Stundenmittel (zeit = Beginn der Stunde) und Tagesmaxima (zeit = 00:00)
CREATE VIEW v_w_stundenmittel AS
SELECT messtellen_nr, date_trunc('hour', zeit) AS zeit, avg(w) AS w FROM w GROUP BY messtellen_nr, date_trunc('hour', zeit);
CREATE VIEW v_q_stundenmittel AS
SELECT messtellen_nr, date_trunc('hour', zeit) AS zeit, avg(q) AS q FROM q GROUP BY messtellen_nr, date_trunc('hour', zeit);
CREATE VIEW v_w_tagesmaxima AS
SELECT messtellen_nr, date_trunc('day', zeit) AS zeit, max(w) AS w FROM w GROUP BY messtellen_nr, date_trunc('day', zeit);
CREATE VIEW v_q_tagesmaxima AS
SELECT messtellen_nr, date_trunc('day', zeit) AS zeit, max(q) AS q FROM q GROUP BY messtellen_nr, date_trunc('day', zeit);

-- Geprüfte Zeitbereiche; ohne eigene Spalten standort/gewaesser/messnetz (sonst verdecken sie die Stammdaten)
CREATE TABLE w_pruefung (messtellen_nr bigint, von timestamp, bis timestamp NOT NULL, pruefer bigint, bemerkung text, zeit timestamp);
CREATE TABLE q_pruefung (messtellen_nr bigint, von timestamp, bis timestamp NOT NULL, pruefer bigint, bemerkung text, zeit timestamp);
CREATE TABLE scan_pruefung (messtellen_nr bigint, von timestamp, bis timestamp NOT NULL, pruefer bigint, bemerkung text, zeit timestamp);

-- Bearbeitete Zeitbereiche; typ 'delete' = gelöscht; zusatz_parameter ist Text (kein jsonb),
-- der Code sucht darin wörtlich "origin_series":"Redundanz"
CREATE TABLE w_updates (messtellen_nr bigint, reihe text, beginn timestamp, ende timestamp, angelegt_am timestamp, typ text, zusatz_parameter text);
CREATE TABLE q_updates (messtellen_nr bigint, reihe text, beginn timestamp, ende timestamp, angelegt_am timestamp, typ text, zusatz_parameter text);

-- Pegelnotizen von Haupt- und Redundanzsystem
CREATE TABLE z_pegelnotiz_haupt (messtellen_nr bigint, zeit timestamp, notiz integer, notiztext text);
CREATE TABLE z_pegelnotiz_redundanz (messtellen_nr bigint, zeit timestamp, notiz integer, notiztext text);

-- Bemerkungstexte; parameter 'w'/'q'
CREATE TABLE sl_bemerkungstyp (id integer PRIMARY KEY, name text);
CREATE TABLE bemerkung (
    messtellen_nr bigint,
    parameter text,
    von timestamp,
    bis timestamp,
    autor bigint,
    typ integer,
    geloescht integer NOT NULL DEFAULT 0,
    abgearbeitet boolean NOT NULL DEFAULT false,
    bemerkung text
);

-- Abflusskurven (kurve = Name), Wertepaare (kurve = ak.id) und Gültigkeiten (bis NULL: aktuell gültig,
-- kurve NULL: Ausfall ohne gültige Kurve)
CREATE TABLE ak (id bigint PRIMARY KEY, messtellen_nr bigint, kurve text);
CREATE TABLE ak_wert (kurve bigint REFERENCES ak, w double precision, q double precision, PRIMARY KEY (kurve, w));
CREATE TABLE ak_gueltigkeit (
    messtellen_nr bigint,
    kurve bigint REFERENCES ak,
    zu_kurve bigint REFERENCES ak,
    von timestamp,
    bis timestamp,
    bemerkung text,
    UNIQUE (messtellen_nr, von)
);

-- Verkettung: Abfluss einer Messstelle von von bis bis aus der Formel (z. B. 3300 oder 2450+2460-2470)
CREATE TABLE q_verkettung (messtellen_nr bigint, von timestamp, bis timestamp, formel text, faktor double precision, scheitel bigint);

-- Abflussmessungen; alle Ergebnisspalten in am_abflussmessung (sie gewinnt bei "am.*, p.*")
CREATE TABLE sl_am_pruefstatus (id integer PRIMARY KEY, name text);
CREATE TABLE sl_am_qualitaet (id integer PRIMARY KEY, name text);
CREATE TABLE sl_am_stelle (id integer PRIMARY KEY, name text);   -- 5: andere Stelle
CREATE TABLE am_abflussmessung (
    id bigint PRIMARY KEY,
    messtellen_nr bigint,
    messtellen_namensraum_id integer NOT NULL DEFAULT 0,
    datum timestamp,
    pruefstatus integer REFERENCES sl_am_pruefstatus,
    qualitaet integer REFERENCES sl_am_qualitaet,
    messart integer NOT NULL,      -- Messart-Id 0–20
    w_m double precision,
    q double precision,
    a double precision,
    b double precision,
    v_m double precision,
    bemerkung text,
    ufer_sohl_eigenschaften text,
    datum_berechnet timestamp,     -- NULL: keine berechneten Ergebnisse
    vo_max double precision,
    vo_m double precision,
    w_min double precision,
    w_max double precision,
    u double precision,
    hydraulischer_radius double precision,
    h_max double precision,
    p_manning_strickler double precision,
    q_spende double precision,
    anteil_flaeche_erfasst double precision,
    nicht_erfasst_ueber_sohle double precision,
    berechnungsverfahren text,
    methode_einpunktmessung text,
    methode_zweipunktmessung text,
    ergebnisse_importiert boolean NOT NULL DEFAULT false
);
CREATE TABLE am_protokoll (
    abflussmessung_id bigint PRIMARY KEY REFERENCES am_abflussmessung,
    stelle integer REFERENCES sl_am_stelle,
    andere_stelle text
);

-- Übersichten: HWGK-Sitzungen, Weitergabe an die HVZ, Pegelschau, Status
CREATE TABLE v_hwgk (messtellen_nr bigint, hwgk_sitzung_vom timestamp, kurve text, status text, status_id integer, pruef_bemerkung text);
CREATE TABLE v_hvz_freigabe (messtellen_nr bigint PRIMARY KEY, kurve text, aktuell_gueltig text);
-- sd_metadaten heißt messstelle_nr (mit ss) und darf kein messtellen_nr haben
CREATE TABLE sd_metadaten (id bigint PRIMARY KEY, messstelle_nr bigint);
CREATE TABLE sd_ap_qual_pegelschau (metadaten_id bigint REFERENCES sd_metadaten, gueltig_von timestamp);
-- ohne Spalten q_ausfall/w_ausfall, die die Abfrage hinzufügt; nie genau 'nicht vorhanden; ' speichern
CREATE TABLE mv_sd_status (
    messstelle_nr bigint PRIMARY KEY,
    status_nr integer,
    status text,
    abflussdaten text,
    wasserstandsdaten text,
    allgemeiner_hinweistext text
);

-- Einstellungen des HVZ-Extremwerteexports (SQLKonfigurationRepository); genau eine Zeile,
-- ausgabeverzeichnis relativ zum Arbeitsverzeichnis oder absolut
CREATE TABLE extremwerte_konfiguration (
    referenzzeitraum_jahr_von integer NOT NULL,
    referenzzeitraum_jahr_bis integer NOT NULL,
    ausgabeverzeichnis text NOT NULL
);
CREATE UNIQUE INDEX extremwerte_konfiguration_eine_zeile ON extremwerte_konfiguration ((true));
