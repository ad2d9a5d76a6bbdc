/*
 * Builds a semicolon-separated flood annuality table for the configured stations. For each station
 * it writes one row from the W/Q pair the repository returns for the configured interval. It then
 * adds one row for each of the top N discharge crests over the configured year range, each paired
 * with the water-level crest at the same timestamp. Every row carries station metadata, the date,
 * Q and W and, when a usable Q exists, the annuality text and its value in years.
 */
package luwa.marlin.ship_library.view.text;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Jahrbuchseite;
import luwa.marlin.ship_library.model.JahrbuchseitenConfiguration;
import luwa.marlin.ship_library.model.Jue4hrlichkeit;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.value.Scheitelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.value.WQPaar;
import luwa.marlin.ship_library.model.year.Jue4hrlichkeiten;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.web.OutputView;

import org.joda.time.Interval;

public class HochwasserJue4hrlichkeiten implements OutputView {
	private final DatenRepository source;
	private final Configuration configuration;
	/**
	 * Prints at most three fraction digits with trailing zeros dropped: 2.5 keeps one digit and
	 * 100.0 prints as 100.
	 */
	private final DecimalFormat annualityFormat = Format.decimalFormatFor("#.###");

	public HochwasserJue4hrlichkeiten(DatenRepository source, Configuration configuration) {
		this.source = source;
		this.configuration = configuration;
	}

	@Override
	public String name() {
		return "Hochwasser-Jährlichkeiten";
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
		// itself is left open.
		PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, charset());
		writeTo(printStream);
		printStream.flush();
	}

	private void writeTo(PrintStream out) throws Exception {
		// Fixed header with eleven columns; rowFor always yields eleven cells in this order. The
		// separator is a literal semicolon here, not a configurable one.
		out.println("Messstellen-Nr.;Standort;Gewässer;Stadt-/Landkreis;Betreiber;Messnetz;Zeit;Abfluss Q in m³/s;Wasserstand W in cm;Jährlichkeit;Jährlichkeit in Jahren");
		for (List<String> row : createTableData()) {
			out.println(Format.join(row, ";"));
		}
	}

	private List<List<String>> createTableData() throws Exception {
		List<List<String>> data = new ArrayList<>();
		for (long messstellenNummer : configuration.messstellenNummern()) {
			Messstelle messstelle = source.messstelle(messstellenNummer);
			Jue4hrlichkeiten jährlichkeiten = source.jährlichkeiten(messstellenNummer);
			WQPaar hw_hq = source.HW_HQ(messstellenNummer, configuration.hwInterval());
			data.add(rowFor(messstelle, jährlichkeiten, hw_hq));

			// append the top N additional peak values of the configured years
			Jahrbuchseite qSeite = new Jahrbuchseite(new JahrbuchseitenConfiguration(
				messstellenNummer, Optional.empty(), configuration.startYear(), configuration.endYear(), AbflussOderWasserstand.Q, configuration.endYear(), true), source);
			for (Scheitelwert hq : qSeite.extremwerte().globalExtremesHW(configuration.additionalTopN())) {
				// Optional.get throws NoSuchElementException when the page has no W crest at the Q
				// crest's timestamp, so every listed Q crest needs a matching W crest.
				Scheitelwert hw = qSeite.scheitelAt(hq.timestamp()).get();
				List<String> row = rowFor(messstelle, jährlichkeiten, new WQPaar(hw, hq));
				data.add(row);
			}
		}
		return data;
	}

	private List<String> rowFor(Messstelle messstelle, Jue4hrlichkeiten jährlichkeiten, WQPaar hw_hq) {
		TimestampedValue hw = hw_hq.W();
		TimestampedValue hq = hw_hq.Q();

		List<String> row = new ArrayList<>();
		row.add(String.valueOf(messstelle.nummer()));
		row.add(messstelle.standort());
		row.add(messstelle.gewässer());
		row.add(messstelle.landkreis());
		row.add(messstelle.betreiber());
		row.add(messstelle.messnetz());
		row.add(Format.formatDay(hw_hq.timestamp()));
		row.add(formatValue(hq, Parameter.q));
		row.add(formatValue(hw, Parameter.w));
		// Both annuality cells stay empty when the station has no annuality data or when Q is
		// missing or a gap; otherwise jährlichkeitFür classifies the Q value.
		if (null == jährlichkeiten || null == hq || hq.istLücke()) {
			row.add("");
			row.add("");
		} else {
			Jue4hrlichkeit jährlichkeit = jährlichkeiten.jährlichkeitFür(hq);
			row.add(jährlichkeit.text());
			row.add(annualityFormat.format(jährlichkeit.jährlich()));
		}
		return row;
	}

	/**
	 * Null or gap values become an empty cell instead of a formatted number, which keeps the
	 * column count intact.
	 */
	private static String formatValue(TimestampedValue value, Parameter parameter) {
		return (null == value || value.istLücke()) ?
			"" :
			parameter.formatValue(value);
	}

	/**
	 * Holds the station list, the year range for the extra crest rows, the interval for the main
	 * row and how many extra crests each station gets.
	 */
	public static class Configuration {
		private final List<Long> messstellenNummern;
		private final int startYear;
		private final int endYear;
		private final Interval hwInterval;
		private final int additionalTopN;

		public Configuration(List<Long> messstellenNummern, int startYear, int endYear, Interval hwInterval, int additionalTopN) {
			this.messstellenNummern = messstellenNummern;
			this.startYear = startYear;
			this.endYear = endYear;
			this.hwInterval = hwInterval;
			this.additionalTopN = additionalTopN;
		}

		public List<Long> messstellenNummern() {
			return messstellenNummern;
		}

		public int startYear() {
			return startYear;
		}

		public int endYear() {
			return endYear;
		}

		public Interval hwInterval() {
			return hwInterval;
		}

		public int additionalTopN() {
			return additionalTopN;
		}
	}
}
