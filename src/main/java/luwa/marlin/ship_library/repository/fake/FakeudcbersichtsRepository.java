/*
 * Supplies fixed, in-memory sample data for four overview reports through the
 * udcbersichtsRepository interface, with no database or other source behind it. Every report has
 * the same three-level shape: a list of outer sections, each holding inner sections, each holding
 * rows, and each row repeats the names of both enclosing sections. The class keeps no state, so
 * each method builds a fresh object graph on every call and the methods can be called in any
 * order. Dates come from the tag helper.
 */
package luwa.marlin.ship_library.repository.fake;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;

import luwa.marlin.ship_library.model.uebersicht.PegelMitAbweichungVonDerRegelModel;
import luwa.marlin.ship_library.model.uebersicht.PegelMitNue4chsterPegelschauModel;
import luwa.marlin.ship_library.model.uebersicht.PegelMitUngufcltigerWQBeziehungModel;
import luwa.marlin.ship_library.model.uebersicht.ProjektHWGKAbgleichModel;
import luwa.marlin.ship_library.repository.udcbersichtsRepository;

/**
 * Because every collection is built with List.of, the returned lists are immutable. Callers that
 * try to add or remove entries get an UnsupportedOperationException, and List.of would throw a
 * NullPointerException if a null element were ever put into the data.
 */
public class FakeudcbersichtsRepository implements udcbersichtsRepository {

  /**
   * Builds midnight on the given calendar day in the GMT zone; for example, tag(2018, 11, 7) gives
   * 2018-11-07T00:00Z[GMT]. ZonedDateTime.of throws a DateTimeException for an impossible date
   * such as month 13 or day 31 of a 30-day month.
   */
  private static ZonedDateTime tag(int jahr, int monat, int tagImMonat) {
    return ZonedDateTime.of(
        jahr,
        monat,
        tagImMonat,
        0,
        0,
        0,
        0,
        ZoneId.of("GMT"));
  }


  /**
   * The result has two outer sections: "RP Stuttgart" with the inner sections "DS Ellwangen" (two
   * rows) and "DS Stuttgart" (empty), and "RP Karlsruhe" with no inner sections, so consumers see
   * both empty levels.
   */
  @Override
  public ProjektHWGKAbgleichModel projektHWGKAbgleich() {
    // In each row the trailing string equals the label of the second Abflusskurve. Station 473
    // repeats "RPS 1.1" dated 2010-07-05 in both curve slots, while station 1411 moves from "RPS 3
    // HWGK" (2015-02-26) to "RPS 3.7" (2021-01-30). Each row pairs a shared Bemerkung constant
    // with a free-text Bemerkung whose Optional is empty. When editing, keep the two strings at
    // the start of a row equal to the names of its enclosing sections.
    return new ProjektHWGKAbgleichModel(
        List.of(
            new ProjektHWGKAbgleichModel.EigentufcmerAbschnitt(
                "RP Stuttgart",
                List.of(
                    new ProjektHWGKAbgleichModel.BetreiberAbschnitt(
                        "DS Ellwangen",
                        List.of(
                            new ProjektHWGKAbgleichModel.Zeile(
                                "RP Stuttgart",
                                "DS Ellwangen",
                                new ProjektHWGKAbgleichModel.Messstelle(473L, "Abtsgmünd", "Lein"),
                                Optional.of(tag(2018, 11, 7)),
                                Optional.of(new ProjektHWGKAbgleichModel.Abflusskurve("RPS 1.1", Optional.of(tag(2010, 7, 5)))),
                                List.of(
                                    ProjektHWGKAbgleichModel.Bemerkung.keineFachlicheLösungImProjektMöglich,
                                    new ProjektHWGKAbgleichModel.Bemerkung(
                                        "Zurückstellen, Berechnung abwarten, AK beibehalten.",
                                        Optional.empty())),
                                Optional.of(new ProjektHWGKAbgleichModel.Abflusskurve("RPS 1.1", Optional.of(tag(2010, 7, 5)))),
                                Optional.of("RPS 1.1")),
                            new ProjektHWGKAbgleichModel.Zeile(
                                "RP Stuttgart",
                                "DS Ellwangen",
                                new ProjektHWGKAbgleichModel.Messstelle(1411L, "Schwabsberg", "Jagst"),
                                Optional.of(tag(2016, 8, 4)),
                                Optional.of(new ProjektHWGKAbgleichModel.Abflusskurve("RPS 3 HWGK", Optional.of(tag(2015, 2, 26)))),
                                List.of(
                                    ProjektHWGKAbgleichModel.Bemerkung.fachlichAbgestimmtUndAbgeschlossen,
                                    new ProjektHWGKAbgleichModel.Bemerkung(
                                        "Alle Jagst-Pegel müssen gemeinsam betrachtet werden.",
                                        Optional.empty())),
                                Optional.of(new ProjektHWGKAbgleichModel.Abflusskurve("RPS 3.7", Optional.of(tag(2021, 1, 30)))),
                                Optional.of("RPS 3.7")
                            )))
                    ,
                    new ProjektHWGKAbgleichModel.BetreiberAbschnitt(
                        "DS Stuttgart",
                        List.of())
                )),
            new ProjektHWGKAbgleichModel.EigentufcmerAbschnitt(
                "RP Karlsruhe",
                List.of())));
  }

