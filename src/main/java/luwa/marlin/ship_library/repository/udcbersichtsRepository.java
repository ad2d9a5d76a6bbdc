/*
 * Declares the overview queries handed out by DatenRepository.übersicht. Each method takes no
 * arguments and returns one model from the uebersicht package, so the implementation alone decides
 * which stations each overview covers.
 */
package luwa.marlin.ship_library.repository;

import luwa.marlin.ship_library.model.uebersicht.PegelMitAbweichungVonDerRegelModel;
import luwa.marlin.ship_library.model.uebersicht.PegelMitNue4chsterPegelschauModel;
import luwa.marlin.ship_library.model.uebersicht.PegelMitUngufcltigerWQBeziehungModel;
import luwa.marlin.ship_library.model.uebersicht.ProjektHWGKAbgleichModel;

public interface udcbersichtsRepository {

	ProjektHWGKAbgleichModel projektHWGKAbgleich();

	PegelMitUngufcltigerWQBeziehungModel pegelMitUngültigerWQBeziehung();

	PegelMitNue4chsterPegelschauModel pegelMitNächsterPegelschau();

	PegelMitAbweichungVonDerRegelModel pegelMitAbweichungenVonDerRegel();

}
