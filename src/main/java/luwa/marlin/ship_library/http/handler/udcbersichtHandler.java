/*
 * Serves several HTML overview pages through one handler, chosen by the mandatory "typ" parameter.
 * createView resolves the text to a constant of the nested enum. That constant builds its view
 * from the overview repository given by datenRepository.übersicht(). Both token parameters are
 * optional and default to empty strings. An unknown type ends in an IllegalArgumentException
 * naming the value.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.repository.udcbersichtsRepository;
import luwa.marlin.ship_library.view.html.uebersicht.PegelMitAbweichungVonDerRegel;
import luwa.marlin.ship_library.view.html.uebersicht.PegelMitNue4chsterPegelschau;
import luwa.marlin.ship_library.view.html.uebersicht.PegelMitUngufcltigerWQBeziehung;
import luwa.marlin.ship_library.view.html.uebersicht.ProjektHWGKAbgleich;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

public class udcbersichtHandler extends OutputHandler {
    /**
     * Used both in mandatoryParams and in createView, so the required name and the name read
     * always match.
     */
    private static final String paramTyp = "typ";

    public udcbersichtHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return List.of(paramTyp);
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) {
        String typString = params.mandatoryString(paramTyp);
        // The match is exact and case-sensitive: "hwgkAbgleich" resolves, while "HWGKABGLEICH"
        // gives an empty Optional.
        Optional<udcbersichtsTyp> typ = udcbersichtsTyp.ausKey(typString);
        // Missing tokens become "", so every view constructor gets a non-null string.
        String authToken = params.optionalString("auth_token").orElse("");
        String authenticityToken = params.optionalString("authenticity_token").orElse("");
        // Optional.map runs only for a known type, so datenRepository.übersicht() is not called
        // for an unknown one and the exception is thrown instead.
        return typ.map(it -> it.htmlView(datenRepository.übersicht(), authToken, authenticityToken)).orElseThrow(() -> new IllegalArgumentException("Unbekannter Übersichts-Typ: " + typString));
    }

    /**
     * Each constant overrides htmlView to fetch its own data from the overview repository and wrap
     * it in one view class; key holds the request value that selects it.
     */
    private enum udcbersichtsTyp {
        hwgkAbgleich("hwgkAbgleich") {
            @Override
            public OutputView htmlView(udcbersichtsRepository repository, String authToken, String authenticityToken) {
                return new ProjektHWGKAbgleich(repository.projektHWGKAbgleich());
            }
        },
        ungueltigeWQBeziehung("ungueltigeWQBeziehung") {
            @Override
            public OutputView htmlView(udcbersichtsRepository repository, String authToken, String authenticityToken) {
                return new PegelMitUngufcltigerWQBeziehung(repository.pegelMitUngültigerWQBeziehung());
            }
        },
        naechstePegelschau("naechstePegelschau") {
            @Override
            public OutputView htmlView(udcbersichtsRepository repository, String authToken, String authenticityToken) {
                // Of the four views, only this one is given a token: the authenticity token passed
                // into createView.
                return new PegelMitNue4chsterPegelschau(repository.pegelMitNächsterPegelschau(), authenticityToken);
            }
        },
        abweichungenRegel("abweichungenRegel") {
            @Override
            public OutputView htmlView(udcbersichtsRepository repository, String authToken, String authenticityToken) {
                return new PegelMitAbweichungVonDerRegel(repository.pegelMitAbweichungenVonDerRegel());
            }
        }
    ;
        private final String key;

        udcbersichtsTyp(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }

        /**
         * Every constant must override this, so adding a type means adding its view construction
         * here too.
         */
        public abstract OutputView htmlView(udcbersichtsRepository repository, String authToken, String authenticityToken);

        /**
         * Linear scan over values(); Objects.equals makes a null key return empty instead of
         * throwing, and the first matching constant wins.
         */
        public static Optional<udcbersichtsTyp> ausKey(String key) {
            for(udcbersichtsTyp typ: values()) {
                if(Objects.equals(typ.key(), key)) {
                    return Optional.of(typ);
                }
            }
            return Optional.empty();
        }
    }
}
