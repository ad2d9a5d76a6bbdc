-- Beispieldaten: stehen für die Produktionsdatenbank der Pegeldaten (lokale Entwicklung und Tests).
-- Erzeugt mit generate_series und einer Jahresganglinie, nicht Zeile für Zeile; lädt in wenigen Sekunden.
-- Geladen von stubs/prepare-db.sh nach src/main/resources/db/schema.sql.
--
-- Messstellen
--   3301 Talheim/Marl: W und Q 01.11.1979–31.12.2021; Raster 1 Tag bis 2009, 1 Stunde 2010–2018,
--        15 Minuten 2019–2021. Abflusskurven AK 1979 (bis 31.10.2012) und AK 2012 (aktuell).
--        Q 1979-11-01 bis 1995-11-01 verkettet mit dem Vorgänger 3300, danach 3301.
--   3300 Talheim alt/Marl: Vorgänger, aufgelassen; W und Q täglich 01.11.1979–31.12.1995; ohne Kurve.
--   3302 Oberau/Auer Bach: nur W, täglich 2010–2021; Q außer Betrieb, ohne Abflusskurve.
--   3303 Unterhafen/Marl: aufgelassen, ohne Zeitreihen; Abflusskurve AK 1990 auch unter dem Pegelnullpunkt.
-- Lücken
--   3301 W und Q: 10.–24.07.1986 keine Zeilen (Tagesmittel NULL)  -> Ausfalljahr 1986
--   3301 W und Q: 05.–12.08.2003 Tageswerte NULL (8 Zeilen)       -> Ausfalljahr 2003, Lücken
--   3301 Q allein: 15.06.2020 06:00–11:45 NULL bei vorhandenem W    -> fehlende Abflüsse, kein Ausfalljahr
--   3300 W und Q: 01.–14.02.1990 keine Zeilen                      -> Ausfalljahr 1990
--   3301 W und Q: kein Scheitelwert im Sommerhalbjahr 2008 (Mai–Okt)

SET client_min_messages = warning;

-- Wasserstand in cm: Jahresgang (hoch im Februar), kurze Schwankungen, mehrjähriger Gang und
-- Hochwasserwellen etwa alle 174 Tage mit wechselnder Höhe
CREATE FUNCTION pg_temp.wasserstand(t timestamp) RETURNS double precision LANGUAGE plpgsql IMMUTABLE AS $$
DECLARE
  d double precision := extract(epoch FROM t) / 86400;
  h double precision := sin(2 * pi() * d / 173.7);
BEGIN
  RETURN round(80 + 30 * cos(2 * pi() * (d - 40) / 365.25)
                  + 8 * sin(2 * pi() * d / 9.3) * sin(2 * pi() * d / 47)
                  + 6 * sin(2 * pi() * d / 2666)
                  + 260 * CASE WHEN h > 0.9 THEN h ^ 300 ELSE 0 END * (0.6 + 0.4 * sin(2 * pi() * d / 1011)));
END $$;
-- Abflusskurve 1 (AK 1979, Abflussnull bei W = 20 cm) und 2 (AK 2012, 22 cm): Q in m³/s
CREATE FUNCTION pg_temp.abfluss(kurve integer, w double precision) RETURNS double precision LANGUAGE sql IMMUTABLE STRICT AS $$
  SELECT round((CASE kurve WHEN 1 THEN 9.0 * (greatest(w - 20, 0) / 100) ^ 1.9
                           ELSE 9.5 * (greatest(w - 22, 0) / 100) ^ 1.9 END)::numeric, 3)::double precision
$$;
-- Hydrologisches Halbjahr als Zahl: Jahr*2 (Winter Nov–Apr) bzw. Jahr*2+1 (Sommer Mai–Okt)
CREATE FUNCTION pg_temp.halbjahr(t timestamp) RETURNS integer LANGUAGE sql IMMUTABLE AS $$
  SELECT (extract(year FROM t + interval '2 months') * 2 + (extract(month FROM t + interval '2 months') > 6)::integer)::integer
$$;

-- Stammdaten
INSERT INTO sl_eigentuemer VALUES (1, 'Land – Landesamt für Umwelt'), (2, 'Wasserverband Marl');
INSERT INTO v_pegeldaten_betreiber VALUES (10, 'Dienststelle Talheim'), (11, 'Dienststelle Oberau');
INSERT INTO sl_gwb VALUES (10, 'Dienststelle Talheim'), (11, 'Dienststelle Oberau');
INSERT INTO sl_landkreis VALUES (1, 'Landkreis Marltal');
INSERT INTO sl_lage VALUES (1, 'rechtes Ufer'), (2, 'linkes Ufer');