  /**
   * Gives two inner sections under "RP Stuttgart", one station each, plus an empty "RP Karlsruhe"
   * section. The same stations, ids 76476 and 76436, are reused by the other two pegel reports.
   */
  @Override
  public PegelMitUngufcltigerWQBeziehungModel pegelMitUngültigerWQBeziehung() {
    // The rows take opposite values in the first flag (true for 76476, false for 76436) and agree
    // on the other two flags (true, then false). Only the second row carries a
    // GufcltigeAbflusskurve, and its timestamp comes from ZonedDateTime.now() when the method is
    // called, so it changes from call to call, unlike the tag-based dates elsewhere.
    return new PegelMitUngufcltigerWQBeziehungModel(
        List.of(
            new PegelMitUngufcltigerWQBeziehungModel.EigentufcmerAbschnitt(
                "RP Stuttgart",
                List.of(
                    new PegelMitUngufcltigerWQBeziehungModel.BetreiberAbschnitt(
                        "DS Ellwangen",
                        List.of(
                            new PegelMitUngufcltigerWQBeziehungModel.Zeile(
                                "RP Stuttgart",
                                "DS Ellwangen",
                                new PegelMitUngufcltigerWQBeziehungModel.Messstelle(76476L, "Bopfingen Stadion", "Eger"),
                                true,
                                true,
                                Optional.empty(),
                                false)))
                    ,
                    new PegelMitUngufcltigerWQBeziehungModel.BetreiberAbschnitt(
                        "DS Heilbronn",
                        List.of(
                            new PegelMitUngufcltigerWQBeziehungModel.Zeile(
                                "RP Stuttgart",
                                "DS Heilbronn",
                                new PegelMitUngufcltigerWQBeziehungModel.Messstelle(76436L, "Oppenweiler", "Murr"),
                                false,
                                true,
                                Optional.of(new PegelMitUngufcltigerWQBeziehungModel.GufcltigeAbflusskurve("ABC", ZonedDateTime.now())),
                                false))))),
            new PegelMitUngufcltigerWQBeziehungModel.EigentufcmerAbschnitt(
                "RP Karlsruhe",
                List.of())));
  }

  /**
   * Same section layout and stations as the WQ report. It contrasts a present date with an absent
   * one so both Optional cases are available to consumers.
   */
  @Override
  public PegelMitNue4chsterPegelschauModel pegelMitNächsterPegelschau() {
    // Station 76476 gets a date of 2021-07-01 at midnight GMT, and station 76436 gets
    // Optional.empty().
    return new PegelMitNue4chsterPegelschauModel(
        List.of(
            new PegelMitNue4chsterPegelschauModel.EigentufcmerAbschnitt(
                "RP Stuttgart",
                List.of(
                    new PegelMitNue4chsterPegelschauModel.BetreiberAbschnitt(
                        "DS Ellwangen",
                        List.of(
                            new PegelMitNue4chsterPegelschauModel.Zeile(
                                "RP Stuttgart",
                                "DS Ellwangen",
                                new PegelMitNue4chsterPegelschauModel.Messstelle(76476L, "Bopfingen Stadion", "Eger"),
                                Optional.of(tag(2021, 7, 1))))),
                    new PegelMitNue4chsterPegelschauModel.BetreiberAbschnitt(
                        "DS Heilbronn",
                        List.of(
                            new PegelMitNue4chsterPegelschauModel.Zeile(
                                "RP Stuttgart",
                                "DS Heilbronn",
                                new PegelMitNue4chsterPegelschauModel.Messstelle(76436L, "Oppenweiler", "Murr"),
                                Optional.empty())))))
        ,
            new PegelMitNue4chsterPegelschauModel.EigentufcmerAbschnitt(
                "RP Karlsruhe",
                List.of())));
  }

  /**
   * Repeats the two-station layout used by the other pegel reports: "RP Stuttgart" with "DS
   * Ellwangen" and "DS Heilbronn", and an empty "RP Karlsruhe".
   */
  @Override
  public PegelMitAbweichungVonDerRegelModel pegelMitAbweichungenVonDerRegel() {

    // Each of the two rows fills only the section names and the Messstelle, and passes the empty
    // string for all five remaining text fields.
    return new PegelMitAbweichungVonDerRegelModel(
        List.of(
            new PegelMitAbweichungVonDerRegelModel.EigentufcmerAbschnitt(
                "RP Stuttgart",
                List.of(
                    new PegelMitAbweichungVonDerRegelModel.BetreiberAbschnitt(
                        "DS Ellwangen",
                        List.of(
                            new PegelMitAbweichungVonDerRegelModel.Zeile(
                                "RP Stuttgart",
                                "DS Ellwangen",
                                new PegelMitAbweichungVonDerRegelModel.Messstelle(76476L, "Bopfingen Stadion", "Eger"),
                                "",
                                "",
                                "",
                                "",
                                ""))),
                    new PegelMitAbweichungVonDerRegelModel.BetreiberAbschnitt(
                        "DS Heilbronn",
                        List.of(
                            new PegelMitAbweichungVonDerRegelModel.Zeile(
                                "RP Stuttgart",
                                "DS Heilbronn",
                                new PegelMitAbweichungVonDerRegelModel.Messstelle(76436L, "Oppenweiler", "Murr"),
                                "",
                                "",
                                "",
                                "",
                                ""))))),
        new PegelMitAbweichungVonDerRegelModel.EigentufcmerAbschnitt(
                "RP Karlsruhe",
                List.of())));
  }
}
