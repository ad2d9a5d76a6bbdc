/*
 * Writes the validity periods of rating curves for one station as delimited text. Model.lade
 * fetches the station, the user and that station's curve validities from the repository. writeTo
 * then prints a title line, the metadata block from MetaInformationen, a four-column header and
 * one row per validity in list order, all with the configured separator.
 */
package luwa.marlin.ship_library.view.text;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Kurvengufcltigkeit;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.view.text.helpers.MetaInformationen;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.web.OutputView;

public class Kurvengufcltigkeiten implements OutputView {
	private final Model model;
	private Trennzeichen trennzeichen;

	public Kurvengufcltigkeiten(Model model, Trennzeichen trennzeichen) {
		this.model = model;
		this.trennzeichen = trennzeichen;
	}

	@Override
	public String name() {
		return "Kurvengültigkeiten";
	}

	@Override
	public String contentType() {
		return "text/plain";
	}

	@Override
	public String charset() {
		return "UTF-8";
	}

	@Override
	public void writeTo(OutputStream out) throws Exception {
		// Output goes through a buffer with autoflush off, so the final flush is required; out
		// itself is left open for the caller.
		PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, charset());
		writeTo(printStream);
		printStream.flush();
	}

	private void writeTo(PrintStream out) {
		schreibeAllgemeineÜberschriften(out, model.messstelle(), model.benutzer());
		schreibeSpaltenüberschriften(out);
		for (Kurvengufcltigkeit kurvengültigkeit : model.kurvengültigkeiten()) {
			schreibeKurvengültigkeitZeile(out, kurvengültigkeit);
		}
	}

	private void schreibeAllgemeineÜberschriften(PrintStream out, Messstelle messstelle, Benutzer benutzer) {
		out.print("Gültigkeiten");
		trennzeichen(out);
		out.println("Zeitbezug MEZ");
		// The metadata block is given the same separator, so the whole file can be split on one
		// character.
		new MetaInformationen(benutzer, messstelle, trennzeichen).writeTo(out);
	}

	private void schreibeSpaltenüberschriften(PrintStream out) {
		out.print("Von");
		trennzeichen(out);
		out.print("Bis");
		trennzeichen(out);
		out.print("Kurve");
		trennzeichen(out);
		out.print("Übergang");
		out.println();
	}

	private void schreibeKurvengültigkeitZeile(PrintStream out, Kurvengufcltigkeit kurvengültigkeit) {
		out.print(Format.formatFullDayAndTime(kurvengültigkeit.von()));
		trennzeichen(out);
		// A period without an end date prints an empty cell rather than a timestamp.
		out.print(kurvengültigkeit.bis().map(Format::formatFullDayAndTime).orElse(""));
		trennzeichen(out);
		// A failure period shows 'Ausfall' in place of a curve name.
		out.print(kurvengültigkeit.istAusfall() ? "Ausfall" : kurvengültigkeit.kurvenname());
		trennzeichen(out);
		// The transition target is printed only for transition periods; otherwise the cell is
		// empty and the row still keeps four columns.
		out.print(kurvengültigkeit.istÜbergang() ? kurvengültigkeit.übergangZu() : "");
		out.println();
	}

	private void trennzeichen(PrintStream out) {
		out.print(trennzeichen.zeichen());
	}

	public static class Model {
		private final Messstelle messstelle;
		private final Benutzer benutzer;
		private final List<Kurvengufcltigkeit> kurvengültigkeiten;

		public Model(Messstelle messstelle, Benutzer benutzer, List<Kurvengufcltigkeit> kurvengültigkeiten) {
			this.messstelle = messstelle;
			this.benutzer = benutzer;
			this.kurvengültigkeiten = kurvengültigkeiten;
		}

		/**
		 * Performs three separate repository reads; if any read throws, the exception propagates
		 * and no Model is built.
		 */
		public static Model lade(DatenRepository source, long messstellenNummer, long benutzerId) throws Exception {
			Messstelle messstelle = source.messstelle(messstellenNummer);
			Benutzer benutzer = source.benutzer(benutzerId);
			List<Kurvengufcltigkeit> kurvengültigkeiten = source.kurvengültigkeitenFürMessstelle(messstellenNummer);
			return new Model(messstelle, benutzer, kurvengültigkeiten);
		}

		public Messstelle messstelle() {
			return messstelle;
		}

		public Benutzer benutzer() {
			return benutzer;
		}

		public List<Kurvengufcltigkeit> kurvengültigkeiten() {
			return kurvengültigkeiten;
		}
	}
}