INSERT INTO v_pegeldaten VALUES
  (3301, 'Talheim', 'Marl', 'Obere Marl', 'Marl', 'rechtes Ufer', 42.3, 412.5, 'Schreibpegel', 1,
   'Landespegel', 1, 1, '1979-11-01', NULL, 1, 10, 1, 1),
  (3300, 'Talheim alt', 'Marl', 'Obere Marl', 'Marl', 'rechtes Ufer', 43.1, 405.0, 'Lattenpegel', 2,
   'Landespegel', 1, 3, '1965-11-01', '1995-12-31', 1, 10, 1, 1),
  (3302, 'Oberau', 'Auer Bach', 'Obere Marl', 'Marl', 'linkes Ufer', 3.2, 57.8, 'Wasserstandspegel', 3,
   'Landespegel', 1, 5, '2010-01-01', NULL, 2, 11, 1, 2);

-- Pegelnullpunkte: 3301 wechselt 2016 von DHHN12 (mit HS170-Höhe) nach DHHN2016 (HS170)
INSERT INTO v_pegeldaten_pnp VALUES
  (3301, '1979-11-01', 312.450, 'DHHN12', 'NN+m', 312.478),
  (3301, '2016-01-01', 312.478, 'DHHN2016 (HS170)', 'NHN+m', NULL),
  (3300, '1965-11-01', 312.300, 'DHHN12', 'NN+m', NULL),
  (3302, '2010-01-01', 455.200, 'DHHN92', 'NHN+m', 455.231);
INSERT INTO v_messtelle_abflussnullpunkt VALUES (3301, '1979-11-01', 20), (3301, '2012-11-01', 22), (3300, '1965-11-01', 35);

INSERT INTO v_pegeldaten_users VALUES
  (1, 'Referat 52 – Hydrologie', 'Muster', 'Erika'),
  (2, 'Dienststelle Talheim', 'Beispiel', 'Max');

-- Hochwasserwahrscheinlichkeiten (m³/s)
INSERT INTO v_pegeldaten_regionalisierung VALUES (3301, 57.0, 76.0, 86.0, 94.0, 104.0, 111.0, 118.0);
INSERT INTO konfiguration VALUES (3301, true), (3302, false);
INSERT INTO aufloesungen VALUES
  (3301, '1979-11-01', '2010-01-01', 1440), (3301, '2010-01-01', '2019-01-01', 60), (3301, '2019-01-01', NULL, 15),
  (3300, '1979-11-01', '1996-01-01', 1440), (3302, '2010-01-01', NULL, 1440);

INSERT INTO datenausgabe_sperrung VALUES
  (3301, 'w', '1979-11-01', NULL, '2019-01-10', 0, NULL),
  (3301, 'q', '1979-11-01', '2012-10-31', '2015-03-01', 0, NULL),
  (3301, 'q', '1979-11-01', NULL, '2020-02-01', 0, NULL),
  (3302, 'q', NULL, NULL, '2016-01-01', 1, 'keine gültige W-Q-Beziehung');

INSERT INTO verwaltung_dgj_allgemein VALUES ('Die Abflüsse der letzten zwei Jahre sind vorläufig.');
INSERT INTO verwaltung_dgj_bemerkungstext VALUES
  (3301, '1979-11-01', '1995-10-31', 'Abflüsse bis 31.10.1995 vom Vorgängerpegel Talheim alt (3300).'),
  (3301, '2012-11-01', '2099-12-31', 'Neue Abflusskurve nach der Sohlumgestaltung 2012.');

-- Zeitreihen W
INSERT INTO w
SELECT 3301, t, CASE WHEN t >= '2003-08-05' AND t < '2003-08-13' THEN NULL ELSE pg_temp.wasserstand(t) END
  FROM (SELECT generate_series(timestamp '1979-11-01', '2009-12-31', interval '1 day')
        UNION ALL SELECT generate_series(timestamp '2010-01-01', '2018-12-31 23:00', interval '1 hour')
        UNION ALL SELECT generate_series(timestamp '2019-01-01', '2021-12-31 23:45', interval '15 minutes')) s(t)
 WHERE t NOT BETWEEN '1986-07-10' AND '1986-07-24';
INSERT INTO w
SELECT 3300, t, pg_temp.wasserstand(t) + 15 FROM generate_series(timestamp '1979-11-01', '1995-12-31', interval '1 day') t
 WHERE t NOT BETWEEN '1990-02-01' AND '1990-02-14';
