/*
 * Renders the model's HWGK-AK-Abgleich listing as an HTML page, with gauges grouped by owner, then
 * by operator, and one table per operator. The calls writeTo, writeHTML, writeBody,
 * writeBetreiberAbschnitt, writeZeile, writeBemerkungen and writeBemerkung walk the model's nested
 * lists in order. Model text is escaped through HTMLHelper.html along the way. The model heading
 * is used as the view name, the page title and the h2.
 */
package luwa.marlin.ship_library.view.html.uebersicht;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import luwa.marlin.ship_library.model.uebersicht.ProjektHWGKAbgleichModel;
import luwa.marlin.ship_library.view.html.HTMLHelper;
import luwa.marlin.web.OutputView;

public class ProjektHWGKAbgleich implements OutputView {

	private final ProjektHWGKAbgleichModel model;

	public ProjektHWGKAbgleich(ProjektHWGKAbgleichModel model) {
		this.model = model;
	}

	@Override
	public String name() {
		return this.model.überschrift();
	}

	@Override
	public String contentType() {
		return "text/html";
	}

	@Override
	public String charset() {
		return "UTF-8";
	}

	@Override
	public void writeTo(OutputStream stream) throws Exception {
		// Buffered with autoflush off, so the page only reaches stream at the flush below, and the
		// stream is left open for the caller.
		PrintStream printStream = new PrintStream(new BufferedOutputStream(stream), false, StandardCharsets.UTF_8);
		writeHTML(printStream);
		printStream.flush();
	}

	private void writeHTML(PrintStream out) {
		out.println("<!DOCTYPE html>");
		out.println("<html lang=\"de\">");
		{
			out.println("<head>");
			{
				// charset() returns UTF-8, lowercased here, matching the encoding the PrintStream
				// uses.
				out.println("<meta charset=\"" + charset().toLowerCase() + "\">");
				out.println("<title>" + HTMLHelper.html(this.model.überschrift()) + "</title>");
				out.println("<style>");
				{
					udcbersichtHTML.writeStylesheet(out);
				}
				out.println("</style>");
			}
			out.println("</head>");
			out.println("<body>");
			{
				writeBody(out);
			}
			out.println("</body>");
		}
		out.println("</html>");
	}

	private void writeBody(PrintStream out) {
		out.println("<div class=\"container main-no-station\">");
		{
			out.println("<h2><span>" + HTMLHelper.html(this.model.überschrift()) + "</span></h2>");

			out.println("<div class=\"row\">");
			{
				// Owners and operators are written in model order. An owner without operators
				// produces only its h3 heading.
				for (ProjektHWGKAbgleichModel.EigentufcmerAbschnitt eigentümerAbschnitt : this.model.eigentümerAbschnitte()) {
					out.println("<h3>" + HTMLHelper.html(eigentümerAbschnitt.eigentümer()) + "</h3>");

					for (ProjektHWGKAbgleichModel.BetreiberAbschnitt betreiberAbschnitt : eigentümerAbschnitt.betreiberAbschnitte()) {
						writeBetreiberAbschnitt(out, betreiberAbschnitt);
					}
				}
			}
			out.println("</div>");
		}
		out.println("</div>");
	}

	private void writeBetreiberAbschnitt(PrintStream out, ProjektHWGKAbgleichModel.BetreiberAbschnitt betreiberAbschnitt) {
		out.println("<table class=\"table\">");
		{
			out.println("<thead>");
			{
				// The first header row groups the columns: one empty cell, the HWGK-AK-Abgleich
				// caption spanning 3 columns, then Gültige and HVZ. That makes six columns, like
				// the second row, so each caption sits over the cells beneath it.
				out.println("<tr>");
				{
					// The col-xs widths in each header row sum to 12 (4 + 6 + 1 + 1 here, 4 + 1 +
					// 1 + 4 + 1 + 1 below), filling the full grid width.
					out.println("<th class=\"col-xs-4 success\" style=\"border: none;\"></th>");
					out.println("<th class=\"col-xs-6 success\" style=\"border: none; letter-spacing: 3px;\" colspan=\"3\">HWGK-AK-Abgleich</th>");
					out.println("<th class=\"col-xs-1 success\" style=\"border: none;\">Gültige</th>");
					out.println("<th class=\"col-xs-1 success\" style=\"border: none;\">HVZ</th>");
				}
				out.println("</tr>");
				out.println("<tr>");
				{
					out.println("<th class=\"col-xs-4 success\" style=\"border: none;\">" + HTMLHelper.html(betreiberAbschnitt.betreiber()) + "</th>");
					out.println("<th class=\"col-xs-1 success\" style=\"border: none;\">Datum</th>");
					out.println("<th class=\"col-xs-1 success\" style=\"border: none;\">Abflusskurve</th>");
					out.println("<th class=\"col-xs-4 success\" style=\"border: none;\">Bemerkung</th>");
					out.println("<th class=\"col-xs-1 success\" style=\"border: none;\">Abflusskurve</th>");
					out.println("<th class=\"col-xs-1 success\" style=\"border: none;\">Übergabekurve</th>");
				}
				out.println("</tr>");
			}
			out.println("</thead>");

			out.println("<tbody>");
			{
				for (ProjektHWGKAbgleichModel.Zeile zeile : betreiberAbschnitt.zeilen()) {
					writeZeile(out, zeile);
				}
			}
			out.println("</tbody>");
		}
		out.println("</table>");
	}

	private void writeZeile(PrintStream out, ProjektHWGKAbgleichModel.Zeile zeile) {
		out.println("<tr>");
		{
			out.println("<td>");
			{
				// The link target comes from the gauge number, and the link text is the escaped
				// display string.
				out.println("<a href=\"" + udcbersichtHTML.messstellenStammdatenURL(zeile.messstelle().nummer()) + "\">" + HTMLHelper.html(zeile.messstelle().darstellung()) + "</a>");
			}
			out.println("</td>");

			out.println("<td>" + HTMLHelper.html(zeile.darstellungDatum()) + "</td>");
			out.println("<td>" + HTMLHelper.html(zeile.darstellungAbflusskurve()) + "</td>");
			out.println("<td>");
			{
				// Each remark becomes its own div inside this one cell, and an empty list leaves
				// the cell empty.
				writeBemerkungen(out, zeile.bemerkungen());
			}
			out.println("</td>");
			out.println("<td>" + HTMLHelper.html(zeile.darstellungGültigeAbflusskurve()) + "</td>");
			out.println("<td>" + HTMLHelper.html(zeile.darstellungHVZÜbergabekurve()) + "</td>");
		}
		out.println("</tr>");
	}

	private void writeBemerkungen(PrintStream out, List<ProjektHWGKAbgleichModel.Bemerkung> bemerkungen) {
		for (ProjektHWGKAbgleichModel.Bemerkung bemerkung : bemerkungen) {
			writeBemerkung(out, bemerkung);
		}
	}

	private void writeBemerkung(PrintStream out, ProjektHWGKAbgleichModel.Bemerkung bemerkung) {
		// A remark without a colour still gets a div, with an empty class attribute. With a colour
		// present, that colour's cssClass becomes the class.
		out.println("<div class=\"" + bemerkung.farbe().map(ProjektHWGKAbgleichModel.BemerkungFarbe::cssClass).orElse("") + "\">");
		{
			// The text is escaped, so markup inside a remark shows as literal text.
			out.println(HTMLHelper.html(bemerkung.text()));
		}
		out.println("</div>");
	}

}
