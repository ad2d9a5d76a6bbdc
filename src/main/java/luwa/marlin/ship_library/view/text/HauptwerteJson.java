/*
 * Serializes one set of yearly main values as a single pretty-printed JSON object, with nine
 * numeric fields and two day-formatted date strings under fixed keys in a fixed order.
 */
package luwa.marlin.ship_library.view.text;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.OutputStream;

import luwa.marlin.ship_library.model.Jahreshauptwerte;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.web.OutputView;

public class HauptwerteJson implements OutputView {

	private final Jahreshauptwerte hauptwerte;

	public HauptwerteJson(Jahreshauptwerte hauptwerte) {
		this.hauptwerte = hauptwerte;
	}

	@Override
	public String name() {
		return "Hauptwerte";
	}

	@Override
	public String contentType() {
		return "text/json";
	}

	@Override
	public String charset() {
		return "UTF-8";
	}

	@Override
	public void writeTo(OutputStream out) throws Exception {
		// Closing the generator at the end of the try flushes it; under Jackson's default settings
		// it also closes the passed stream, so out cannot be written to afterwards.
		try (JsonGenerator json = new JsonFactory().createGenerator(out)) {
			json.setPrettyPrinter(new DefaultPrettyPrinter());
			json.writeStartObject();
			json.writeNumberField("N", hauptwerte.N());
			json.writeNumberField("N Jahr", hauptwerte.NJahr());
			json.writeNumberField("MN", hauptwerte.MN());
			json.writeNumberField("M", hauptwerte.M());
			json.writeNumberField("MH", hauptwerte.MH());
			json.writeNumberField("H", hauptwerte.H());
			json.writeNumberField("H Jahr", hauptwerte.HJahr());
			json.writeNumberField("NN", hauptwerte.NN());
			// The date fields go through Format.formatDay, so they appear in the JSON as strings,
			// not as numbers or epoch values.
			json.writeStringField("NN Datum", Format.formatDay(hauptwerte.NNDatum()));
			json.writeNumberField("HH", hauptwerte.HH());
			json.writeStringField("HH Datum", Format.formatDay(hauptwerte.HHDatum()));
			json.writeEndObject();
		}
	}

}