INSERT INTO w
SELECT 3302, t, round(0.6 * pg_temp.wasserstand(t - interval '1 day') + 12) FROM generate_series(timestamp '2010-01-01', '2021-12-31', interval '1 day') t;

-- Zeitreihen Q aus W über die jeweils gültige Kurve; 3300 mit eigenem Abflussnull (35 cm) und 98 %
INSERT INTO q
SELECT 3301, zeit, CASE WHEN zeit >= '2020-06-15 06:00' AND zeit < '2020-06-15 12:00' THEN NULL
                        ELSE pg_temp.abfluss(CASE WHEN zeit < '2012-11-01' THEN 1 ELSE 2 END, w) END
  FROM w WHERE messtellen_nr = 3301;
INSERT INTO q SELECT 3300, zeit, round(0.98 * pg_temp.abfluss(1, w - 15)::numeric, 3) FROM w WHERE messtellen_nr = 3300;

-- Redundanzsystem 3301, Mai 2021 (2 cm über dem Hauptsystem)
INSERT INTO w_redundanzsystem SELECT messtellen_nr, zeit, w + 2 FROM w WHERE messtellen_nr = 3301 AND zeit >= '2021-05-01' AND zeit < '2021-06-01';
INSERT INTO q_redundanz SELECT messtellen_nr, zeit, pg_temp.abfluss(2, w) FROM w_redundanzsystem;

-- Tageshöchstwerte mit Eintrittszeit nur für 3301 (3300 und 3302: Sicht v_*_tagesmaxima)
INSERT INTO w_max SELECT DISTINCT ON (zeit::date) messtellen_nr, zeit, w FROM w
 WHERE messtellen_nr = 3301 AND w IS NOT NULL ORDER BY zeit::date, w DESC, zeit;
INSERT INTO q_max SELECT DISTINCT ON (zeit::date) messtellen_nr, zeit, q FROM q
 WHERE messtellen_nr = 3301 AND q IS NOT NULL ORDER BY zeit::date, q DESC, zeit;

-- Scheitelwerte je hydrologischem Halbjahr; für 3301 fehlt der des Sommers 2008
INSERT INTO w_scheitel SELECT DISTINCT ON (messtellen_nr, pg_temp.halbjahr(zeit)) messtellen_nr, zeit, w FROM w
 WHERE w IS NOT NULL ORDER BY messtellen_nr, pg_temp.halbjahr(zeit), w DESC, zeit;
INSERT INTO q_scheitel SELECT DISTINCT ON (messtellen_nr, pg_temp.halbjahr(zeit)) messtellen_nr, zeit, q FROM q
 WHERE q IS NOT NULL ORDER BY messtellen_nr, pg_temp.halbjahr(zeit), q DESC, zeit;
DELETE FROM w_scheitel WHERE messtellen_nr = 3301 AND zeit >= '2008-05-01' AND zeit < '2008-11-01';
DELETE FROM q_scheitel WHERE messtellen_nr = 3301 AND zeit >= '2008-05-01' AND zeit < '2008-11-01';

-- Verkettung: Q von 3301 bis 31.10.1995 aus dem Vorgänger 3300 (Flächenverhältnis 412,5/405)
INSERT INTO q_verkettung VALUES
  (3301, '1979-11-01', '1995-10-31', '3300', 1.0185, 3300),
  (3301, '1995-11-01', NULL, '3301', 1.0, NULL);

-- Abflusskurven von 3301; 3300 und 3302 haben keine
INSERT INTO ak VALUES (1, 3301, 'AK 1979'), (2, 3301, 'AK 2012');
INSERT INTO ak_wert SELECT k, w, pg_temp.abfluss(k, w) FROM generate_series(1, 2) k, generate_series(20, 500, 10) w;
INSERT INTO ak_gueltigkeit VALUES
  (3301, 1, NULL, '1979-11-01', '2012-11-01', 'Erstaufstellung'),
  (3301, 2, NULL, '2012-11-01', NULL, 'nach Sohlumgestaltung');

-- Prüfungen, Bearbeitungen, Notizen, Bemerkungen
INSERT INTO w_pruefung VALUES
  (3301, '1979-11-01', '2018-11-01', 1, 'Altdaten geprüft', '2019-03-01 10:00'),
  (3301, '2018-11-01', '2020-11-01', 2, 'Jahresprüfung', '2021-02-01 14:30');
