/*
 * Renders an HTML page that lists gauges grouped first by owner and then by operator, taken from a
 * PegelMitAbweichungVonDerRegelModel. writeTo wraps the stream, and writeHTML writes the document
 * shell with the shared stylesheet. writeBody then emits an h3 per owner, writeBetreiberAbschnitt
 * writes one table per operator, and writeZeile writes one row per gauge. Model text goes through
 * HTMLHelper.html before output. The model's heading serves as the view name, the page title and
 * the h2.
 */
package luwa.marlin.ship_library.view.html.uebersicht;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import luwa.marlin.ship_library.model.uebersicht.PegelMitAbweichungVonDerRegelModel;
import luwa.marlin.ship_library.view.html.HTMLHelper;
import luwa.marlin.web.OutputView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PegelMitAbweichungVonDerRegel implements OutputView {

	private static final Log log = LogFactory.getLog(PegelMitAbweichungVonDerRegel.class);

	private final PegelMitAbweichungVonDerRegelModel model;

	public PegelMitAbweichungVonDerRegel(PegelMitAbweichungVonDerRegelModel model) {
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
		// Buffered with autoflush off, so the page reaches stream only through the flush that
		// follows, and the stream itself stays open.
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
				// charset() yields UTF-8, lowercased here to utf-8, which matches the encoding the
				// PrintStream writes with.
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
				// Owners and operators appear in the order the model lists them. An owner with no
				// operator sections still gets its h3 heading, but no table.
				for (PegelMitAbweichungVonDerRegelModel.EigentufcmerAbschnitt eigentümerAbschnitt : this.model.eigentümerAbschnitte()) {
					out.println("<h3>" + HTMLHelper.html(eigentümerAbschnitt.eigentümer()) + "</h3>");

					for (PegelMitAbweichungVonDerRegelModel.BetreiberAbschnitt betreiberAbschnitt : eigentümerAbschnitt.betreiberAbschnitte()) {
						writeBetreiberAbschnitt(out, betreiberAbschnitt);
					}
				}
			}
			out.println("</div>");
		}
		out.println("</div>");
	}

	private void writeBetreiberAbschnitt(PrintStream out, PegelMitAbweichungVonDerRegelModel.BetreiberAbschnitt betreiberAbschnitt) {
		out.println("<table class=\"table\">");
		{
			out.println("<thead>");
			{
				out.println("<tr>");
				{
					// The five column widths add up to 100% (40 + 10 + 10 + 20 + 20). The first
					// header cell carries the operator's name instead of a fixed label.
					out.println("<th class=\"success\" style=\"width: 40%\">" + HTMLHelper.html(betreiberAbschnitt.betreiber()) + "</th>");
					out.println("<th class=\"success\" style=\"width: 10%\">Status</th>");
					out.println("<th class=\"success\" style=\"width: 10%\">Weitergabekurve an die HVZ</th>");
					out.println("<th class=\"success\" style=\"width: 20%\">Datenausgabe</th>");
					out.println("<th class=\"success\" style=\"width: 20%\">Hinweise</th>");
				}
				out.println("</tr>");
			}
			out.println("</thead>");

			out.println("<tbody>");
			{
				for (PegelMitAbweichungVonDerRegelModel.Zeile zeile : betreiberAbschnitt.zeilen()) {
					writeZeile(out, zeile);
				}
			}
			out.println("</tbody>");
		}
		out.println("</table>");
	}

	private void writeZeile(PrintStream out, PegelMitAbweichungVonDerRegelModel.Zeile zeile) {
		out.println("<tr>");
		{
			out.println("<td>");
			{
				// The link target is built from the gauge number, while the visible link text is
				// the gauge's escaped display string.
				out.println("<a href=\"" + udcbersichtHTML.messstellenStammdatenURL(zeile.messstelle().nummer()) + "\">" + HTMLHelper.html(zeile.messstelle().darstellung()) + "</a>");
				// The status label and its line break are only written when the status text is not
				// empty, so rows without a status show just the link.
				if (!zeile.status().isEmpty()) {
					out.println("<br>\n<span class=\"label label-danger\">" + HTMLHelper.html(zeile.status()) + "</span>");
				}
			}
			out.println("</td>");

			out.println("<td>" + HTMLHelper.html(zeile.statusInfo()) + "</td>");
			out.println("<td>" + HTMLHelper.html(zeile.weitergabekurveAnHVZ()) + "</td>");
			out.println("<td>" + HTMLHelper.html(zeile.datenausgabe()) + "</td>");
			out.println("<td>" + HTMLHelper.html(zeile.hinweise()) + "</td>");
		}
		out.println("</tr>");
	}

}