INSERT INTO q_pruefung VALUES (3301, '1995-11-01', '2019-11-01', 1, 'Abflüsse geprüft', '2020-01-15 09:00');
INSERT INTO scan_pruefung VALUES (3300, '1979-11-01', '1996-01-01', 2, 'Pegelbögen digitalisiert und geprüft', '2001-06-01 08:00');

INSERT INTO w_updates VALUES
  (3301, 'w', '2003-08-05', '2003-08-12', '2003-09-01 09:00', 'delete', NULL),
  (3301, 'w', '2021-05-10', '2021-05-11 12:00', '2021-05-20 11:00', 'edit', '{"origin_series":"Redundanz"}');
INSERT INTO q_updates VALUES
  (3301, 'q', '2020-06-15 06:00', '2020-06-15 11:45', '2020-07-01 08:00', 'delete', NULL),
  (3301, 'q', '2013-03-01', '2013-03-31', '2013-05-02 10:00', 'edit', '{"methode":"Kurve"}');

INSERT INTO z_pegelnotiz_haupt VALUES
  (3301, '2021-03-02 10:15', 1, 'Lattenpegel abgelesen, Sonde nachjustiert'),
  (3301, '2021-05-10 08:00', 2, 'Sonde verschlammt, Werte aus Redundanzsystem');
INSERT INTO z_pegelnotiz_redundanz VALUES (3301, '2021-05-12 09:30', 1, 'Redundanzsonde gereinigt');

INSERT INTO sl_bemerkungstyp VALUES (1, 'Ausfall'), (2, 'Hinweis'), (3, 'Korrektur');
INSERT INTO bemerkung VALUES
  (3301, 'w', '2003-08-05', '2003-08-13', 1, 1, 0, true, 'Ausfall der Datenübertragung nach Blitzschlag'),
  (3301, 'q', '2020-06-15 06:00', '2020-06-15 12:00', 2, 1, 0, false, 'Q nicht berechnet, Kurve wird geprüft'),
  (3301, 'w', '2021-05-10', '2021-05-12', 2, 3, 0, true, 'Werte aus Redundanzsystem übernommen'),
  (3301, 'w', '2021-01-01', '2021-12-31', 1, 2, 1, false, 'gelöschte Bemerkung');

-- Abflussmessungen 3301: alle zwei Monate 2015–2021 (42), ab 2019 mit berechneten Ergebnissen;
-- Messart 1, 13 (ADCP) oder 4 im Wechsel; id 100 im Namensraum 1 (zählt nicht in der Statistik)
INSERT INTO sl_am_pruefstatus VALUES (1, 'geprüft'), (2, 'ungeprüft');
INSERT INTO sl_am_qualitaet VALUES (1, 'gut'), (2, 'mittel'), (3, 'schlecht');
INSERT INTO sl_am_stelle VALUES (1, 'Pegelprofil'), (2, 'Brücke oberhalb'), (3, 'Brücke unterhalb'), (5, 'andere Stelle');
INSERT INTO am_abflussmessung (id, messtellen_nr, datum, pruefstatus, qualitaet, messart, w_m, q, a, b, v_m, bemerkung,
    datum_berechnet, vo_max, vo_m, w_min, w_max, u, hydraulischer_radius, h_max, p_manning_strickler, q_spende,
    anteil_flaeche_erfasst, nicht_erfasst_ueber_sohle, berechnungsverfahren, methode_einpunktmessung,
    methode_zweipunktmessung, ergebnisse_importiert)
SELECT n, 3301, t, CASE WHEN t < '2021-01-01' THEN 1 ELSE 2 END, 1 + n % 3 / 2, (ARRAY[1, 13, 4])[1 + n % 3],
       wm, qm, round((qm / vm)::numeric, 2), round((18 + wm / 50)::numeric, 2), vm,
       CASE WHEN n % 5 = 0 THEN 'Treibgut im Profil' END,
       CASE WHEN t >= '2019-01-01' THEN t + interval '1 day' END,
       round(1.3 * vm::numeric, 3), round(1.1 * vm::numeric, 3), wm - 1, wm + 1, round((20 + wm / 40)::numeric, 2),
       round((qm / vm / (20 + wm / 40))::numeric, 3), wm + 35, round((qm / 25)::numeric, 3),
       round((qm * 1000 / 412.5)::numeric, 2), CASE WHEN n % 2 = 0 THEN 0.92 END, CASE WHEN n % 2 = 0 THEN 0.03 END,
       'Mittelquerschnittsverfahren', '0,4-Tiefe', '0,2/0,8-Tiefe', n % 2 = 0
  FROM (SELECT n, t, pg_temp.wasserstand(t) AS wm,
               round((pg_temp.abfluss(2, pg_temp.wasserstand(t)) * (1 + 0.05 * sin(n)))::numeric, 3)::double precision AS qm,
               round((0.3 + 0.1 * sqrt(pg_temp.abfluss(2, pg_temp.wasserstand(t))))::numeric, 3)::double precision AS vm
          FROM (SELECT row_number() OVER (ORDER BY t)::integer AS n, t
                  FROM generate_series(timestamp '2015-01-12 10:00', '2021-11-12 10:00', interval '2 months') t) g) m;
INSERT INTO am_abflussmessung (id, messtellen_nr, messtellen_namensraum_id, datum, pruefstatus, qualitaet, messart, w_m, q, a, b, v_m, bemerkung)
VALUES (100, 3301, 1, '2021-08-20 11:00', 2, 2, 0, 61, 1.12, 4.1, 19.0, 0.27, 'Übungsmessung');
INSERT INTO am_protokoll
SELECT id, CASE WHEN id % 7 = 0 THEN 5 ELSE 1 END, CASE WHEN id % 7 = 0 THEN 'Steg 200 m unterhalb' END FROM am_abflussmessung;

-- Übersichten
INSERT INTO v_hwgk VALUES
  (3301, '2015-06-10', 'AK 1979', 'abgeglichen', 1, 'Kurve bestätigt'),
  (3301, '2022-03-15', 'AK 2012', 'in Prüfung', 4, NULL);
INSERT INTO v_hvz_freigabe VALUES (3301, 'AK 1979', 'AK 2012');
INSERT INTO sd_metadaten VALUES (1, 3301), (2, 3302);
INSERT INTO sd_ap_qual_pegelschau VALUES (1, '2019-05-14'), (1, '2022-05-10'), (2, '2020-09-01');
INSERT INTO mv_sd_status VALUES
  (3301, 1, 'in Betrieb', 'vorhanden', 'vorhanden', NULL),
  (3302, 5, 'Q außer Betrieb', 'nicht vorhanden; keine Abflusskurve', 'vorhanden', 'Pegel ohne W-Q-Beziehung');

-- Einstellungen des HVZ-Extremwerteexports
INSERT INTO extremwerte_konfiguration VALUES (1991, 2020, 'target/extremwerte');

ANALYZE w, q, w_max, q_max, w_scheitel, q_scheitel;

-- Abflusskurven und Abflussmessungen: AK 2012 in 1-cm-Schritten, damit die Abflusskurventafel jede
-- Spalte füllt (AK 1979 bleibt bei 10 cm); drei Abflussmessungen am Pegel Oberau (3302, ohne Kurve und ohne
-- Abflussnull) mit Protokoll, die letzte am 31.10.2020 23:30 (noch Abflussjahr 2020)
INSERT INTO ak_wert SELECT 2, w, pg_temp.abfluss(2, w) FROM generate_series(21, 499) w WHERE w % 10 <> 0;
INSERT INTO am_abflussmessung (id, messtellen_nr, datum, pruefstatus, qualitaet, messart, w_m, q, a, b, v_m, bemerkung, ufer_sohl_eigenschaften)
VALUES (201, 3302, '2019-06-04 09:30', 1, 2, 4, 49, 0.412, 1.52, 6.4, 0.271, NULL, 'Kolk am rechten Ufer; Sohle verkrautet'),
       (202, 3302, '2020-03-18 14:00', 1, 1, 13, 68, 1.18, 3.05, 7.1, 0.387, NULL, NULL),
       (203, 3302, '2020-10-31 23:30', 2, 3, 1, 56, 0.63, 2.1, 6.7, 0.3, 'Messung bei Dunkelheit', NULL);
INSERT INTO am_protokoll VALUES (201, 2, NULL), (202, 5, NULL), (203, 1, NULL);

-- Listen (/export_list): 3301 im Mai 2021 (Zeitraum des Redundanzsystems) und März–Juni 2021
--   Tagesmaxima des Redundanzsystems; unbearbeitete Werte des Hauptsystems 09.–11.05.2021 (Sonde verschlammt:
--   10.05. 00:00 bis 11.05. 11:45 25 cm zu niedrig); Hand- und Systemwerte (Systemwert 02.03. mit Sekunden,
--   01.06. ohne Handwert); weitere Ganglinien "Lattenpegel" (W, täglich 08:00, 15.05. ohne Wert, dazu eine
--   gelöschte Reihe gleichen Namens) und "Ultraschall" (Q)
INSERT INTO w_max_redundanz SELECT DISTINCT ON (messtellen_nr, zeit::date) messtellen_nr, zeit, w FROM w_redundanzsystem
 ORDER BY messtellen_nr, zeit::date, w DESC, zeit;
INSERT INTO q_max_redundanz SELECT DISTINCT ON (messtellen_nr, zeit::date) messtellen_nr, zeit, q FROM q_redundanz
 ORDER BY messtellen_nr, zeit::date, q DESC, zeit;
INSERT INTO w_haupt SELECT messtellen_nr, zeit, CASE WHEN zeit >= '2021-05-10' AND zeit < '2021-05-11 12:00' THEN w - 25 ELSE w END
  FROM w WHERE messtellen_nr = 3301 AND zeit >= '2021-05-09' AND zeit < '2021-05-12';
INSERT INTO q_haupt SELECT messtellen_nr, zeit, pg_temp.abfluss(2, w) FROM w_haupt;
INSERT INTO w_hand_haupt VALUES (3301, '2021-03-02 10:15', 109), (3301, '2021-05-10 08:00', 81);
INSERT INTO w_system_haupt VALUES (3301, '2021-03-02 10:15:20', 108), (3301, '2021-05-10 08:00', 55), (3301, '2021-06-01 07:00', 69);
INSERT INTO w_hand_redundanz VALUES (3301, '2021-05-12 09:30', 87);
INSERT INTO w_system_redundanz VALUES (3301, '2021-05-12 09:30', 88);
INSERT INTO q_hand_haupt VALUES (3301, '2021-03-02 10:15', pg_temp.abfluss(2, 109));
INSERT INTO q_system_haupt VALUES (3301, '2021-03-02 10:15:20', pg_temp.abfluss(2, 108));
INSERT INTO w_temp_reihen_definition VALUES (1, 3301, 'Lattenpegel', 0), (2, 3301, 'Lattenpegel', 1);
INSERT INTO w_temp_reihen
SELECT 1, zeit, CASE WHEN zeit::date <> '2021-05-15' THEN w + 1 END FROM w
 WHERE messtellen_nr = 3301 AND zeit >= '2021-05-01' AND zeit < '2021-06-01' AND zeit::time = '08:00'
UNION ALL SELECT 2, zeit, 0 FROM w
 WHERE messtellen_nr = 3301 AND zeit >= '2021-05-01' AND zeit < '2021-06-01' AND zeit::time = '08:00';
INSERT INTO q_temp_reihen_definition VALUES (1, 3301, 'Ultraschall', 0);
INSERT INTO q_temp_reihen SELECT 1, zeit, round((1.05 * q)::numeric, 3) FROM q
 WHERE messtellen_nr = 3301 AND zeit >= '2021-05-01' AND zeit < '2021-06-01' AND zeit::time = '08:00';

-- Rohdaten des Redundanzsystems 3301 am 01.05.2020, in einem geprüften Zeitraum: Rohdaten bleiben ungeprüft
INSERT INTO w_redundanzsystem SELECT messtellen_nr, zeit, w + 2 FROM w WHERE messtellen_nr = 3301 AND zeit >= '2020-05-01' AND zeit < '2020-05-02';

-- Abflusskurventafel mit negativen und positiven Wasserständen: AK 1990 am Pegel Unterhafen (3303, PNP 2,745 m über
-- NHN in HS170) von -300 bis 60 cm in 1-cm-Schritten, über NHN von -0,255 bis 3,345 m
INSERT INTO v_pegeldaten VALUES
  (3303, 'Unterhafen', 'Marl', 'Untere Marl', 'Marl', 'linkes Ufer', 0.4, 968.0, 'Lattenpegel', 2,
   'Landespegel', 1, 3, '1990-11-01', '2005-10-31', 1, 10, 1, 2);
INSERT INTO v_pegeldaten_pnp VALUES (3303, '1990-11-01', 2.720, 'DHHN92', 'NHN+m', 2.745);
INSERT INTO ak VALUES (3, 3303, 'AK 1990');
INSERT INTO ak_wert SELECT 3, w, round(4.0 * ((w + 310) / 100.0) ^ 1.6, 3) FROM generate_series(-300, 60) w;
INSERT INTO ak_gueltigkeit VALUES (3303, 3, NULL, '1990-11-01', '2005-11-01', 'Erstaufstellung');
